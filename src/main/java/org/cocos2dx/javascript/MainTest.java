/*
 * Holds an empty singleton and an empty main entry point.
 */
package org.cocos2dx.javascript;

public final class MainTest {
    public static final MainTest INSTANCE = new MainTest();


    private MainTest() {

    }

    public static final void main(String[] args) {

    }
}
