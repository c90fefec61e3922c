package com.albevex.app.module.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.support.AppTestBase;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class FeedbackTest extends AppTestBase {

    /** Chooses the camera in the picture chooser; gives the camera's intent. */
    private static Intent camera(CommonFragmentActivity page) {
        click(page.findViewById(R.id.feedback_attchment));
        shadowOf(dialog()).clickOnItem(1);
        return startedForResult(page);
    }

    /** Sends the form; gives the mail intent inside the chooser. */
    private static Intent send(CommonFragmentActivity page) {
        click(page.findViewById(R.id.feedback_send));
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void mailCarriesTopicTextVersionAndPicture() throws Exception {
        CommonFragmentActivity page = page(CommonFragmentActivity.FEED_BACK, 0);
        click(page.findViewById(R.id.feedback_topic));
        shadowOf(dialog()).clickOnItem(1);
        type(page, R.id.feedback_content, "发布项目时闪退");

        Intent capture = camera(page);
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);
        ImageView thumb = page.findViewById(R.id.feedback_attchment_img);
        waitFor(() -> thumb.getDrawable() != null);

        Intent mail = send(page);
        assertEquals("爱合伙: 程序错误 ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(FeedbackFragment.mailTo, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("发布项目时闪退\r\n") && text.contains("Version:    1.0\r\n"));
        assertEquals(Uri.parse("file://" + photo.getAbsolutePath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void photoNotTakenLeavesMailWithoutPicture() {
        CommonFragmentActivity page = page(CommonFragmentActivity.FEED_BACK, 0);
        shadowOf(page).receiveResult(camera(page), Activity.RESULT_CANCELED, null);
        Intent mail = send(page);
        assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("\r\n\r\n\r\n\r\nDevice:"));
    }

    @Test
    public void aboutPageShowsNameAndVersion() {
        CommonFragmentActivity page = page(CommonFragmentActivity.ABOUT_PAGE, 0);
        TextView about = (TextView) ((ViewGroup) page.findViewById(R.id.content_frame)).getChildAt(0);
        assertEquals("Albevex\n版本 1.0", about.getText().toString());
        actionBar(page, R.id.tv_back_btn);
        assertTrue(page.isFinishing());
    }
}
