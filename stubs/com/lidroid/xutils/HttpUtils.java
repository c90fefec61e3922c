/*
 * Stand-in for the xUtils HTTP client (not served by any registry here): a small downloader. It
 * fetches a URL on its own thread into a file and reports progress, success and failure on the
 * main thread. It keeps no cache, so every download goes to the network.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** There is no cache: the expiry has nothing to apply to. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiryMillis) {
        return this;
    }

    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() / 100 != 2) {
                        throw new HttpException(connection.getResponseCode() + " " + connection.getResponseMessage());
                    }
                    final long total = connection.getContentLength();
                    file.getParentFile().mkdirs();
                    long current = 0;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            current += n;
                            final long done = current;
                            mMainHandler.post(new Runnable() {
                                public void run() {
                                    callBack.onLoading(total, done, false);
                                }
                            });
                        }
                    }
                    mMainHandler.post(new Runnable() {
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (final IOException | HttpException e) {
                    file.delete();
                    mMainHandler.post(new Runnable() {
                        public void run() {
                            callBack.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(e), e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
