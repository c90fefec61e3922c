package com.albevex.app.file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

// 附件文件操作：
//  - openDocumentPicker：系统文件选择器（SAF ACTION_OPEN_DOCUMENT），返回 content://（尝试持久授权）；
//  - saveAs：保存到文件（ACTION_CREATE_DOCUMENT），把指定 source 写到用户选的位置；
//  - stat/readHeadBytes/sha256/sha256Text：取信息 / 头字节 / 全文件或字符串的 SHA-256（边读边算，上限 20MB）；
//  - download/saveToGallery：下载到应用缓存目录 / 保存到相册或下载目录。
public class AttachmentFileModule extends ReactContextBaseJavaModule {

    private static final String TAG = "AttachmentFile";
    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes, the shared cap enforced by copy, sha256 and download; a
     * stream of exactly this size passes, and one more byte fails.
     */
    private static final long LIMIT = 20L * 1024L * 1024L;
    /**
     * Each request code must be distinct so that handleActivityResult can tell which pending call
     * an activity result belongs to, and ignore results meant for other listeners.
     */
    private static final int REQUEST_DOCUMENTS = 7801;
    private static final int REQUEST_SAVE_AS = 7802;

    private final ReactApplicationContext reactContext;
    /**
     * Cached pool: each concurrent hash, copy or download gets its own thread, so one long
     * download does not queue behind another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Connect times out after 15 s and each read after 120 s; with redirects disabled, a 3xx reply
     * is not successful, so download rejects it as "HTTP 3xx".
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(15000, TimeUnit.MILLISECONDS)
            .readTimeout(120000, TimeUnit.MILLISECONDS)
            .followRedirects(false)  // 不跟随重定向
            .followSslRedirects(false)
            .build();

    // 与系统文件选择器（SAF）的回调桥接：每个请求码保存各自的调用上下文，回调到达时一次性取出使用。
    private final Map<Integer, PendingPicker> pendingPickers = new HashMap<>();

    /**
     * Holds what a picker call needs when its activity result arrives later: the promise to
     * settle, whether it was a save or an open, and for saves the source to copy plus a fallback
     * name.
     */
    private static final class PendingPicker {
        final Promise promise;
        /**
         * True selects the copy-to-target branch in handleActivityResult; false selects the
         * list-picked-files branch.
         */
        final boolean save;
        /**
         * Only set for saveAs; null for the open picker.
         */
        final String sourceUri;
        final String fileName;

        PendingPicker(Promise promise, boolean save, String sourceUri, String fileName) {
            this.promise = promise;
            this.save = save;
            this.sourceUri = sourceUri;
            this.fileName = fileName;
        }
    }

    /**
     * Registers the activity-result listener once per module instance; without it no picker
     * promise would ever settle.
     */
    public AttachmentFileModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        // SAF 选择器经 startActivityForResult 拉起，结果由 Activity 回调，须监听。
        reactContext.addActivityEventListener(new BaseActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    public String getName() {
        return "AttachmentFileModule";
    }

    // ---------------------------------------------------------------------
    // 系统文件选择器（OPEN_DOCUMENT）：默认多选；options.images=true 仅图片。
    // ---------------------------------------------------------------------
    @ReactMethod
    public void openDocumentPicker(ReadableMap options, Promise promise) {
        Activity activity = reactContext.getCurrentActivity();
        if (activity == null) {
            promise.reject("NO_ACTIVITY", "界面未就绪，请重试");
            return;
        }
        // Images-only applies only when the key exists and is true; a null options map or a
        // missing key means all types.
        boolean imagesOnly = options != null && options.hasKey("images") && options.getBoolean("images");
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(imagesOnly ? "image/*" : "*/*");
        // 可选类型：常见图片格式，或 PDF/Word/PPT 文档。
        String[] mimeHints = imagesOnly
                ? new String[]{"image/jpeg", "image/png", "image/gif", "image/bmp", "image/webp", "image/heic", "image/heif"}
                : new String[]{"application/pdf", "application/msword",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                        "application/vnd.openxmlformats-officedocument.presentationml.presentation"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeHints);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Multi-select is on unless the caller passes multiple:false explicitly, so { multiple:
        // true }, {} and null options all allow several files.
        if (options == null || !options.hasKey("multiple") || options.getBoolean("multiple")) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // Stored before launching, because the result can arrive only after
        // startActivityForResult; a second call before the first result replaces this entry, and
        // only the newer promise is settled.
        pendingPickers.put(REQUEST_DOCUMENTS, new PendingPicker(promise, false, null, null));
        try {
            activity.startActivityForResult(intent, REQUEST_DOCUMENTS);
        } catch (ActivityNotFoundException e) {
            // Removing the entry on launch failure keeps a later unrelated result with this code
            // from settling an already rejected promise.
            pendingPickers.remove(REQUEST_DOCUMENTS);
            promise.reject("NO_PROVIDER", "这台设备没有可用的文件选择器");
        } catch (Exception e) {
            pendingPickers.remove(REQUEST_DOCUMENTS);
            promise.reject("PICK_FAILED", e.getMessage());
        }
    }

    // ---------------------------------------------------------------------
    // 保存到文件（CREATE_DOCUMENT）：把 source 写到用户在系统保存面板选的位置。
    // resolve：{ saved:true, target, name } 或 { cancelled:true }。
    // ---------------------------------------------------------------------
    @ReactMethod
    public void saveAs(String source, String fileName, Promise promise) {
        Activity activity = reactContext.getCurrentActivity();
        if (activity == null) {
            promise.reject("NO_ACTIVITY", "界面未就绪，请重试");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The MIME type comes from the name's extension, e.g. "report.pdf" gives application/pdf,
        // and a name without one gives application/octet-stream.
        intent.setType(mimeFromName(fileName));
        intent.putExtra(Intent.EXTRA_TITLE, safeTitle(fileName));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The source is not read yet; it is copied only after the user picks a target.
        pendingPickers.put(REQUEST_SAVE_AS, new PendingPicker(promise, true, source, fileName));
        try {
            activity.startActivityForResult(intent, REQUEST_SAVE_AS);
        } catch (ActivityNotFoundException e) {
            pendingPickers.remove(REQUEST_SAVE_AS);
            promise.reject("NO_PROVIDER", "这台设备不支持保存到文件");
        } catch (Exception e) {
            pendingPickers.remove(REQUEST_SAVE_AS);
            promise.reject("SAVE_FAILED", e.getMessage());
        }
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // remove makes each pending call one-shot; results whose codes have no entry, such as ones
        // started elsewhere, return here untouched.
        PendingPicker pending = pendingPickers.remove(requestCode);
        if (pending == null) {
            return;
        }
        // Back-press or a missing intent resolves with { cancelled: true } instead of rejecting,
        // so the caller can tell cancelling apart from failure.
        if (resultCode != Activity.RESULT_OK || data == null) {
            WritableMap cancelled = Arguments.createMap();
            cancelled.putBoolean("cancelled", true);
            pending.promise.resolve(cancelled);
            return;
        }
        ContentResolver cr = reactContext.getContentResolver();
        if (pending.save) {
            Uri target = data.getData();
            if (target == null) {
                pending.promise.reject("SAVE_FAILED", "未选择保存位置");
                return;
            }
            String source = pending.sourceUri;
            // The copy can run up to LIMIT bytes, so it runs on the executor rather than on the
            // thread that delivered the activity result.
            executor.execute(() -> {
                // The "wt" mode truncates the chosen document, so overwriting an existing larger
                // file leaves no old trailing bytes.
                try (InputStream in = openSource(source);
                     OutputStream out = cr.openOutputStream(target, "wt")) {
                    if (in == null || out == null) {
                        throw new IOException("无法写入所选位置");
                    }
                    copy(in, out);
                    WritableMap map = Arguments.createMap();
                    map.putBoolean("saved", true);
                    map.putString("target", target.toString());
                    // The provider's display name wins; the name passed to saveAs is used only if
                    // the query yields nothing.
                    map.putString("name", displayName(target, pending.fileName));
                    pending.promise.resolve(map);
                } catch (Exception e) {
                    pending.promise.reject("SAVE_FAILED", messageOf(e));
                }
            });
        } else {
            try {
                WritableArray files = Arguments.createArray();
                // With multi-select the picked URIs arrive in ClipData; a single pick may arrive
                // only in getData, hence both branches.
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        appendPicked(files, clipData.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    appendPicked(files, data.getData());
                }
                // Grants are taken after describing, using the "uri" string each entry was built
                // with, so every returned file gets a persistence attempt.
                for (int i = 0; i < files.size(); i++) {
                    persistGrant(cr, files.getMap(i).getString("uri"));
                }
                pending.promise.resolve(files);
            } catch (Exception e) {
                pending.promise.reject("PICK_FAILED", messageOf(e));
            }
        }
    }

    /**
     * Null URIs and undescribable entries are skipped, so the resolved array can be shorter than
     * the selection.
     */
    private void appendPicked(WritableArray files, Uri uri) {
        if (uri == null) {
            return;
        }
        WritableMap file = describe(uri);
        if (file == null) {
            return;
        }
        files.pushMap(file);
    }

    private void persistGrant(ContentResolver cr, String raw) {
        if (raw == null) {
            return;
        }
        try {
            // Only the read grant is persisted, matching the read flag requested when the picker
            // was launched.
            cr.takePersistableUriPermission(Uri.parse(raw), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception ignored) {
            // 提供方不支持持久授权——忽略，仅用本次授权。
        }
    }

    // ---------------------------------------------------------------------
    // 取文件信息（uri 可为 content:// 或 file:///本机路径）。resolve：{ uri,name,mimeType,size,extension }。
    // ---------------------------------------------------------------------
    @ReactMethod
    public void stat(String raw, Promise promise) {
        WritableMap m = describe(Uri.parse(raw));
        if (m == null) {
            promise.reject("STAT_FAILED", "无法读取附件信息");
        } else {
            promise.resolve(m);
        }
    }

    /**
     * Real files are read directly from the File; all other URIs go through resolver queries,
     * which can fall back to reading the whole stream for the size.
     */
    private WritableMap describe(Uri uri) {
        WritableMap m = Arguments.createMap();
        m.putString("uri", uri.toString());
        File f = localFileOf(uri);
        if (f != null) {
            m.putString("name", sanitize(f.getName()));
            m.putString("mimeType", mimeFromName(f.getName()));
            m.putDouble("size", f.length());
            String n = f.getName();
            int dot = n.lastIndexOf('.');
            // Extension is the text after the last dot, lowercased: "Photo.JPG" gives "jpg", while
            // ".bashrc" (dot at 0) and "file." (dot at the end) both give "".
            m.putString("extension", (dot > 0 && dot < n.length() - 1) ? n.substring(dot + 1).toLowerCase() : "");
        } else {
            m.putString("name", displayName(uri, null));
            m.putString("mimeType", mimeOf(uri));
            long size = sizeOf(uri);
            m.putDouble("size", size);
            String n = m.getString("name");
            // Same extension rule, applied to the queried display name, which may be null, so dot
            // becomes -1 and the extension "".
            int dot = n == null ? -1 : n.lastIndexOf('.');
            m.putString("extension", (dot > 0 && dot < n.length() - 1) ? n.substring(dot + 1).toLowerCase() : "");
        }
        return m;
    }

    /** 本地底层文件（仅当能落到真实文件路径时返回，用于直接取名称/大小）；取不到返回 null（调用方回退到查询/流）。 */
    private static File localFileOf(Uri uri) {
        if (uri == null) {
            return null;
        }
        String uriString = uri.toString();
        // Checked first so content URIs never reach the path decoding below.
        if (uriString.startsWith("content://")) {
            return null;
        }
        try {
            String path;
            if (uriString.startsWith("file://")) {
                path = Uri.decode(uri.getPath());
            } else if (uriString.startsWith("/") || uriString.matches("^[A-Za-z]:\\\\.*")) {
                path = Uri.decode(uriString);
            } else {
                return null;
            }
            File f = new File(path);
            // Directories and missing paths return null, letting describe fall back to the
            // resolver.
            return f.isFile() ? f : null;
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------
    // 头字节：读前 n 字节（1–4096）用于魔数识别，resolve 十六进制字符串。
    // ---------------------------------------------------------------------
    @ReactMethod
    public void readHeadBytes(String raw, double requested, Promise promise) {
        // Clamps the request to 1–4096: 0 or a negative becomes 1, 10000 becomes 4096, and 16.7
        // becomes 16 after the cast.
        int n = (int) Math.max(1, Math.min(4096, requested));
        executor.execute(() -> {
            try (InputStream in = openSource(raw)) {
                if (in == null) {
                    throw new IOException("文件不存在");
                }
                byte[] buf = new byte[n];
                int filled = 0;
                // A single read may return fewer bytes than asked, so this loops until n bytes are
                // filled or the stream ends.
                while (filled < n) {
                    int read = in.read(buf, filled, n - filled);
                    if (read <= 0) {
                        break;
                    }
                    filled += read;
                }
                // Only filled bytes are encoded, so a 5-byte file asked for 16 yields 10 hex
                // characters.
                promise.resolve(toHex(buf, filled));
            } catch (Exception e) {
                promise.reject("READ_FAILED", messageOf(e));
            }
        });
    }

    // ---------------------------------------------------------------------
    // SHA-256（文件）：边读边算（流式），resolve 十六进制小写；超过 20MB 拒绝。
    // ---------------------------------------------------------------------
    @ReactMethod
    public void sha256(String raw, Promise promise) {
        executor.execute(() -> {
            try (InputStream in = openSource(raw)) {
                if (in == null) {
                    throw new IOException("文件不存在");
                }
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                byte[] buf = new byte[64 * 1024];
                long total = 0;
                int read;
                // The digest is updated chunk by chunk, so memory use stays at one 64 KB buffer
                // whatever the file size.
                while ((read = in.read(buf)) > 0) {
                    md.update(buf, 0, read);
                    total += read;
                    // Checked after hashing each chunk, so the read stops within one buffer of
                    // passing the cap.
                    if (total > LIMIT) {
                        throw new IOException("附件超过 20MB");
                    }
                }
                // SHA-256 yields 32 bytes, giving 64 lowercase hex characters.
                promise.resolve(toHex(md.digest(), md.getDigestLength()));
            } catch (Exception e) {
                promise.reject("SHA_FAILED", messageOf(e));
            }
        });
    }

    @ReactMethod
    public void sha256Text(String text, Promise promise) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // String.valueOf turns a null argument into the text "null", so null is hashed as
            // those four characters; 32 is the SHA-256 digest length in bytes.
            promise.resolve(toHex(md.digest(String.valueOf(text).getBytes(java.nio.charset.StandardCharsets.UTF_8)), 32));
        } catch (Exception e) {
            promise.reject("SHA_FAILED", messageOf(e));
        }
    }

    // ---------------------------------------------------------------------
    // 下载远程文件到应用缓存目录（OkHttp）：headers 为鉴权等请求头，resolve { uri(file://), size }。
    // ---------------------------------------------------------------------
    @ReactMethod
    public void download(String url, ReadableMap headers, String fileName, Promise promise) {
        // Only http and https URLs are accepted; anything else, including null, is rejected before
        // any thread work starts.
        if (url == null || !(url.startsWith("https://") || url.startsWith("http://"))) {
            promise.reject("BAD_URL", "下载地址无效");
            return;
        }
        Request.Builder rb = new Request.Builder().url(url).get();
        if (headers != null) {
            // header replaces any earlier value for the same name, so each key sends one value;
            // null values are left out.
            for (Map.Entry<String, Object> e : headers.toHashMap().entrySet()) {
                if (e.getValue() != null) {
                    rb.header(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        executor.execute(() -> {
            Response response = null;
            try {
                response = httpClient.newCall(rb.build()).execute();
                // Any non-2xx status, including redirects, which are not followed, becomes an
                // "HTTP <code>" rejection.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("响应为空");
                }
                // contentLength is -1 when the server does not state a size, which passes here;
                // the byte count in the loop below still enforces the cap.
                if (body.contentLength() > LIMIT) {
                    throw new IOException("附件超过 20MB");
                }
                File dir = cacheDirFor(fileName);
                // A missing name becomes "attachment-<millis>"; a given name is sanitized, and an
                // existing cache file of that name is overwritten.
                File out = new File(dir, (fileName == null || fileName.isEmpty())
                        ? "attachment-" + System.currentTimeMillis() : sanitize(fileName));
                long total = 0;
                try (InputStream in = body.byteStream(); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[64 * 1024];
                    int read;
                    // Bytes are counted before being written, so the file never receives more than
                    // LIMIT bytes.
                    while ((read = in.read(buf)) > 0) {
                        total += read;
                        if (total > LIMIT) {
                            throw new IOException("附件超过 20MB");
                        }
                        os.write(buf, 0, read);
                    }
                }
                WritableMap map = Arguments.createMap();
                map.putString("uri", Uri.fromFile(out).toString());
                map.putDouble("size", total);
                promise.resolve(map);
            } catch (Exception e) {
                promise.reject("DOWNLOAD_FAILED", messageOf(e));
            } finally {
                if (response != null) {
                    // Closing the response in finally releases the connection on success and on
                    // every failure path.
                    response.close();
                }
            }
        });
    }

    // ---------------------------------------------------------------------
    // 保存到系统相册（图片）/ 下载目录（其他文件）。
    // ---------------------------------------------------------------------
    @ReactMethod
    public void saveToGallery(String source, String fileName, String mimeType, Promise promise) {
        // The name is defaulted and sanitized before it reaches MediaStore or a File, so it holds
        // no path separators.
        String name = (fileName == null || fileName.isEmpty()) ? "附件" : sanitize(fileName);
        // An explicit mimeType wins; otherwise it is guessed from the extension, and that choice
        // decides the image or download destination.
        String mime = (mimeType == null || mimeType.isEmpty()) ? mimeFromName(name) : mimeType;
        executor.execute(() -> {
            try {
                String saved;
                // API 29 is where MediaStore RELATIVE_PATH exists; older devices write the file
                // directly into public storage.
                if (Build.VERSION.SDK_INT >= 29) {
                    saved = insertViaMediaStore(source, name, mime);
                } else {
                    saved = writeLegacyPublicFile(source, name, mime);
                }
                WritableMap map = Arguments.createMap();
                map.putBoolean("saved", true);
                map.putString("path", saved);
                map.putString("message", "已保存到相册");
                promise.resolve(map);
            } catch (Exception e) {
                promise.reject("SAVE_FAILED", messageOf(e));
            }
        });
    }

    // Android 10+ 经 MediaStore 写公共目录（图片→Pictures，其他→Download）；写入失败时删除已建条目。
    private String insertViaMediaStore(String source, String fileName, String mimeType) throws IOException {
        ContentResolver cr = reactContext.getContentResolver();
        boolean isImage = mimeType != null && mimeType.startsWith("image/");
        // Images go to the image collection, everything else to the generic files collection,
        // matching the directory chosen for RELATIVE_PATH.
        Uri collection = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, (mimeType == null || mimeType.isEmpty()) ? "application/octet-stream" : mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, isImage ? Environment.DIRECTORY_PICTURES + "/爱合伙" : Environment.DIRECTORY_DOWNLOADS + "/爱合伙");
        // insert creates an empty entry first; it is filled by the copy below, or removed if that
        // fails.
        Uri uri = cr.insert(collection, values);
        if (uri == null) {
            throw new IOException("无法创建保存位置");
        }
        // The "wt" mode truncates the new entry before writing; copy also enforces the 20 MB cap
        // here.
        try (InputStream in = openSource(source); OutputStream out = cr.openOutputStream(uri, "wt")) {
            if (in == null || out == null) {
                throw new IOException("写入失败");
            }
            copy(in, out);
        } catch (IOException e) {
            // Deleting the half-written entry keeps an empty or partial item out of the user's
            // gallery or downloads; a failed delete is ignored so the original error is the one
            // rethrown.
            try {
                cr.delete(uri, null, null);
            } catch (Exception ignored) {
            }
            throw e;
        }
        return uri.toString();
    }

    // Android 9 及以下：写公共 Download/Pictures（需存储权限），写完通知媒体扫描。
    private String writeLegacyPublicFile(String source, String fileName, String mimeType) throws IOException {
        boolean isImage = mimeType != null && mimeType.startsWith("image/");
        // A dir that does not exist and cannot be created is treated as missing storage
        // permission.
        File dir = new File(Environment.getExternalStoragePublicDirectory(isImage ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_DOWNLOADS), "爱合伙");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("需要存储权限才能保存");
        }
        // An existing name gets a numbered variant instead of being overwritten.
        File out = uniqueWithin(dir, fileName);
        try (InputStream in = openSource(source); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new IOException("源文件不存在");
            }
            copy(in, os);
        }
        // Without this broadcast a new image may not appear in gallery apps until the next media
        // scan.
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.setData(Uri.fromFile(out));
        reactContext.sendBroadcast(scan);
        return out.getAbsolutePath();
    }

    // ---------------------------------------------------------------------
    // 内部工具
    // ---------------------------------------------------------------------
    private File cacheDirFor(String fileName) {
        // All downloads share one subfolder of the app cache; the fileName argument does not
        // affect the path.
        File dir = new File(reactContext.getCacheDir(), "attachments");
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }

    // 统一取输入流：content:// 与 file:// 走 ContentResolver；其他视为本机路径走 FileInputStream。
    private InputStream openSource(String raw) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        if (raw.startsWith("file://") || raw.startsWith("content://")) {
            return reactContext.getContentResolver().openInputStream(Uri.parse(raw));
        }
        // Missing files surface as FileNotFoundException, which callers turn into a rejection
        // through messageOf.
        return new FileInputStream(resolveLocalPath(raw));
    }

    // 本地路径（可能含 %XX 编码），解码一次得真实文件名；解码失败时原样返回。
    private static String resolveLocalPath(String raw) {
        try {
            String path = raw;
            // A "file:" prefix is handled by Uri parsing; a bare path falls through to the percent
            // decoding below.
            if (path.startsWith("file:")) {
                // getPath already decodes the escapes once.
                String parsed = Uri.parse(path).getPath();
                if (parsed != null && !parsed.isEmpty()) {
                    return parsed;
                }
            }
            // 含 % 的路径按 URL 编码解码一次。A plus sign is a plus in a file name, not a space.
            if (path.indexOf('%') >= 0) {
                // Example: "/sdcard/a%20b+c.txt" becomes "/sdcard/a%20b%2Bc.txt", then decodes to
                // "/sdcard/a b+c.txt", keeping the plus. A malformed escape throws and the catch
                // returns the raw input.
                path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
            }
            return path;
        } catch (Exception e) {
            return raw;
        }
    }

    private long sizeOf(Uri uri) {
        ContentResolver cr = reactContext.getContentResolver();
        Cursor cursor = null;
        try {
            // The column name depends on whether the URI is a document URI, but both constants
            // hold the same name.
            String sizeColumn = sizeColumn(uri);
            cursor = cr.query(uri, new String[]{sizeColumn}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() > 0) {
                // Only the first row is read; a provider that returns no row falls through to
                // counting the stream.
                return cursor.getLong(0);
            }
        } catch (Exception ignored) {
            // 查询失败——回退到读流计数。
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // 兜底：查询不到大小时把整个流读完计数；打不开则返回 -1。
        try (InputStream in = cr.openInputStream(uri)) {
            // A resolver that yields no stream gives -1, which describe passes on as the size.
            if (in == null) {
                return -1L;
            }
            long total = 0;
            byte[] buf = new byte[64 * 1024];
            int n;
            // Reads and discards the whole stream just to count it, so this fallback costs a full
            // read of the file.
            while ((n = in.read(buf)) > 0) {
                total += n;
            }
            return total;
        } catch (Exception e) {
            return -1L;
        }
    }

    private String sizeColumn(Uri uri) {
        // 文档 uri 用 OpenableColumns，其他用 MediaColumns（两者列名相同）。
        return isDocument(uri) ? OpenableColumns.SIZE : MediaStore.MediaColumns.SIZE;
    }

    private String displayName(Uri uri, String fallback) {
        ContentResolver cr = reactContext.getContentResolver();
        Cursor cursor = null;
        try {
            // Uses the same document test as sizeColumn so both queries ask a provider for the
            // same style of column.
            String column = isDocument(uri) ? OpenableColumns.DISPLAY_NAME : MediaStore.MediaColumns.DISPLAY_NAME;
            cursor = cr.query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() > 0) {
                String name = cursor.getString(0);
                if (name != null && !name.isEmpty()) {
                    return sanitize(name);
                }
            }
        } catch (Exception ignored) {
            // 查询失败——走兜底。
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Order of preference: provider name, then caller fallback, then the last path segment,
        // then "attachment"; every result is sanitized.
        if (fallback != null && !fallback.isEmpty()) {
            return sanitize(fallback);
        }
        String seg = uri.getLastPathSegment();
        return sanitize(seg == null || seg.isEmpty() ? "attachment" : seg);
    }

    private String mimeOf(Uri uri) {
        try {
            // The provider's declared type wins over any guess from the name.
            String type = reactContext.getContentResolver().getType(uri);
            if (type != null && !type.isEmpty()) {
                return type;
            }
        } catch (Exception ignored) {
        }
        // Falls back to the extension of the display name, so a name without an extension gives
        // application/octet-stream.
        return mimeFromName(displayName(uri, null));
    }

    private boolean isDocument(Uri uri) {
        try {
            // Any exception from the document check counts as "not a document", so callers then
            // use the MediaColumns names.
            return uri != null && DocumentsContract.isDocumentUri(reactContext, uri);
        } catch (Exception e) {
            return false;
        }
    }

    private static String mimeFromName(String name) {
        if (name == null) {
            return "application/octet-stream";
        }
        int dot = name.lastIndexOf('.');
        // The dot may be at index 0, so ".pdf" still maps to application/pdf; a trailing dot gives
        // the generic type.
        if (dot >= 0 && dot != name.length() - 1) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            return mime != null ? mime : "application/octet-stream";
        }
        return "application/octet-stream";
    }

    private static String safeTitle(String name) {
        String title = (name == null || name.isEmpty()) ? "附件" : name;
        // 替换路径分隔符与控制字符，并截断到 120 字符。
        title = title.replaceAll("[\\\\/\\p{Cntrl}]", "_");
        // Keeps the first 120 characters, which can cut off the extension of a long title.
        if (title.length() > 120) {
            title = title.substring(0, 120);
        }
        return title;
    }

    private static String sanitize(String name) {
        // 去掉路径分隔符与控制字符，防目录穿越。
        String clean = name.replaceAll("[\\\\/\\p{Cntrl}]", "_");
        // Unlike safeTitle, keeps the last 120 characters so the extension survives: a
        // 150-character "…report.pdf" loses its first 30 characters.
        if (clean.length() > 120) {
            clean = clean.substring(clean.length() - 120);
        }
        return clean;
    }

    /**
     * Returns the plain name if free, otherwise tries "stem-1.ext", "stem-2.ext" and so on.
     */
    private static File uniqueWithin(File dir, String fileName) {
        File target = new File(dir, fileName);
        if (!target.exists()) {
            return target;
        }
        int dot = fileName.lastIndexOf('.');
        // A leading dot is not treated as an extension, so ".nomedia" becomes ".nomedia-1".
        String stem = dot > 0 ? fileName.substring(0, dot) : fileName;
        String ext = dot > 0 ? fileName.substring(dot) : "";
        int i = 1;
        // Stops at the first free name or after "stem-999"; that last candidate is returned
        // whether or not it exists.
        while (target.exists() && i < 1000) {
            target = new File(dir, stem + "-" + i + ext);
            i++;
        }
        return target;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[64 * 1024];
        int read;
        long total = 0;
        // A read returning 0 also ends the loop, the same as end of stream (-1).
        while ((read = in.read(buf)) > 0) {
            total += read;
            // The total is checked before writing, so at most LIMIT bytes reach the output before
            // the exception.
            if (total > LIMIT) {
                throw new IOException("附件超过 20MB");
            }
            out.write(buf, 0, read);
        }
        // Flushed before the caller's try-with-resources closes both streams.
        out.flush();
    }

    private static String toHex(byte[] bytes, int length) {
        StringBuilder sb = new StringBuilder();
        // length caps the output; the bytes.length guard keeps a larger length from indexing past
        // the array.
        for (int i = 0; i < length && i < bytes.length; i++) {
            // The mask makes bytes unsigned: -1 becomes 255, giving "ff", and 10 gives "a", padded
            // below to "0a".
            String h = Integer.toHexString(bytes[i] & 0xFF);
            if (h.length() < 2) {
                sb.append('0');
            }
            sb.append(h);
        }
        return sb.toString();
    }

    private static String messageOf(Throwable e) {
        String message = e.getMessage();
        Log.e(TAG, message == null ? e.toString() : message);
        // Logs the raw message or the exception's toString, but sends a generic retry text to
        // JavaScript when the message is null or empty.
        return message == null || message.isEmpty() ? "操作失败，请重试" : message;
    }
}
