/*
 * Shows a QR code that encodes an idea's share address, built from the id in the launching intent,
 * and closes when the user taps anywhere on the frame.
 */
package com.albevex.app.module.project;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.albevex.app.R;
import com.albevex.app.util.Utils;
import com.google.zxing.WriterException;

public class IdeaQRCodeActivity extends Activity {
    private ImageView ivQRCode;
    private FrameLayout flFrame;
    public static final String IDEA_ID = "idea_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea_qr_code);
        init();
    }

    private void init() {
        // Defaults to 0 when the extra is missing.
        Integer id = getIntent().getIntExtra(IDEA_ID, 0);
        ivQRCode = (ImageView) findViewById(R.id.iv_idea_qr_code);
        flFrame = (FrameLayout) findViewById(R.id.fl_qr_frame);
        flFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // The encoded text is the fixed base address followed by "micro/ideas/" and the id, so
            // id 42 ends in "micro/ideas/42". An encoding failure is only logged, which leaves the
            // image empty.
            ivQRCode.setImageBitmap(Utils.Create2DCode(String.format("%smicro/ideas/%s", "http://partner-app.example/", id)));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
