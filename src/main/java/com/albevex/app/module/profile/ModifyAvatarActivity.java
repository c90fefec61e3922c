/*
 * Three buttons each set a result code that names an avatar source, then close with the same slide
 * animation; the calling fragment reads the code in onActivityResult.
 */
package com.albevex.app.module.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.albevex.app.R;

/**
 * Avatar source picker that carries no data back. It reports the choice only as a result code:
 * CAPTURE_IMAGE, PICK_ALBUM or CANCEL_CHOOSE of ModifyMyProfileFragment. Leaving with Back gives
 * the default RESULT_CANCELED.
 */
public class ModifyAvatarActivity extends Activity {

    private TextView tvCapturePhotoBtn, tvPickAlbumBtn, tvCancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_avatar);
        init();
    }

    private void init() {
        tvCapturePhotoBtn = (TextView) findViewById(R.id.tv_capture_photo_btn);
        tvPickAlbumBtn = (TextView) findViewById(R.id.tv_pick_album_btn);
        tvCancelBtn = (TextView) findViewById(R.id.tv_cancel_btn);
        tvCapturePhotoBtn.setOnClickListener(mClickListener);
        tvPickAlbumBtn.setOnClickListener(mClickListener);
        tvCancelBtn.setOnClickListener(mClickListener);
    }

    /**
     * Each branch sets its result before finish so that the code is delivered.
     * overridePendingTransition called right after finish replaces the default exit animation with
     * the up/down pair.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_capture_photo_btn:
                    // setResult(int) attaches no Intent, so the caller receives null data and must
                    // go by the result code alone.
                    ModifyAvatarActivity.this.setResult(ModifyMyProfileFragment.CAPTURE_IMAGE);
                    finish();
                    overridePendingTransition(R.anim.anim_activity_up, R.anim.anim_activity_down);
                    break;

                case R.id.tv_pick_album_btn:
                    ModifyAvatarActivity.this.setResult(ModifyMyProfileFragment.PICK_ALBUM);
                    finish();
                    overridePendingTransition(R.anim.anim_activity_up, R.anim.anim_activity_down);
                    break;

                case R.id.tv_cancel_btn:
                    ModifyAvatarActivity.this.setResult(ModifyMyProfileFragment.CANCEL_CHOOSE);
                    finish();
                    overridePendingTransition(R.anim.anim_activity_up, R.anim.anim_activity_down);
                    break;
            }
        }
    };
}
