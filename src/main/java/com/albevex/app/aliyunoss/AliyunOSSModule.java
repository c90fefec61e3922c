/*
 * Lets React Native JavaScript move files to and from OSS object storage in two ways. The first
 * way uses a static SDK client that setupWithSTS builds from temporary STS credentials and the
 * endpoint held in currentEndpoint; uploadFile and downloadFile need that client and run their
 * work on the module's thread pool, which settles the promise. The second way, stsPutObject and
 * relayUpload, does not use the SDK client. Each resolves its source with resolveSource, streams
 * it through fileBody and sends it on one shared, lazily built OkHttp client, either as a PUT
 * signed here with the OSS V4 scheme or as a multipart POST to a given URL. Those two resolve a
 * status map even when the transfer fails and reject only when parameters are missing or the
 * upload URL cannot be parsed.
 */
package com.albevex.app.aliyunoss;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;

public class AliyunOSSModule extends ReactContextBaseJavaModule {
    /**
     * Log tag for every message here; uploadFile logs each of its steps at error level under it.
     */
    private static final String TAG = "YC";
    private final ReactApplicationContext reactContext;
    private final ExecutorService executorService;
    /**
     * Static, so one client is shared by every instance of this module; it stays null until
     * setupWithSTS succeeds, and uploadFile and downloadFile reject with NO_CLIENT while it is
     * null.
     */
    private static OSS ossClient;
    /**
     * Read only when setupWithSTS builds the client, so a value stored later takes effect at the
     * next setupWithSTS call.
     */
    private static String currentEndpoint;
    private static final String DEFAULT_ENDPOINT = "https://oss-cn-qingdao.aliyuncs.com";

    // 附件上传用的共享客户端：15s 建连超时，较长的读写超时。
    private static OkHttpClient attachmentClient;

    /**
     * Each new instance builds its own cached thread pool, which creates threads on demand and
     * reuses idle ones, and resets the shared static endpoint to the default, dropping any
     * endpoint stored through an earlier instance.
     */
    public AliyunOSSModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.executorService = Executors.newCachedThreadPool();
        currentEndpoint = DEFAULT_ENDPOINT; // 使用默认endpoint
    }

    @Override
    public String getName() {
        return "AliyunOSSModule";
    }

    // 设置endpoint
    @ReactMethod
    public void setEndpoint(String endpoint, Promise promise) {
        // Null and empty are treated alike: both restore DEFAULT_ENDPOINT, and only this reply
        // adds a message field. Either way the promise resolves; this method never rejects.
        if (endpoint == null || endpoint.isEmpty()) {
            // 如果传入null或空，重置为默认endpoint
            currentEndpoint = DEFAULT_ENDPOINT;
            WritableMap response = Arguments.createMap();
            response.putBoolean("success", true);
            response.putString("endpoint", DEFAULT_ENDPOINT);
            response.putString("message", "Reset to default endpoint");
            promise.resolve(response);
            return;
        }

        // 只设置本地变量，不更新OSS客户端
        currentEndpoint = endpoint;
        WritableMap response = Arguments.createMap();
        response.putBoolean("success", true);
        response.putString("endpoint", endpoint);
        promise.resolve(response);
    }

    // 获取当前endpoint
    @ReactMethod
    public void getEndpoint(Promise promise) {
        // Reports the stored value, which differs from the endpoint of an already built client if
        // setEndpoint ran after setupWithSTS.
        WritableMap response = Arguments.createMap();
        response.putString("endpoint", currentEndpoint); // 返回当前正在使用的endpoint
        promise.resolve(response);
    }

    /**
     * Builds a fresh client and replaces any earlier one. A null or empty endpoint argument keeps
     * the stored endpoint, so calling setEndpoint first and passing an empty endpoint here uses
     * the value set there. An exception while building rejects with OSS_INIT_ERROR and leaves the
     * previous client assigned.
     */
    @ReactMethod
    public void setupWithSTS(String accessKeyId, String accessKeySecret,
                             String securityToken, String endpoint, Promise promise) {
        try {
            if (endpoint != null && !endpoint.isEmpty()) {
                currentEndpoint = endpoint;
            }

            OSSStsTokenCredentialProvider stsProvider =
                    new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);

            // 15000 ms for both connecting and socket reads, at most 5 requests in flight on this
            // client, and up to 2 retries of a failed request.
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15000);
            conf.setSocketTimeout(15000);
            conf.setMaxConcurrentRequest(5);
            conf.setMaxErrorRetry(2);

            // 使用当前endpoint初始化OSS客户端
            ossClient = new OSSClient(reactContext, currentEndpoint, stsProvider, conf);

            WritableMap response = Arguments.createMap();
            response.putBoolean("success", true);
            response.putString("message", "OSS client initialized successfully");
            response.putString("endpoint", currentEndpoint);
            promise.resolve(response);
        } catch (Exception e) {
            promise.reject("OSS_INIT_ERROR", e.getMessage());
        }
    }

    /** 取显示名的文件名部分，返回缓存目录下的对应文件；名称无效时返回 null。 */
    private static File cacheFileFor(File cacheDir, String displayName) throws IOException {
        // Only the last path segment of the display name is kept, so "../../x.txt" reduces to
        // "x.txt"; an empty name or one that is "." or ".." yields null.
        String name = new File(displayName).getName();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            return null;
        }
        File file = new File(cacheDir, name);
        // Canonical paths resolve links and relative parts, so the file is accepted only if its
        // real parent is the real cache directory; getCanonicalFile may throw IOException, which
        // uploadFile's outer catch turns into a URI_CONVERSION_ERROR rejection.
        if (!cacheDir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
            return null;
        }
        return file;
    }

    /** 解析上传源路径：支持 file URI / URL编码 / 绝对路径。 */
    private String resolveLocalFilePath(String sourceUri) {
        // Null and empty inputs come back unchanged. For a file: URI the path part is taken and
        // then URL-decoded; any other string is decoded only when it contains '%', so
        // "/data/x%20y.png" becomes "/data/x y.png" and a string without '%' is returned as it is.
        if (sourceUri == null || sourceUri.isEmpty()) {
            return sourceUri;
        }
        try {
            if (sourceUri.startsWith("file:")) {
                String path = Uri.parse(sourceUri).getPath();
                if (path == null || path.isEmpty()) {
                    path = sourceUri.replaceFirst("^file://", "").replaceFirst("^file:", "");
                }
                return URLDecoder.decode(path, "UTF-8");
            }
            if (sourceUri.indexOf('%') >= 0) {
                return URLDecoder.decode(sourceUri, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "URLDecoder failed: " + e.getMessage());
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; it returns the input with any file scheme removed but not decoded.
            return sourceUri.replaceFirst("^file://", "").replaceFirst("^file:", "");
        }
        return sourceUri;
    }

    /**
     * Uploads a local file or a content: URI to bucketName/objectKey through the SDK client; the
     * client check runs on the caller's thread, while copying and the blocking putObject call run
     * on a pool thread, which settles the promise.
     */
    @ReactMethod
    public void uploadFile(String bucketName, String objectKey, String sourceUri,
                          String originalRefPayload, Promise promise) {
        Log.e(TAG, "uploadFile: " + sourceUri);

        if (ossClient == null) {
            promise.reject("NO_CLIENT", "OSS client not initialized");
            return;
        }

        executorService.execute(() -> {
            try {
                String filePath = sourceUri;
                // A content: URI has no file path the SDK can read, so its bytes are first copied
                // into the app cache under the provider's display name and that copy is uploaded;
                // any other string goes through resolveLocalFilePath.
                if (filePath.startsWith("content:")) {
                    Log.e(TAG, "content: " + filePath);
                    try {
                        Uri uri = Uri.parse(filePath);
                        Cursor cursor = reactContext.getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null) {
                            Log.e(TAG, "cursor: " + cursor.toString());
                            Log.e(TAG, "cursor count: " + cursor.getCount());
                            Log.e(TAG, "cursor column count: " + cursor.getColumnCount());
                            String[] columnNames = cursor.getColumnNames();
                            for (String columnName : columnNames) {
                                Log.e(TAG, "column name: " + columnName);
                            }

                            // Only the first row of the query is used; a missing column, a
                            // rejected name or a failed copy moves on to the next candidate
                            // column, and the first successful copy ends the loop.
                            if (cursor.moveToFirst()) {
                                String[] displayNameColumns = {
                                        MediaStore.MediaColumns.DISPLAY_NAME,
                                        MediaStore.Files.FileColumns.DISPLAY_NAME,
                                        "display_name"
                                };

                                // 按列依次尝试，复制成功即停止；复制失败则换下一列重试
                                for (String column : displayNameColumns) {
                                    int index = cursor.getColumnIndex(column);
                                    if (index == -1) {
                                        continue;
                                    }
                                    String displayName = cursor.getString(index);
                                    Log.e(TAG, "Found file name: " + displayName);

                                    File cacheDir = reactContext.getCacheDir();
                                    File file = cacheFileFor(cacheDir, displayName);
                                    if (file == null) {
                                        Log.e(TAG, "Invalid file name: " + displayName);
                                        continue;
                                    }
                                    filePath = file.getAbsolutePath();

                                    // The provider stream is reopened for each attempt, and
                                    // FileOutputStream truncates any existing cache file of the
                                    // same name, so every copy starts from an empty file.
                                    try (InputStream inputStream = reactContext.getContentResolver().openInputStream(uri);
                                         FileOutputStream outputStream = new FileOutputStream(file)) {
                                        byte[] buffer = new byte[1024];
                                        int read;
                                        while ((read = inputStream.read(buffer)) != -1) {
                                            outputStream.write(buffer, 0, read);
                                        }
                                        Log.e(TAG, "File copied to: " + filePath);
                                    } catch (IOException e) {
                                        Log.e(TAG, "Error copying file: " + e.getMessage());
                                        continue;
                                    }
                                    break;
                                }
                            }
                            cursor.close();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error converting content URI to file path: " + e.getMessage());
                        promise.reject("URI_CONVERSION_ERROR", "Failed to convert content URI to file path");
                        return;
                    }
                } else {
                    filePath = resolveLocalFilePath(filePath);
                    Log.e(TAG, "resolved local path: " + filePath);
                }

                // 创建上传请求，使用传入的bucket和objectKey
                PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, objectKey, filePath);
                putObjectRequest.setProgressCallback((request, currentSize, totalSize) -> {
                    // 可以在这里实现进度回调
                });

                // 执行上传
                PutObjectResult result = ossClient.putObject(putObjectRequest);

                // Resolves with the ETag and request id from the OSS response plus the key; only
                // ClientException and ServiceException are mapped to rejections, as CLIENT_ERROR
                // and SERVICE_ERROR.
                WritableMap response = Arguments.createMap();
                response.putBoolean("success", true);
                response.putString("eTag", result.getETag());
                response.putString("requestId", result.getRequestId());
                response.putString("objectKey", objectKey);
                promise.resolve(response);

            } catch (ClientException e) {
                Log.e(TAG, "ClientException: " + e.getMessage());
                promise.reject("CLIENT_ERROR", e.getMessage());
            } catch (ServiceException e) {
                Log.e(TAG, "ServiceException: " + e.getMessage());
                promise.reject("SERVICE_ERROR", e.getMessage());
            }
        });
    }

    /**
     * Fetches bucketName/objectKey with the SDK client on the pool. With a non-empty localPath the
     * object's content is not read; otherwise the whole object is buffered in memory and returned
     * Base64-encoded, so memory use grows with object size.
     */
    @ReactMethod
    public void downloadFile(String bucketName, String objectKey, String localPath, Promise promise) {
        if (ossClient == null) {
            promise.reject("NO_CLIENT", "OSS client not initialized");
            return;
        }

        executorService.execute(() -> {
            try {
                // 创建下载请求，使用传入的bucket和objectKey
                GetObjectRequest getObjectRequest = new GetObjectRequest(bucketName, objectKey);
                getObjectRequest.setProgressListener((request, currentSize, totalSize) -> {
                    // 可以在这里实现进度回调
                });

                // 执行下载
                GetObjectResult result = ossClient.getObject(getObjectRequest);

                WritableMap response = Arguments.createMap();
                response.putBoolean("success", true);

                // 如果提供了本地路径，只返回该路径，内容不写入文件
                if (localPath != null && !localPath.isEmpty()) {
                    response.putString("filePath", localPath);
                } else {
                    // 返回字节数组
                    // available() counts only the buffered bytes: the stream is read to its end.
                    java.io.ByteArrayOutputStream content = new java.io.ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = result.getObjectContent().read(buffer)) != -1; ) {
                        content.write(buffer, 0, n);
                    }
                    byte[] data = content.toByteArray();
                    // Base64.DEFAULT wraps the encoded text with line breaks, so callers decoding
                    // the data string must accept embedded newlines.
                    response.putString("data", android.util.Base64.encodeToString(data, android.util.Base64.DEFAULT));
                }

                response.putString("objectKey", objectKey);
                promise.resolve(response);

            } catch (ClientException e) {
                promise.reject("CLIENT_ERROR", e.getMessage());
            } catch (ServiceException e) {
                promise.reject("SERVICE_ERROR", e.getMessage());
            } catch (IOException e) {
                promise.reject("IO_ERROR", e.getMessage());
            }
        });
    }

    // ==================== 附件上传 ====================

    private static synchronized OkHttpClient attachmentClient() {
        // Built once on first use; the method is synchronized on the class, so pool threads
        // calling it at the same time still create a single client, which both attachment uploads
        // then share.
        if (attachmentClient == null) {
            attachmentClient = new OkHttpClient.Builder()
                    .connectTimeout(15000, TimeUnit.MILLISECONDS)
                    .writeTimeout(120000, TimeUnit.MILLISECONDS)
                    .readTimeout(120000, TimeUnit.MILLISECONDS)
                    // 不跟随重定向：重定向视同失败，避免把 STS 签名带到别的地址
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .build();
        }
        return attachmentClient;
    }

    /**
     * 用 STS 临时凭证以 OSS V4 签名直接 PUT 文件到 OSS。
     *
     * params（单个 ReadableMap）：
     *   endpoint/bucket/key/accessKeyId/accessKeySecret/securityToken：上传凭证与目标；
     *   uri：附件源（由 resolveSource 解析）；
     *   contentType：可空，空时按 application/octet-stream。
     * resolve：{ status:int, eTag:string, success:bool }（2xx 才 success）；异常也 resolve
     *   success:false 并带 error。
     * reject 仅 BAD_TICKET（缺参/地址无效）。
     */
    @ReactMethod
    public void stsPutObject(ReadableMap params, Promise promise) {
        // Uploads one file straight to OSS over HTTPS with a signature computed here instead of
        // through the SDK client, so it does not depend on setupWithSTS having run; every field
        // except contentType is required before any work is queued.
        final String endpoint = params.getString("endpoint");
        final String bucket = params.getString("bucket");
        final String key = params.getString("key");
        final String uri = params.getString("uri");
        final String contentType = params.getString("contentType");
        final String akId = params.getString("accessKeyId");
        final String akSecret = params.getString("accessKeySecret");
        final String stsToken = params.getString("securityToken");
        if (endpoint == null || bucket == null || key == null || uri == null
                || akId == null || akSecret == null || stsToken == null) {
            promise.reject("BAD_TICKET", "附件上传票据无效");
            return;
        }
        executorService.execute(() -> {
            // Holds the open response so that finally can close it when an exception escapes; the
            // normal path closes it itself and clears it first.
            Response upload = null;
            try {
                UriOrFile source = resolveSource(uri);

                // OSS V4 签名：OSS4-HMAC-SHA256 + v4 签名密钥链；请求体不参与签名（UNSIGNED-PAYLOAD），
                // content-type 与 4 个 x-oss-* 头参与签名。
                // 时间格式每次新建：executorService 是并发线程池，共享 SimpleDateFormat 不安全
                String date = ossTimestamp();
                // The first eight characters of the yyyyMMdd'T'HHmmss'Z' timestamp are the UTC day
                // used by both the scope and the first step of the key chain; both come from one
                // call, so they cannot fall on different days.
                String shortDate = date.substring(0, 8);
                // The region segment of the scope must equal the region hashed into the signing
                // key below; both use the same literal.
                String scope = shortDate + "/cn-qingdao/oss/aliyun_v4_request";
                // The TreeMap keeps the lowercase header names sorted, which is the order the
                // canonical header block lists them: content-type, then the four x-oss-* names
                // alphabetically. The same map supplies the values sent on the request, so signed
                // and sent values cannot differ.
                TreeMap<String, String> headers = new TreeMap<>();
                headers.put("content-type", contentType == null ? "application/octet-stream" : contentType);
                headers.put("x-oss-content-sha256", "UNSIGNED-PAYLOAD");
                headers.put("x-oss-date", date);
                headers.put("x-oss-object-acl", "private");
                headers.put("x-oss-security-token", stsToken);
                // Each header becomes one "name:value" line ending in a newline, with values taken
                // as stored and not trimmed.
                StringBuilder canHeaders = new StringBuilder();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    canHeaders.append(header.getKey()).append(':').append(header.getValue()).append('\n');
                }
                // The key is URI-encoded (all but unreserved characters and "/") alike in the
                // canonical request and in the URL sent.
                String encodedKey = URLEncoder.encode(key, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~").replace("%2F", "/");
                // Lines of the canonical request: method, resource path "/bucket/encodedKey", an
                // empty query line, the header lines, then a blank line and an empty
                // additional-headers line before the payload marker. Key "a b/c*~" encodes as
                // "a+b%2Fc*%7E" and the replaces turn it into "a%20b/c%2A~".
                String canonical = "PUT\n/" + bucket + "/" + encodedKey + "\n\n" + canHeaders + "\n\nUNSIGNED-PAYLOAD";
                // Four lines: algorithm name, full timestamp, scope, and the lowercase hex SHA-256
                // of the UTF-8 canonical request.
                String stringToSign = "OSS4-HMAC-SHA256\n" + date + "\n" + scope
                        + "\n" + hex(sha256(canonical.getBytes("UTF-8")));
                // The key chain starts from the secret prefixed with "aliyun_v4", then HMAC-SHA256
                // over day, region, service and terminator in that order, each step keyed with the
                // previous 32-byte result.
                byte[] signingKey = ("aliyun_v4" + akSecret).getBytes("UTF-8");
                signingKey = hmac(signingKey, shortDate);
                signingKey = hmac(signingKey, "cn-qingdao");
                signingKey = hmac(signingKey, "oss");
                signingKey = hmac(signingKey, "aliyun_v4_request");
                // The last HMAC, keyed with the derived key over the string to sign, is the
                // signature itself; hex turns its 32 bytes into 64 lowercase characters.
                signingKey = hmac(signingKey, stringToSign);
                String signature = hex(signingKey);

                // The bucket becomes a subdomain of the endpoint host, and the path reuses the
                // encodedKey that was signed; HttpUrl.parse returns null for text it cannot read
                // as an http or https URL.
                HttpUrl url = HttpUrl.parse(hostOf(endpoint, bucket) + "/" + encodedKey);
                if (url == null) {
                    promise.reject("BAD_TICKET", "附件上传地址无效");
                    return;
                }
                // With a null contentType both fileBody and the header map fall back to
                // application/octet-stream, so the body's media type matches the signed
                // Content-Type.
                Request request = new Request.Builder()
                        .url(url)
                        .put(fileBody(source.uri, source.file, contentType))
                        .header("Content-Type", headers.get("content-type"))
                        .header("x-oss-content-sha256", headers.get("x-oss-content-sha256"))
                        .header("x-oss-date", headers.get("x-oss-date"))
                        .header("x-oss-object-acl", headers.get("x-oss-object-acl"))
                        .header("x-oss-security-token", headers.get("x-oss-security-token"))
                        .header("Authorization", "OSS4-HMAC-SHA256 Credential=" + akId
                                + "/" + scope + ",Signature=" + signature)
                        .build();
                // execute blocks this pool thread until the response headers arrive or a timeout
                // fires; redirects are not followed, so a 3xx comes back here as an unsuccessful
                // status.
                upload = attachmentClient().newCall(request).execute();
                WritableMap response = Arguments.createMap();
                int code = upload.code();
                response.putInt("status", code);
                // isSuccessful is true for codes 200 through 299; eTag is put only when the server
                // sent that header.
                response.putBoolean("success", upload.isSuccessful());
                String eTag = upload.header("ETag");
                if (eTag != null) {
                    response.putString("eTag", eTag);
                }
                // 只取 status 与 ETag，不读 body，及时关闭响应
                upload.close();
                // Clearing the reference after close keeps finally from closing the response a
                // second time.
                upload = null;
                promise.resolve(response);
            } catch (Exception e) {
                Log.e(TAG, "stsPutObject failed: " + e.getMessage());
                WritableMap fail = Arguments.createMap();
                fail.putInt("status", 0);
                fail.putBoolean("success", false);
                // getMessage may be null, so toString is used then and the error field is never
                // null.
                fail.putString("error", e.getMessage() == null ? e.toString() : e.getMessage());
                promise.resolve(fail);
            } finally {
                if (upload != null) {
                    upload.close();
                }
            }
        });
    }

    /**
     * 以 multipart 表单把附件 POST 到代传地址。
     *
     * params（单个 ReadableMap）：
     *   url / uri：代传地址与本地源；fieldName：文件字段名，空时为 "file"；filename：文件名；
     *   contentType：可空；textField（ReadableMap）：普通文本表单字段；headers（ReadableMap）：自定义头。
     * resolve：{ status:int, body:string, success:bool }（2xx 才 success）；异常也 resolve
     *   success:false 并带 error。
     * reject 仅 BAD_REQUEST（缺 url/uri/filename）。
     */
    @ReactMethod
    public void relayUpload(ReadableMap params, Promise promise) {
        final String url = params.getString("url");
        final String uri = params.getString("uri");
        // fieldName is read twice; a null value yields "file", while an empty string is kept as
        // the field name.
        final String fieldName = params.getString("fieldName") == null
                ? "file" : params.getString("fieldName");
        final String filename = params.getString("filename");
        final String contentType = params.getString("contentType");
        if (url == null || uri == null || filename == null) {
            promise.reject("BAD_REQUEST", "代传参数无效");
            return;
        }
        executorService.execute(() -> {
            Response upload = null;
            try {
                UriOrFile source = resolveSource(uri);
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                // 附加的文本表单字段，原样透传
                ReadableMap textFields = params.getMap("textField");
                if (textFields != null) {
                    // Entries with null values are dropped and the rest pass through
                    // String.valueOf; toHashMap returns a HashMap, so part order follows its
                    // iteration rather than the JavaScript object's key order.
                    for (Map.Entry<String, Object> entry : textFields.toHashMap().entrySet()) {
                        if (entry.getValue() != null) {
                            multipart.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                    }
                }
                // The file part comes after all text fields, so a server reading the form in order
                // sees the text fields first.
                multipart.addFormDataPart(fieldName, filename, fileBody(source.uri, source.file, contentType));
                Request.Builder relay = new Request.Builder().url(url).post(multipart.build());
                // Request.Builder.header replaces any earlier value of the same name, so each
                // custom header is sent once.
                ReadableMap headers = params.getMap("headers");
                if (headers != null) {
                    for (Map.Entry<String, Object> entry : headers.toHashMap().entrySet()) {
                        if (entry.getValue() != null) {
                            relay.header(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                    }
                }
                upload = attachmentClient().newCall(relay.build()).execute();
                int status = upload.code();
                ResponseBody body = upload.body();
                // Unlike stsPutObject, the body is read fully into a string before closing; a
                // missing body becomes an empty string.
                String responseBody = body == null ? "" : body.string();
                upload.close();
                upload = null;
                WritableMap response = Arguments.createMap();
                response.putInt("status", status);
                response.putString("body", responseBody);
                // Success is 200 through 299, the same range isSuccessful uses in stsPutObject.
                response.putBoolean("success", status >= 200 && status < 300);
                promise.resolve(response);
            } catch (Exception e) {
                Log.e(TAG, "relayUpload failed: " + e.getMessage());
                WritableMap fail = Arguments.createMap();
                fail.putInt("status", 0);
                fail.putBoolean("success", false);
                fail.putString("error", e.getMessage() == null ? e.toString() : e.getMessage());
                promise.resolve(fail);
            } finally {
                if (upload != null) {
                    upload.close();
                }
            }
        });
    }

    /** 流式 RequestBody：有 file 时走 FileInputStream，否则经 ContentResolver 读取 uri。 */
    private RequestBody fileBody(final Uri contentUri, final File file, String mimeType) {
        // A null mimeType falls back to application/octet-stream. The length is fixed when the
        // body is created: the file's size, the provider's SIZE column, or -1 when that is
        // unknown.
        final MediaType mediaType = MediaType.parse(mimeType == null ? "application/octet-stream" : mimeType);
        final long length = file != null ? file.length() : sizeOfUri(contentUri);
        final ContentResolver resolver = reactContext.getContentResolver();
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Each call opens a new stream and closes it in finally, so if OkHttp writes the
                // body more than once, every write starts from the first byte; a provider that
                // returns no stream raises IOException.
                InputStream in = file != null
                        ? new FileInputStream(file)
                        : resolver.openInputStream(contentUri);
                if (in == null) {
                    throw new IOException("附件读取失败");
                }
                try {
                    byte[] buffer = new byte[65536];
                    int read;
                    // InputStream.read returns 0 only for a zero-length buffer, so with this 64
                    // KiB buffer the loop ends only at end of stream.
                    while ((read = in.read(buffer)) > 0) {
                        sink.write(buffer, 0, read);
                    }
                    sink.flush();
                } finally {
                    in.close();
                }
            }
        };
    }

    /**
     * Asks the provider for OpenableColumns.SIZE of the first row; a null cursor, no row, a
     * missing or null column, or any exception gives -1.
     */
    private long sizeOfUri(Uri uri) {
        try {
            Cursor cursor = reactContext.getContentResolver()
                    .query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                            return cursor.getLong(sizeIndex);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception ignore) {
        }
        // 长度未知，按分块传输
        return -1;
    }

    /**
     * Holds one source: resolveSource sets either uri or file and leaves the other null, and
     * fileBody reads from whichever is set.
     */
    private static class UriOrFile {
        final Uri uri;
        final File file;

        UriOrFile(Uri uri, File file) {
            this.uri = uri;
            this.file = file;
        }
    }

    /** content://→内容解析器；file: 或路径→URL解码后若为现有文件则用文件，否则按 Uri 处理。 */
    private UriOrFile resolveSource(String uri) {
        if (uri.startsWith("content://")) {
            return new UriOrFile(Uri.parse(uri), null);
        }
        String path = uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri;
        try {
            if (path != null && path.indexOf('%') >= 0) {
                path = URLDecoder.decode(path, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // 保留未解码的路径
        }
        File file = path == null ? null : new File(path);
        // isFile is false for directories and for paths that do not exist; those fall through to a
        // Uri built from the original, undecoded string, left for the content resolver to open.
        if (file != null && file.isFile()) {
            return new UriOrFile(null, file);
        }
        return new UriOrFile(Uri.parse(uri), null);
    }

    /** 去掉协议与末尾斜杠，在主机名前加桶名，统一用 https。 */
    private static String hostOf(String endpoint, String bucket) {
        String host = endpoint.replaceFirst("^https?://", "");
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return "https://" + bucket + "." + host;
    }

    private static String ossTimestamp() {
        // Locale.US keeps the digits ASCII whatever the device locale, and the UTC zone matches
        // the literal Z in the pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    /**
     * A new Mac per call, keyed with the given bytes; the data string is hashed as UTF-8.
     */
    private static byte[] hmac(byte[] key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes("UTF-8"));
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte value : bytes) {
            // Masking with 0xff maps a negative byte into 0 to 255, and values below 16 get a
            // leading zero, so each byte gives two characters: 10 becomes "0a" and -1 becomes
            // "ff".
            int number = value & 0xff;
            if (number < 16) {
                builder.append('0');
            }
            builder.append(Integer.toHexString(number));
        }
        return builder.toString();
    }

    private String getMimeType(String filePath) {
        // Takes the extension from the path text and looks it up in Android's MIME table, giving
        // null when the table has no entry for it.
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }

    // 获取文档目录路径
    private String getDocumentDirectory() {
        // 在Android中，我们可以使用内部存储的files目录作为文档目录
        return reactContext.getFilesDir().getAbsolutePath();
    }
}
