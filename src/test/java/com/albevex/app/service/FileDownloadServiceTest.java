/*
 * Checks that the download service saves a served upload into the public Pictures directory,
 * reports the outcome with a toast, asks for a media scan and stops itself. Each test has the app
 * start the service and takes the intent it queued. It then runs that intent on a service built by
 * Robolectric and waits through the base class's loops, which idle the main looper. The saved name
 * is the URL's last path segment plus ".png".
 */
package com.albevex.app.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.albevex.app.AlbevexContext;
import com.albevex.app.support.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FileDownloadServiceTest extends AppTestBase {

    /** Starts the download as the app does and runs the service it asked for. */
    private static FileDownloadService download(String url) {
        // Going through startDownloadFile tests the intent the app itself builds; startCommand(0,
        // 1) then delivers it with flags 0 and start id 1.
        FileDownloadService.startDownloadFile(AlbevexContext.getInstance(), url);
        Intent intent = shadowOf(AlbevexContext.getInstance()).getNextStartedService();
        return Robolectric.buildService(FileDownloadService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void servedFileIsSavedToPictures() throws Exception {
        // The test only compares these bytes back one for one, so they need not decode as a
        // picture.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        String url = server.keepUpload("poster", picture);
        FileDownloadService service = download(url);
        waitForToast("已下载至相册");
        // For a URL ending in /uploads/abc, the file checked is Pictures/abc.png.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                url.substring(url.lastIndexOf('/') + 1) + ".png");
        assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
        // With its single download done, the service has called stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Native graphics mode gives Bitmap.compress a real PNG encoder rather than placeholder
     * output.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backToBackDownloadsEachReachTheGallery() throws Exception {
        // The gallery takes only a picture it can decode.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String first = server.keepUpload("first", png.toByteArray());
        String second = server.keepUpload("second", png.toByteArray());
        FileDownloadService service = download(first);
        FileDownloadService.startDownloadFile(AlbevexContext.getInstance(), second);
        // The second intent reaches the same service instance with start id 2, while the first
        // download may still be running.
        service.onStartCommand(shadowOf(AlbevexContext.getInstance()).getNextStartedService(), 0, 2);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File firstFile = new File(pictures, first.substring(first.lastIndexOf('/') + 1) + ".png");
        File secondFile = new File(pictures, second.substring(second.lastIndexOf('/') + 1) + ".png");
        // Both intents were handled before either answer is taken on the main thread.
        long end = System.currentTimeMillis() + 10000;
        // Polls only the file sizes, without idling the main looper, for up to ten seconds; on a
        // timeout the scan check below reports the failure.
        while (!(firstFile.length() > 0 && secondFile.length() > 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<String> scanned = new ArrayList<String>();
        // The list is rebuilt on each pass because waitFor calls the condition repeatedly; it
        // holds once exactly two scan broadcasts have been sent.
        waitFor(() -> {
            scanned.clear();
            for (Intent i : shadowOf(AlbevexContext.getInstance()).getBroadcastIntents()) {
                if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())) {
                    scanned.add(i.getData().getPath());
                }
            }
            return scanned.size() == 2;
        });
        assertTrue(scanned.contains(firstFile.getAbsolutePath()));
        assertTrue(scanned.contains(secondFile.getAbsolutePath()));
    }

    @Test
    public void missingFileIsReportedAndNotKept() {
        // The last path segment is "missing", so any file kept for it would be
        // Pictures/missing.png.
        FileDownloadService service = download(server.url() + "/uploads/missing");
        waitForToast("下载失败");
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "missing.png").exists());
        // The service also stops itself after a failed download.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
