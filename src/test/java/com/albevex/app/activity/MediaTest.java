/*
 * Tests the screens that handle media: the QR code scanner, the full-size image viewer and the
 * video player. The scan helper writes a generated QR picture to a temporary file and opens the
 * scanner with that file as the intent data. The scanner tests then check what it does with the
 * decoded text: open a profile or idea page, close, or stay open. The image and video tests start
 * their activities directly and drive them through Robolectric shadows.
 */
package com.albevex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.support.AppTestBase;
import com.albevex.app.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class MediaTest extends AppTestBase {

    /** Shows the scanner a picture of a QR code holding the text. */
    private static QRCodeScannerActivity scan(String text) throws Exception {
        // createTempFile gives a new file on each call, so several scans in one test do not
        // overwrite each other.
        File picture = File.createTempFile("code", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Utils.Create2DCode(text).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner gets the picture through the intent data URI.
        Intent intent = new Intent(AlbevexContext.getInstance(), QRCodeScannerActivity.class).setData(Uri.fromFile(picture));
        return Robolectric.buildActivity(QRCodeScannerActivity.class, intent).setup().get();
    }

    @Test
    public void scannedUserAndIdeaCodesOpenTheirPages() throws Exception {
        // The lists offer the scanner in their menu only to a signed-in user.
        login("13800000001", "secret1");
        // A users path with id 3 closes the scanner and opens that user's profile page, whose name
        // then loads from the server.
        QRCodeScannerActivity scanner = scan("http://albevex.com/micro/users/3");
        assertTrue(scanner.isFinishing());
        CommonFragmentActivity profile = next(scanner, CommonFragmentActivity.class);
        assertEquals(CommonFragmentActivity.PROFILE_FRAGMENT, profile.getIntent().getIntExtra(CommonFragmentActivity.KEY, 0));
        waitFor(() -> "陈静".equals(text(profile, R.id.tv_name)));

        // Idea codes carry their id in EXTRA_INT_KEY. A trailing slash or a query string still
        // yields the number, 101 and 102 here.
        scanner = scan("http://albevex.com/micro/ideas/101/");
        Intent idea = shadowOf(scanner).getNextStartedActivity();
        assertEquals(CommonFragmentActivity.PROJECT_MAIN_PAGE, idea.getIntExtra(CommonFragmentActivity.KEY, 0));
        assertEquals(101, idea.getIntExtra(CommonFragmentActivity.EXTRA_INT_KEY, 0));
        scanner = scan("http://albevex.com/micro/ideas/102?from=share");
        assertEquals(102, shadowOf(scanner).getNextStartedActivity().getIntExtra(CommonFragmentActivity.EXTRA_INT_KEY, 0));
    }

    @Test
    public void otherCodesCloseOrKeepTheScanner() throws Exception {
        // On the same host, an events link or ideas/new closes the scanner without starting
        // anything. A code for another host leaves it open.
        QRCodeScannerActivity scanner = scan("http://albevex.com/micro/events/5");
        assertTrue(scanner.isFinishing());
        assertNull(shadowOf(scanner).getNextStartedActivity());
        scanner = scan("http://albevex.com/micro/ideas/new");
        assertTrue(scanner.isFinishing());
        assertNull(shadowOf(scanner).getNextStartedActivity());
        scanner = scan("http://elsewhere.example/users/3");
        assertFalse(scanner.isFinishing());
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }

    @Test
    public void imageIsShownAndTapCloses() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 20 by 10 PNG is kept on the test server. Its width of 20 tells the loaded picture
        // apart from the placeholder.
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent intent = new Intent(AlbevexContext.getInstance(), ShowImageActivity.class)
                .putExtra("big_avatar_url", server.keepUpload("big.png", png.toByteArray()));
        ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
        // The image view is taken as the first child of the content view.
        ImageView image = (ImageView) ((ViewGroup) show.findViewById(android.R.id.content)).getChildAt(0);
        // A placeholder shows while the picture loads.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 20);
        click(image);
        assertTrue(show.isFinishing());
    }

    @Test
    public void videoPlaysOnceReady() {
        String url = server.url() + "/uploads/talk.mp4";
        // The intent that startPlaying starts is read back from the context's shadow and used to
        // build the player.
        VideoPlayerActivity.startPlaying(AlbevexContext.getInstance(), url);
        Intent intent = shadowOf(AlbevexContext.getInstance()).getNextStartedActivity();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.video_view);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(url, shadow.getVideoURIString());
        // Playback must not begin before preparation. Calling the stored listener by hand makes
        // the player ready, and after that it must be playing.
        assertFalse(video.isPlaying());
        shadow.getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
    }
}
