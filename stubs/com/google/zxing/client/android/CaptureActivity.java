/*
 * Stand-in for the zxing Android scanner screen (not served by any registry here; it needs a
 * camera). Instead of a camera frame it reads the picture given as the intent's data, decodes the
 * QR code in it with zxing core, and hands the text to handleUri. Without a picture, or when none
 * is found, it says so and stays open.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;

public abstract class CaptureActivity extends Activity {
    private TextView mStatus;
    private boolean mScanned;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mStatus = new TextView(this);
        mStatus.setGravity(Gravity.CENTER);
        mStatus.setText("将二维码图片交给扫描器");
        setContentView(mStatus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mScanned && getIntent().getData() != null) {
            mScanned = true;
            String text = decode();
            if (text != null) {
                handleUri(text);
            } else {
                mStatus.setText("未识别到二维码");
            }
        }
    }

    private String decode() {
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /** Called with the text of the code found. */
    public abstract void handleUri(String uri);
}
