/*
 * Checks the feedback form's mail, whose subject, body, version and attached picture come from the
 * form, and the about page. The form's camera path needs the platform media provider, which
 * Robolectric lacks, so MediaProvider is registered under MediaStore's authority. It maps media
 * addresses back to files on disk. The camera helper registers it, opens the attachment chooser
 * and returns the intent started for a result; the send helper clicks send and unwraps the mail
 * intent from the system chooser.
 */
package com.albevex.app.module.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.support.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

public class FeedbackTest extends AppTestBase {

    /**
     * The platform's media provider, which the host lacks. For the app's older target, the
     * platform turns the camera's file address into the media provider's address of that file.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Path prefix of media-provider file addresses; the rest of the path is the file's
         * absolute path.
         */
        private static final String FILES = "/external/file";

        static File file(Uri uri) {
            // Drops the prefix to get the file, for example /external/file/x/p.jpg gives /x/p.jpg.
            return new File(uri.getPath().substring(FILES.length()));
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Answers any method by wrapping the given path under the prefix as a content address
            // at MediaStore's authority, returned in EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(FILES + path).build());
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the mapped file with the mode string parsed into flags, so writes through the
            // content address land in the real file.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            // Returning true lets Robolectric bring the provider up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries give no cursor; of the remaining operations, only call and openFile carry
            // data.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Chooses the camera in the picture chooser; gives the camera's intent. */
    private static Intent camera(CommonFragmentActivity page) {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        click(page.findViewById(R.id.feedback_attchment));
        // Chooser item 1 is the camera; the intent it starts for a result is returned.
        shadowOf(dialog()).clickOnItem(1);
        return startedForResult(page);
    }

    /** Sends the form; gives the mail intent inside the chooser. */
    private static Intent send(CommonFragmentActivity page) {
        click(page.findViewById(R.id.feedback_send));
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The form sends through the system chooser, and the mail intent is its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void mailCarriesTopicTextVersionAndPicture() throws Exception {
        CommonFragmentActivity page = page(CommonFragmentActivity.FEED_BACK, 0);
        click(page.findViewById(R.id.feedback_topic));
        // Topic item 1 is the one that appears in the subject as 程序错误.
        shadowOf(dialog()).clickOnItem(1);
        type(page, R.id.feedback_content, "发布项目时闪退");

        Intent capture = camera(page);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = MediaProvider.file(output);
        // Writes a small 40×30 PNG through the content address; openFile routes it into the file
        // the camera was told to fill.
        try (OutputStream out = page.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with no data is what a camera gives when it writes to EXTRA_OUTPUT; the
        // thumbnail then loads from the file.
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);
        ImageView thumb = page.findViewById(R.id.feedback_attchment_img);
        waitFor(() -> thumb.getDrawable() != null);

        Intent mail = send(page);
        // The subject is a fixed prefix, then the chosen topic, then a space.
        assertEquals("爱合伙: 程序错误 ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(FeedbackFragment.mailTo, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("发布项目时闪退\r\n") && text.contains("Version:    1.0\r\n"));
        assertEquals(Uri.parse("file://" + photo.getAbsolutePath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void photoNotTakenLeavesMailWithoutPicture() {
        CommonFragmentActivity page = page(CommonFragmentActivity.FEED_BACK, 0);
        // The cancelled camera must leave no attachment behind.
        shadowOf(page).receiveResult(camera(page), Activity.RESULT_CANCELED, null);
        // A gallery picture whose provider answers with no cursor.
        click(page.findViewById(R.id.feedback_attchment));
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(page).receiveResult(startedForResult(page), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example/images/7")));
        Intent mail = send(page);
        assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));
        // With no text typed, the body starts with the blank lines ahead of the device details.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("\r\n\r\n\r\n\r\nDevice:"));
    }

    @Test
    public void aboutPageShowsNameAndVersion() {
        // The about page puts a single TextView in content_frame, holding the name and version.
        CommonFragmentActivity page = page(CommonFragmentActivity.ABOUT_PAGE, 0);
        TextView about = (TextView) ((ViewGroup) page.findViewById(R.id.content_frame)).getChildAt(0);
        assertEquals("Albevex\n版本 1.0", about.getText().toString());
        actionBar(page, R.id.tv_back_btn);
        // The action bar's back button finishes the page.
        assertTrue(page.isFinishing());
    }
}
