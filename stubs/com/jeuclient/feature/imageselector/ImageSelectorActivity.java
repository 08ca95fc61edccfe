// Small working replacement for the image selector library (not served): a screen that lists the
// device's images, newest first, and returns the one tapped as the single path in the String
// ArrayList extra "select_result". It offers no cropping, camera or multiple choice.
package com.jeuclient.feature.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {
    public static final String SELECT_RESULT = "select_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> paths = new ArrayList<>();
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<String> chosen = new ArrayList<>();
            chosen.add(paths.get(position));
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(SELECT_RESULT, chosen));
            finish();
        });
        setContentView(list);
    }
}
