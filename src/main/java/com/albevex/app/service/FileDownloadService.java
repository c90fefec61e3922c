/*
 * Downloads an image from a URL into the public Pictures directory and adds it to the device
 * gallery. startDownloadFile puts the URL and a derived file name into an intent. onCreate
 * prepares the HTTP client and resolves the target directory. onHandleIntent copies the intent
 * extras into fields and starts an asynchronous download. Its success callback inserts the file
 * into MediaStore and requests a media scan, and toasts report progress, success and failure.
 */
package com.albevex.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class FileDownloadService extends IntentService {

    /**
     * Overwritten by every handled intent; downloadFile reads them right after onHandleIntent sets
     * them.
     */
    private String url;
    private String fileName;
    /**
     * Public Pictures directory path, resolved once in onCreate; both the download target and the
     * file given to MediaStore are built as path + "/" + name.
     */
    private String path;


    private HttpUtils httpUtils;

    /**
     * The system creates the service through this no-argument constructor, which fixes the name of
     * the worker thread.
     */
    public FileDownloadService(){
        this("AlbevexFileDownloadService");
    }

    public FileDownloadService(String name) {
        super(name);
    }

    public static void startDownloadFile(Context context, String url) {
        Intent intent = new Intent(context, FileDownloadService.class);
        intent.putExtra("url",url);
        String fN = url.split("/")[url.split("/").length-1];
        Log.d("YC", "url:" + url);
        Log.d("YC", "fileName:" + fN);
        intent.putExtra("fileName",fN.concat(".png"));
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        url = intent.getStringExtra("url");
        fileName = intent.getStringExtra("fileName");

        downloadFile();
    }

    private void downloadFile() {
        // The download runs asynchronously, so onHandleIntent returns before it ends and the next
        // intent may replace fileName; the success callback hands on its own. The service is
        // stopped from the success and failure callbacks.
        final String name = fileName;
        httpUtils.download(url, path.concat("/" + fileName), new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // This runs on each progress update, so a download can show several toasts in a
                // row.
                Toast toast = Toast.makeText(FileDownloadService.this, "正在下载...", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                super.onLoading(total, current, isUploading);

            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Toast toast = Toast.makeText(FileDownloadService.this, "已下载至相册", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                openFile(name);
                FileDownloadService.this.stopSelf();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast toast = Toast.makeText(FileDownloadService.this, "下载失败", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                FileDownloadService.this.stopSelf();
            }

        });
    }

    //下载完成后存入相册并通知媒体扫描
    protected void openFile(String fileName) {
        try {
            // Rebuilds the same path the download wrote to, from the name captured when the
            // download started.
            File file = new File(path.concat("/" + fileName));
            // Adds a gallery entry built from the downloaded file and titled with its name; the
            // scan broadcast then indexes the file itself in Pictures.
            MediaStore.Images.Media.insertImage(this.getContentResolver(), file.getAbsolutePath(), fileName, null);
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        } catch (Exception e) {

            // A failed gallery insert or broadcast is only logged; the success toast has already
            // been shown by then.
            Log.e("YC", e.toString());
        }

    }

}
