package com.albevex.app.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.albevex.app.AlbevexContext;
import com.albevex.app.support.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class FileDownloadServiceTest extends AppTestBase {

    /** Starts the download as the app does and runs the service it asked for. */
    private static FileDownloadService download(String url) {
        FileDownloadService.startDownloadFile(AlbevexContext.getInstance(), url);
        Intent intent = shadowOf(AlbevexContext.getInstance()).getNextStartedService();
        return Robolectric.buildService(FileDownloadService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void servedFileIsSavedToPictures() throws Exception {
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        String url = server.keepUpload("poster", picture);
        FileDownloadService service = download(url);
        waitForToast("已下载至相册");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                url.substring(url.lastIndexOf('/') + 1) + ".png");
        assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void missingFileIsReportedAndNotKept() {
        FileDownloadService service = download(server.url() + "/uploads/missing");
        waitForToast("下载失败");
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "missing.png").exists());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
