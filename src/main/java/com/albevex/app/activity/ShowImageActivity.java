/*
 * Opens a full-screen picture viewer. The image view is built in code rather than from a layout
 * and has a black background. It loads the picture whose address arrives in the intent, and any
 * tap on it finishes the activity.
 */
package com.albevex.app.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.albevex.app.ui.ImageLoadView;

/**
 * Shows the picture at the "big_avatar_url" extra on the whole screen; a tap closes it.
 */
public class ShowImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageLoadView image = new ImageLoadView(this);
        image.setBackgroundColor(Color.BLACK);
        // FIT_CENTER scales the whole picture to fit and keeps its proportions, so black bands
        // fill the unused sides.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(image);
        image.setImgUrl(getIntent().getStringExtra("big_avatar_url"));
    }
}
