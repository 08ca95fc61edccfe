// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a button that logs in through
// LoginManager with its permissions when clicked.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {
    private List<String> permissions = Collections.emptyList();

    public LoginButton(Context context) {
        super(context);
        setText("Log in");
        setOnClickListener(v -> LoginManager.getInstance().logInWithReadPermissions((Activity) context, permissions));
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }
}
