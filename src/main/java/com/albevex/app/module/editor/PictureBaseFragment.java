package com.albevex.app.module.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.albevex.app.module.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base for the screens that take a picture: after ModifyAvatarActivity (request code 2) answers
 * 1 (camera) or 8 (album), the picture is taken or picked, cropped to a square where a crop screen
 * exists, shown in the view given to setImage, saved as a compressed JPEG and handed to
 * updateAvatar.
 */
public class PictureBaseFragment extends BaseFragment {
    protected static final int CHOOSE_SOURCE = 2;
    private static final int CAPTURE_IMAGE = 1;
    private static final int ZOOM_PHOTO = 3;
    private static final int PICK_ALBUM = 8;
    private static final int SIZE = 480;

    private ImageView mImage;

    /** The view that shows the picture chosen. */
    protected void setImage(ImageView image) {
        mImage = image;
    }

    /** Receives the saved picture; subclasses upload or keep it. */
    public void updateAvatar(File file) {
    }

    /** Saves the bitmap as a JPEG in the cache folder; null when there is none or it can't be written. */
    protected File saveCompressFile(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(getActivity().getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    private File captureFile() {
        return new File(getActivity().getExternalCacheDir(), "capture.jpg");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_SOURCE && resultCode == CAPTURE_IMAGE) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile()));
            startActivityForResult(intent, CAPTURE_IMAGE);
        } else if (requestCode == CHOOSE_SOURCE && resultCode == PICK_ALBUM) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_ALBUM);
        } else if (resultCode == Activity.RESULT_OK && requestCode == CAPTURE_IMAGE) {
            crop(Uri.fromFile(captureFile()));
        } else if (resultCode == Activity.RESULT_OK && requestCode == PICK_ALBUM && data != null) {
            crop(data.getData());
        } else if (resultCode == Activity.RESULT_OK && requestCode == ZOOM_PHOTO && data != null) {
            show((Bitmap) data.getParcelableExtra("data"));
        }
    }

    /** Crops in the system's crop screen; without one the picture is scaled as it is. */
    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", SIZE);
        intent.putExtra("outputY", SIZE);
        intent.putExtra("return-data", true);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, ZOOM_PHOTO);
            return;
        }
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                float scale = Math.min(1f, (float) SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                show(Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void show(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (mImage != null) {
            mImage.setImageBitmap(bitmap);
        }
        File file = saveCompressFile(bitmap);
        if (file != null) {
            updateAvatar(file);
        }
    }
}
