/*
 * Exposes native Android actions to React Native JavaScript under the module name returned by
 * getName, and renders shareable PNG images from parameter maps. The navigation, settings and
 * app-control methods each build an Intent or hand off to a helper. drawShareImage and
 * drawEventShareImage lay out a Canvas, download images over HTTP, draw wrapped text, save the
 * bitmap to external storage and pass the file URI to the JS callback. Sizes in the event image go
 * through factorize, which reads the factor field set at the start of each event drawing, so
 * calculateShareCanvasHeight and drawUserIdeaCell must run after that assignment. The static
 * reactContext, set by the constructor, is shared by every instance and by the static event
 * emitter.
 */
package com.albevex.app.easebridge;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.albevex.app.R;
import com.albevex.app.activity.AppUpgradeActivity;
import com.albevex.app.activity.VideoPlayerActivity;
import com.albevex.app.activity.WebViewActivity;
import com.albevex.app.umeng.ShareModule;
import com.albevex.app.wxapi.WXEntryActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EaseBridgeModule extends ReactContextBaseJavaModule {
    /**
     * Tag for every Log call in this class, so one logcat filter shows all of this module's
     * output.
     */
    private static final String TAG = "YC";
    /**
     * JavaScript finds this module under this name, because getName returns it.
     */
    public static final String REACT_CLASS = "FTNativeBridge";

    /**
     * Static, so each constructor call overwrites it and the most recently built module's context
     * wins. It stays null until the first construction; pushToWebView checks it for null before
     * use.
     */
    private static ReactApplicationContext reactContext = null;

    /**
     * Character cap applied by both text helpers through getTruncated. Longer text is cut to 157
     * characters plus "...", so it is exactly 160 long.
     */
    private static final int TEXT_LEN = 160;

    /**
     * Pixels per layout unit for the event image, set to canvasWidth / 375 in drawEventShareImage.
     * Before the first event drawing it holds the float default 0, and every factorize result is
     * then 0.
     */
    private float factor;

    /// 绘制分享时有用的数据
    private ReadableMap drawShareImageParams;
    private Callback drawShareImageCb;

    /**
     * Keeps the bridge context in the static field so static helpers and the intent-starting
     * methods can reach resources, preferences and JS modules.
     */
    public EaseBridgeModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    /**
     * React Native reads this map when the module is loaded and exposes each entry as a constant
     * on the JS module object.
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("EXAMPLE_CONSTANT", "example");

        return constants;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    //跳到自己页面，用这个
    @ReactMethod
    public void pushToWebView(String url) {
        // The activity is started from the current Activity, so it joins that task and needs no
        // FLAG_ACTIVITY_NEW_TASK. The url string travels as the Intent's data URI.
        if (reactContext != null) {
            Log.d(TAG, "pushToWebView");
            Intent intent = new Intent(reactContext, WebViewActivity.class);
            intent.setData(Uri.parse(url));
            getCurrentActivity().startActivity(intent);
        }
    }

    //跳转到微信页面
    @ReactMethod
    public void pushToWXEntryActivity() {
        // Started from the application context, which is not an Activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK for the launch to succeed.
        Intent intent = new Intent(reactContext, WXEntryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactContext.startActivity(intent);
    }

    @ReactMethod
    public void saveTokenToLocal(String token) {
    }

    @ReactMethod
    public void getCurrentNotificationState(Callback callback) {
        Boolean isOpened = false;
    }

    @ReactMethod
    public void goToAppSystemSetting() {
        Log.d(TAG, "goToAppSystemSetting");
        // ACTION_APP_NOTIFICATION_SETTINGS with EXTRA_APP_PACKAGE opens the notification settings
        // page of this app's own package; this action exists from API 26. NEW_TASK is needed for
        // the same non-Activity context reason as above.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, reactContext.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactContext.startActivity(intent);
    }

    //给一个允许初始化友盟的标记，然后初始化友盟
    @ReactMethod
    public void allowInitUM() {
        Log.d(TAG, "allowInitUM");
        // commit writes synchronously, so the flag is on disk before ShareModule.initUM runs. The
        // value is stored as the string "true", not a boolean, so any reader must use getString
        // with this key.
        SharedPreferences.Editor editor = reactContext.getSharedPreferences("Umeng", Context.MODE_PRIVATE).edit();
        editor.putString("allowInitUM", "true").commit();
        // The application context of a running app is its Application object, which is why the
        // cast holds.
        ShareModule.initUM((Application) reactContext.getApplicationContext());
    }

    //用这个打印log，方便排查问题（在开发过程中）
    @ReactMethod
    public void log(String message) {
        Log.d(TAG, message);
    }

    @ReactMethod
    public void exitApp() {
        // Kills this process by its own pid; System.exit is reached only if killProcess returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Sends a named event to JavaScript listeners through RCTDeviceEventEmitter. eventData may be
     * null for events without a payload. It uses the static reactContext, so a module must have
     * been constructed first.
     */
    private static void emitDeviceEvent(String eventName, @Nullable WritableMap eventData) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, eventData);
    }

    @ReactMethod
    public void getCurrentVersionNumber(Callback callback) {
        Log.d(TAG, "getCurrentVersionNumber");
        // The version string is joined from fixed literals rather than read from the package info,
        // so a release with a new version must change it here.
        callback.invoke("youmeng" + "_" + "6.2.2");
    }

    @ReactMethod
    public void getCurrentChannel(Callback callback) {
        // The channel reported to JS is the lowercased Build.MANUFACTURER; the same value is
        // logged and returned.
        Log.d(TAG, "manufacturer is " + Build.MANUFACTURER.toLowerCase());
        callback.invoke(Build.MANUFACTURER.toLowerCase());
    }

    @ReactMethod
    public static boolean isDebug() {
        return false;
    }

    /**
     * Builds a share card sized from the screen width. A background image fills the top area, and
     * a strip below it holds the "bottom" text on the left and a QR image on the right. The saved
     * file URI is passed to cb, or null if saving fails.
     */
    @ReactMethod
    public void drawShareImage(ReadableMap params, Callback cb) {
        // Asks for the storage permissions but returns without waiting for the user's answer;
        // drawing is queued immediately after.
        checkPermission();
        this.drawShareImageParams = params;
        this.drawShareImageCb = cb;
        // new Handler() binds to the looper of the thread calling drawShareImage. With a delay of
        // 0, the runnable runs on that same thread after this method has returned.
        new Handler().postDelayed(new Runnable(){
            // This call's own parameters and callback: a later call replaces the module's.
            private final ReadableMap drawShareImageParams = params;
            private final Callback drawShareImageCb = cb;

            @Override
            public void run() {
                // The display size in pixels drives every measure below. The metrics are passed to
                // createBitmap so the bitmap carries the display density.
                Display display = getCurrentActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);

                Point point = new Point();
                display.getSize(point);
                // For example, a 1080 px wide screen gives canvasWidth = round(1080 / 1.33) = 812.
                int canvasWidth = Math.round(point.x / 1.33f);

                // canvasHeight is the bottom of the background area. The total of 1.5 × width
                // leaves a strip 0.3 × width tall for text and QR: 974 and 1218 for width 812.
                int canvasHeight = Math.round(1.2f * canvasWidth);
                int canvasTotalHeight = Math.round(1.5f *canvasWidth);

                int padding = Math.round(0.04f * canvasWidth); // 16 for 400

                int qrcodeSize = Math.round(0.24f * canvasWidth); // 96 for 400
                int textPadding = Math.round(0.01f * canvasWidth); // 4 for 400

                // Three paddings separate the left edge, the gap before the QR and the right edge.
                // For width 812: 812 - 195 - 3 × 32 = 521.
                int textWidth = canvasWidth - qrcodeSize - padding * 3;
                // Integer division truncates, so 812 × 22 / 565 = 17864 / 565 gives 31.
                int textSize = (canvasWidth * 22) / 565;
                int textTop = canvasHeight + padding;

                int qrcodeX = canvasWidth - padding - qrcodeSize;
                // Centres the QR vertically in the strip: 974 + (1218 - 974 - 195) / 2 = 974 + 24
                // = 998, where the integer division drops the half pixel.
                int qrcodeY = canvasHeight + (canvasTotalHeight - canvasHeight - qrcodeSize) / 2;

                Bitmap result = Bitmap.createBitmap(displayMetrics, canvasWidth, canvasTotalHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                // White shows wherever the background or the QR fails to download.
                canvas.drawColor(Color.WHITE);

                // backgroud
                if (drawShareImageParams.getString("background") != null) {
                    Bitmap backgroundBitmap = getBitmapFromURL(drawShareImageParams.getString("background"));
                    Rect src = null;
                    // With a null src rect, drawBitmap scales the whole source image into dst,
                    // stretching it without keeping its aspect ratio.
                    Rect dst = new Rect(0, 0, canvasWidth, canvasHeight);
                    if (backgroundBitmap != null)
                        canvas.drawBitmap(backgroundBitmap, src, dst, null);
                }

                ReadableMap textParam = drawShareImageParams.getMap("text");
                if (textParam != null) {
                    // small text
                    if (textParam.getString("bottom") != null) {
                        // textPadding is passed as spacingAdd, the extra pixels added between
                        // wrapped lines: 8 for width 812.
                        drawTextOnCanvas(canvas, padding, textTop, textWidth, Color.BLACK, textSize, textPadding, textParam.getString("bottom"));
                    }
                }

                // qrcode
                if (drawShareImageParams.getString("qrcode") != null) {
                    Bitmap qrcodeBitmap = getBitmapFromURL(drawShareImageParams.getString("qrcode"));
                    Rect src = null;
                    // The QR is scaled into a square of side qrcodeSize, with its right edge one
                    // padding from the canvas edge.
                    Rect dst = new Rect(qrcodeX, qrcodeY, qrcodeX + qrcodeSize, qrcodeY + qrcodeSize);
                    // A failed download leaves the square white; the card is still saved and
                    // returned.
                    if (qrcodeBitmap != null)
                        canvas.drawBitmap(qrcodeBitmap, src, dst, null);
                }

                // 存图片到储存
                String picPath = saveBitmapToFile(result);
                // 回调地址回去
               drawShareImageCb.invoke(picPath);
            }
        }, 0);

    }

    /**
     * Renders a tall event invitation image. The canvas height comes first from
     * calculateShareCanvasHeight. Fixed header blocks are placed at scaled positions, and then the
     * idea, user and icon-row sections stack downward using running y values, with a footer pinned
     * to the bottom. All downloading and drawing happens on a new thread, and cb receives the
     * saved file URI or null.
     */
    @ReactMethod
    public void drawEventShareImage(ReadableMap params, Callback cb) {
        checkPermission();
        drawShareImageParams = params;
        drawShareImageCb = cb;

        // 打印参数键
        ReadableMapKeySetIterator itr = drawShareImageParams.keySetIterator();
        // Logs each top-level key of params, read back through the module field that was just
        // assigned.
        while (itr.hasNextKey()) {
            Log.d(TAG, "drawShareImageParams key:"+itr.nextKey());
        }

        // A local Thread subclass runs the drawing, because getBitmapFromURL blocks on the
        // network; each call starts its own new thread.
        class DrawShareImageThread extends Thread {
            // This call's own parameters and callback: a later call replaces the module's.
            private final ReadableMap drawShareImageParams = params;
            private final Callback drawShareImageCb = cb;

            @Override
            public void run() {
                Display display = getCurrentActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                Point point = new Point();
                display.getSize(point);

                // Unlike drawShareImage, the event image uses the full screen width.
                int canvasWidth = point.x;
                Log.d(TAG, "screenWidth: "+canvasWidth);
                Log.d(TAG, "canvasWidth: "+canvasWidth);
                // This must come before calculateShareCanvasHeight and every factorize call. For
                // width 1080 the factor is 2.88, so factorize(625) = 1800.
                factor = canvasWidth / 375.0f;
                // Height depends on description length and on which list keys are present, as
                // traced in calculateShareCanvasHeight.
                int canvasHeight = Math.round(calculateShareCanvasHeight(drawShareImageParams));
                Log.d(TAG, "canvasHeight: "+canvasHeight);

                Bitmap result = Bitmap.createBitmap(displayMetrics, canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                // A fixed RGB fill sits behind every section not covered by an image.
                canvas.drawRGB(0x1a, 0x3, 0x41);

                //top header background & header hegiht
                Bitmap topBitmap = BitmapFactory.decodeResource(reactContext.getResources(), R.drawable.event_share_draw_top);
                // The header image is stretched to the full width and factorize(625) tall,
                // whatever its own aspect ratio.
                int topHeight = factorize(625);
                Log.d(TAG, "topHeight: "+topHeight);
                Rect topDst = new Rect(0, 0, canvasWidth, topHeight);
                canvas.drawBitmap(topBitmap, null, topDst, null);

                //header mask
                Paint paint = new Paint();
                // An alpha of 25 out of 255 gives a faint black band over the top of the header.
                paint.setARGB(25, 0, 0, 0);
                paint.setStyle(Paint.Style.FILL);
                int sepTopHeight = factorize(65);
                Rect sepTopBackgroundRect = new Rect(0, 0, canvasWidth, sepTopHeight);
                canvas.drawRect(sepTopBackgroundRect, paint);

                //avatar
                int avatarLeft = factorize(25);
                int avatarWHCommon = factorize(35);
                // Centres the avatar in the band. At factor 2.88 the band is 187 and the avatar
                // 101, so the top is round(86 / 2.0) = 43.
                int avatarTop = (int)(Math.round((sepTopHeight - avatarWHCommon)/2.0));
                if (drawShareImageParams.getString("avatar") != null) {
                    Bitmap avatarBitmap = getBitmapFromURL(drawShareImageParams.getString("avatar"));
                    Rect src = null;
                    Rect dst = new Rect(avatarLeft, avatarTop, avatarLeft + avatarWHCommon, avatarTop + avatarWHCommon);
                    if (avatarBitmap != null)
                        canvas.drawBitmap(avatarBitmap, src, dst, null);
                }

                //greeting & date
                int textSizeCommon = (canvasWidth * 20) / 565;
                // textSizeCommon is 1080 × 20 / 565 = 38 for width 1080. The greeting top lines up
                // with the avatar top, and its left edge sits 10 unscaled pixels past the avatar.
                int greetingTop = avatarTop;
                int greetingLeft = avatarLeft + avatarWHCommon + 10;
                int greetingWidth = canvasWidth - greetingLeft - 20;
                String greetingText = drawShareImageParams.getString("greeting");
                // An empty greeting is skipped as well as a null one.
                if (greetingText != null && greetingText.length() > 0)
                    drawTextOnCanvas(canvas, greetingLeft, greetingTop, greetingWidth, Color.WHITE, textSizeCommon, 3.0f, greetingText);

                int dateTop = factorize(96);
                int dateWidth = factorize(110);
                int dateHeight = factorize(25);
                // Right-aligns the date block: its right edge lands factorize(38) from the canvas
                // edge.
                int dateLeft = canvasWidth - dateWidth - factorize(38);
                String dateTitle = "";
                // The line is drawn only when both city and date are present, joined by " • ".
                if (drawShareImageParams.getString("city") != null && drawShareImageParams.getString("date") != null) {
                    dateTitle = drawShareImageParams.getString("city")+" • "+drawShareImageParams.getString("date");
                    drawTextOnCanvas(canvas, dateLeft, dateTop, dateWidth, Color.BLACK, textSizeCommon, 3.0f, dateTitle);
                }

                //title
                int titleTextSize = Math.round((textSizeCommon * 13)/12.0f);
                // The title font is 13/12 of the common size: round(38 × 13 / 12f) = 41. Title and
                // venue are centred in the width minus twice titleLeft.
                int titleLeft = factorize(21);
                int titleTop = factorize(254);
                int titleWidth = canvasWidth - titleLeft * 2;
                int titleHeight = factorize(15);
                String title = drawShareImageParams.getString("title");
                if (title != null)
                    drawTextOnCanvasCenter(canvas, titleLeft, titleTop, titleWidth, Color.WHITE, titleTextSize, 3.0f, title);

                //point location
                int locationMarginTop = factorize(5);
                // Places the venue below the title using the fixed titleHeight, not the laid-out
                // height of the title text.
                int locationTop = titleTop + locationMarginTop + titleHeight;
                String locationText = drawShareImageParams.getString("venue");
                if (locationText != null)
                    drawTextOnCanvasCenter(canvas, titleLeft, locationTop, titleWidth, Color.WHITE, textSizeCommon, 3.0f, locationText);

                // event schedule
                ArrayList<ReadableMap> eventSchedule = ConvertReadableArrayToArrayList(drawShareImageParams.getArray("schedule"));
                // The schedule key must be present, since the array is converted without a hasKey
                // check.
                int eventTop = 0;
                int eventLeft = factorize(40);
                int eventWidth = factorize(160);
                int eventMarginTop = factorize(10);
                // round(180 / 14.0f) = 13 units, scaled afterwards; at factor 2.88 the row pitch
                // is 37 + 29 = 66 px.
                int paragraphLineHeight = factorize(Math.round(180 / 14.0f));
                int itemScheduleTop = factorize(357);
                if(eventSchedule.size() > 0) {
                    for (ReadableMap item : eventSchedule) {
                        // The row index comes from indexOf. At factor 2.88 the second row (index
                        // 1) starts at 1028 + 66 = 1094.
                        eventTop = itemScheduleTop + eventSchedule.indexOf(item)*(paragraphLineHeight + eventMarginTop);
                        // The row reads "start_time - end_time  activity"; each row wraps within
                        // eventWidth.
                        String itemSchedule = item.getString("start_time")+" - "+item.getString("end_time")+"  "+item.getString("activity");
                        drawTextOnCanvas(canvas, eventLeft, eventTop, eventWidth, Color.WHITE, textSizeCommon, 3.0f, itemSchedule);
                    }
                }

                //qrcode
                int topQrcodeWH = factorize(75);
                // The top QR is a 75-unit square, 30 units from the right edge and 335 units from
                // the top, all scaled.
                int topQrcodeX = canvasWidth - topQrcodeWH - factorize(30);
                int topQrcodeY = factorize(335);
                Log.d(TAG, "topQrCodeX:"+topQrcodeX);
                Log.d(TAG, "topQrCodeY:"+topQrcodeY);
                Log.d(TAG, "topQrCodeWH:"+topQrcodeWH);

                Log.d(TAG, "rsvp_url: "+drawShareImageParams.getString("rsvp_url"));
                // Kept outside the if block so the bottom QR block can reuse this download instead
                // of fetching again.
                Bitmap topQrcodeBitmap = null;
                if (drawShareImageParams.getString("rsvp_url") != null) {
                    topQrcodeBitmap = getBitmapFromURL(drawShareImageParams.getString("rsvp_url"));
                    Rect topQrcodeDst = new Rect(topQrcodeX, topQrcodeY, topQrcodeX + topQrcodeWH, topQrcodeY + topQrcodeWH);
                    if (topQrcodeBitmap != null)
                        canvas.drawBitmap(topQrcodeBitmap, null, topQrcodeDst, null);
                }

                // descriptin info
                int descriptionWidth = factorize(275);
                // The description is wrapped within factorize(275) and cut to 160 characters by
                // the text helper.
                int descriptionLeft = factorize(80);
                int descriptionTop = factorize(510);
                String descriptionText = drawShareImageParams.getString("description");
                if (descriptionText != null)
                    drawTextOnCanvas(canvas, descriptionLeft, descriptionTop, descriptionWidth, Color.WHITE, textSizeCommon, 3.0f, descriptionText);

                //top bar end

                // idea information
                int ideaLeft = factorize(20);
                // ideaCellTop is the running y for the sections below. ideaCellMarginTop is a raw
                // unit count that is scaled where it is used.
                int ideaTop = factorize(660);
                int ideaWidth = factorize(100);
                int ideaHeight = factorize(22);
                int ideaCellTop = ideaTop + ideaHeight + factorize(20);
                int ideaCellMarginTop = 20;
                int ideaCellHeight = factorize(54);

                // Reused across cells, but each cell gets a freshly created bitmap.
                Point itemIdeaCellBMSize = null;
                Bitmap itemIdeaCell = null;

                // idea info title
                if (drawShareImageParams.hasKey("recommended_ideas")) {
                    // The ideas title image is drawn only when the list has at least one entry.
                    ArrayList<ReadableMap> recommendedIdea = ConvertReadableArrayToArrayList(drawShareImageParams.getArray("recommended_ideas"));
                    if (recommendedIdea != null && recommendedIdea.size() > 0) {
                        Bitmap ideaTitleBitmap = BitmapFactory.decodeResource(reactContext.getResources(), R.drawable.event_idea_title);
                        Rect ideaTitleDst = new Rect(ideaLeft, ideaTop, ideaLeft + ideaWidth, ideaTop + ideaHeight);
                        canvas.drawBitmap(ideaTitleBitmap, null, ideaTitleDst, null);

                        // idea info cell
                        for (ReadableMap item : recommendedIdea) {
                            // Each idea map must hold a non-null "hiring". A non-empty value gives
                            // an 80-unit cell, which leaves room for the highlight row; otherwise
                            // the cell is 54 units.
                            if (!item.getString("hiring").equals("")) {
                                ideaCellHeight = factorize(80);
                            } else {
                                ideaCellHeight = factorize(54);
                            }
                            itemIdeaCellBMSize = new Point(canvasWidth, ideaCellHeight);
                            // Each cell is drawn into its own full-width bitmap, so
                            // drawUserIdeaCell works in cell-local coordinates, and anything below
                            // the cell height is cut off before it is copied onto the canvas.
                            itemIdeaCell = Bitmap.createBitmap(displayMetrics, itemIdeaCellBMSize.x, itemIdeaCellBMSize.y, Bitmap.Config.ARGB_8888);
                            drawUserIdeaCell(item, true, itemIdeaCell);
                            Rect ideaCellDst = new Rect(0, ideaCellTop, canvasWidth, ideaCellTop + ideaCellHeight);
                            canvas.drawBitmap(itemIdeaCell, null, ideaCellDst, null);
                            // Advances by the cell height plus a scaled 20-unit gap;
                            // calculateShareCanvasHeight uses the same 80/54 and 20 values.
                            ideaCellTop = ideaCellTop + ideaCellHeight + factorize(ideaCellMarginTop);
                        }
                    }
                }

                // other ideas
                int otherProjectCellWidth = canvasWidth - factorize(40);
                // round(60 / 5.2f) = 12 units. When there are no other ideas, the next section
                // starts 10 units below ideaCellTop.
                int otherProjectLineHeight = factorize(Math.round(60/5.2f));
                int otherProjectCellTop = ideaCellTop + factorize(10);
                int otherProjectIconWH = factorize(25);

                if (drawShareImageParams.hasKey("other_ideas")) {
                    ArrayList<Object> other_ideas = drawShareImageParams.getArray("other_ideas").toArrayList();
                    if (other_ideas != null && other_ideas.size() > 0) {
                        // The row label sits 10 unscaled pixels above ideaCellTop, in a
                        // factorize(10) font.
                        drawTextOnCanvas(canvas, ideaLeft, ideaCellTop-10, otherProjectCellWidth, Color.WHITE, factorize(10), 0, "其他报名项目");
                        int otherProjectCellHeight = 0;
                        for (Object entry: other_ideas) {
                            // Each entry is used as an image URL through its string form.
                            String item = entry.toString();
                            Bitmap itemBitmap = getBitmapFromURL(item);
                            // Icons are 25 units wide with 5-unit gaps, placed by indexOf. At
                            // factor 1 the third icon spans x 80 to 105, and the row top is
                            // ideaCellTop + 12. An entry equal to an earlier one is placed in the
                            // earlier one's slot.
                            Rect itemBitmapDest = new Rect(factorize(20) + (otherProjectIconWH+factorize(5))*(other_ideas.indexOf(item)), ideaCellTop-10+otherProjectLineHeight + factorize(10), factorize(20) + (otherProjectIconWH+factorize(5))*(other_ideas.indexOf(item))+factorize(25), ideaCellTop-10+otherProjectLineHeight + factorize(10)+factorize(25));
                            if (itemBitmap != null)
                                canvas.drawBitmap(itemBitmap, null, itemBitmapDest, null);
                            // Every iteration writes the same value: the bottom edge of the icon
                            // row.
                            otherProjectCellHeight = ideaCellTop-10+otherProjectLineHeight + factorize(10)+factorize(25);
                        }
                        // The users section starts 20 units below the icon row.
                        otherProjectCellTop = otherProjectCellHeight + factorize(20);
                    }
                }

                // user information
                int userWidth = factorize(120);
                // The users title image is right-aligned, factorize(20) from the edge.
                int userHeight = factorize(22);
                int userX = canvasWidth - userWidth - factorize(20);
                int userY = otherProjectCellTop;
                int userCellTop = userY + userHeight + factorize(20);
                int userCellHeight = factorize(54);
                int userCellMarginTop = 20;

                // Declared outside the if block because the bottom QR block below is drawn only
                // when this list is non-empty.
                ArrayList<ReadableMap> recommendedUser = null;
                if (drawShareImageParams.hasKey("recommended_users")) {
                    recommendedUser = ConvertReadableArrayToArrayList(drawShareImageParams.getArray("recommended_users"));
                    if (recommendedUser != null && recommendedUser.size() > 0) {
                        Bitmap userTitleBitmap = BitmapFactory.decodeResource(reactContext.getResources(), R.drawable.event_user_title);
                        Rect userTitleDst = new Rect(userX, userY, userX + userWidth, userY + userHeight);
                        canvas.drawBitmap(userTitleBitmap, null, userTitleDst, null);

                        // other users
                        for (ReadableMap item : recommendedUser) {
                            // Each user map must hold a non-null "seeking", which chooses the 80
                            // or 54 unit height just as "hiring" does for ideas.
                            if (!item.getString("seeking").equals("")) {
                                userCellHeight = factorize(80);
                            } else {
                                userCellHeight = factorize(54);
                            }
                            itemIdeaCellBMSize = new Point(canvasWidth, userCellHeight);
                            itemIdeaCell = Bitmap.createBitmap(displayMetrics, itemIdeaCellBMSize.x, itemIdeaCellBMSize.y, Bitmap.Config.ARGB_8888);
                            drawUserIdeaCell(item, false, itemIdeaCell);
                            Rect userCellDst = new Rect(0, userCellTop, canvasWidth, userCellTop + userCellHeight);
                            canvas.drawBitmap(itemIdeaCell, null, userCellDst, null);
                            userCellTop = userCellTop + userCellHeight + factorize(userCellMarginTop);
                        }
                    }
                }

                // Continues the running y below the last user cell, or from the initial
                // userCellTop when there are no users.
                int rightIdeaTop = userCellTop;

                // you can long press to view other informations
                Bitmap longPressTipBitmap = BitmapFactory.decodeResource(reactContext.getResources(), R.drawable.event_long_press);
                // The long-press tip image is drawn whatever the params hold.
                int longPressLeft = factorize(20);
                int longPressWidth = factorize(215);
                int longPressHeight = factorize(50);
                Rect longPressDst = new Rect(longPressLeft, rightIdeaTop, longPressLeft + longPressWidth, rightIdeaTop + longPressHeight);
                canvas.drawBitmap(longPressTipBitmap, null, longPressDst, null);
                rightIdeaTop = rightIdeaTop+ longPressHeight + factorize(20);

                // other participants title
                int otherParticipantsWidth = canvasWidth - factorize(40);
                // Uses the same row layout as the other ideas, anchored at otherParticipantsTop.
                int otherParticipantsLineHeight = factorize(Math.round(60/5.2f));
                int otherParticipantsTop = rightIdeaTop;
                int otherParticipantsWH = factorize(25);

                if (drawShareImageParams.hasKey("other_users")) {
                    ArrayList<Object> other_users = drawShareImageParams.getArray("other_users").toArrayList();
                    if (other_users != null && other_users.size() > 0) {
                        // The label is drawn 10 units above the row start, matching the
                        // other-ideas label.
                        drawTextOnCanvas(canvas, ideaLeft, otherParticipantsTop-factorize(10), otherParticipantsWidth, Color.WHITE, factorize(10), 0, "其他报名合伙人");
                        int otherParticipantsHeight = 0;
                        for (Object entry: other_users) {
                            String item = entry.toString();
                            Bitmap itemBitmap = getBitmapFromURL(item);

                            Rect itemBitmapDest = new Rect(factorize(20) + (otherParticipantsWH+factorize(5))*(other_users.indexOf(item)), (otherParticipantsTop-factorize(10))+otherParticipantsLineHeight + factorize(10), factorize(20) + (otherParticipantsWH+factorize(5))*(other_users.indexOf(item))+factorize(25), (otherParticipantsTop-factorize(10))+otherParticipantsLineHeight + factorize(10)+factorize(25));
                            if (itemBitmap != null)
                                canvas.drawBitmap(itemBitmap, null, itemBitmapDest, null);
                            otherParticipantsHeight = (otherParticipantsTop-factorize(10))+otherParticipantsLineHeight + factorize(10)+factorize(25);
                        }
                            // The bottom QR frame starts 30 units below the icon row; without
                            // other users it sits 20 units below the tip.
                            rightIdeaTop = otherParticipantsHeight + factorize(30);
                    }
                }
                // qrcode
                if (recommendedUser != null && recommendedUser.size() > 0) {
                    // The framed bottom QR is drawn only when recommended users exist.
                    Bitmap qrBottomBitmap = BitmapFactory.decodeResource(reactContext.getResources(), R.drawable.event_qrcode_bottom);
                    int qrBottomWidth = factorize(90);
                    int qrBottomHeight = factorize(105);
                    // Centres the 90-unit frame horizontally.
                    int qrBottomLeft = Math.round((canvasWidth - qrBottomWidth)/ 2.0f);

                    Rect qrBottomDst = new Rect(qrBottomLeft, rightIdeaTop, qrBottomLeft + qrBottomWidth, rightIdeaTop + qrBottomHeight);
                    canvas.drawBitmap(qrBottomBitmap, null, qrBottomDst, null);

                    // Downloads again only when no top QR bitmap exists yet.
                    if (topQrcodeBitmap == null) {
                        topQrcodeBitmap = getBitmapFromURL(drawShareImageParams.getString("rsvp_url"));
                    }
                    int qrCodeWidth = factorize(75);

                    // The QR is inset 4 units from the frame's top-left and is 75 units square,
                    // inside the 90 by 105 frame.
                    Rect qrCodeDst = new Rect(factorize(4) + qrBottomLeft, factorize(4) + rightIdeaTop, qrBottomLeft + factorize(4) + qrCodeWidth, factorize(4) + rightIdeaTop + qrCodeWidth);
                    if (topQrcodeBitmap != null)
                        canvas.drawBitmap(topQrcodeBitmap, null, qrCodeDst, null);
                }


                // footer LOGO
                Bitmap bottomBitmap = BitmapFactory.decodeResource(reactContext.getResources(), R.drawable.event_share_footer);
                // The footer is pinned factorize(25) above the canvas bottom, centred, 130 by 15
                // units. calculateShareCanvasHeight adds 70 units to any grown height to leave
                // room above it.
                Log.d(TAG, "footerImage width:" + bottomBitmap.getWidth());
                Log.d(TAG, "footerImage height:" + bottomBitmap.getHeight());
                int bottomWidth = factorize(130);
                int bottomHeight = factorize(15);
                int bottomLeft = Math.round((canvasWidth - bottomWidth) / 2.0f);
                int bottomTop = canvasHeight - factorize(25);
                Rect dst = new Rect(bottomLeft, bottomTop, bottomLeft + bottomWidth, bottomTop + bottomHeight);
                canvas.drawBitmap(bottomBitmap, null, dst, null);

                // 存图片到储存
                String picPath = saveBitmapToFile(result);
                // 回调地址回去
                drawShareImageCb.invoke(picPath);
            }
        }

        // Each call starts its own thread; the callback fires from that thread once the file is
        // written.
        DrawShareImageThread drawThread = new DrawShareImageThread();
        drawThread.start();

    }

    /**
     * Scales a layout unit count to pixels and rounds half up. At factor 2.88, 35 becomes 100.8
     * and then 101.
     */
    protected int factorize(int param) {
        float calculatedParam = param * factor;
        return Math.round(calculatedParam);
    }

    /**
     * Rounds each edge on its own, so the resulting width can differ from factorize of the width.
     * At factor 1.5, edges 1 and 2 become 2 and 3, a width of 1, while factorize(1) is 2.
     */
    protected Rect factorize(Rect rect) {
        int left = factorize(rect.left);
        int top = factorize(rect.top);
        int right = factorize(rect.right);
        int bottom = factorize(rect.bottom);
        return new Rect(left, top, right, bottom);
    }

    // 绘制cell
    protected void drawUserIdeaCell(ReadableMap params, boolean isIdeaCell, Bitmap cellBitmap) {
        // Draws one list cell onto cellBitmap. isIdeaCell chooses the idea keys (cover, title,
        // description, hiring) or the user keys (avatar, name plus status_role, goal, seeking).
        // Both kinds get a border and image on the left, a name line truncated to 30 characters, a
        // grey description, and an optional orange highlight row.
        Canvas canvas = new Canvas(cellBitmap);

        Bitmap avatarTitleBitmap = null;
        String userNameText = null;
        String userProductText = null;
        String userJianDongText = null;
        // The text column starts 82 units from the cell's left edge and ends 20 units from its
        // right edge.
        int nameCellMarginLeft = factorize(82);
        int nameCellMarginTop = factorize(0);

        int userNameHeight = factorize((int)Math.round(180 / 13.0));
        int userProductMarginTop = userNameHeight + factorize(8);
        int userProductWidth = cellBitmap.getWidth() - nameCellMarginLeft - factorize(20);
        int userProductHeight = factorize(30);

        // The highlight row offset adds 10 unscaled pixels. At factor 1: name height round(13.85)
        // = 14, description top 14 + 8 = 22, highlight top 22 + 30 + 10 = 62. Its 15-unit icon
        // therefore ends at 77, inside an 80-unit cell.
        int userJianDongMarginTop = userProductMarginTop + userProductHeight + 10;

        // 项目背景
        if (isIdeaCell) {
            avatarTitleBitmap = getBitmapFromURL(params.getString("cover"));
            userNameText = params.getString("title");
            userProductText = params.getString("description");
            userJianDongText = params.getString("hiring");

            Bitmap cellIdeaBorder = BitmapFactory.decodeResource(reactContext.getResources(), R.drawable.event_idea_border);
            // The idea border spans 27 to 72 units horizontally and 0 to 45 vertically; the
            // 43-unit cover is drawn at 20, 7.
            Rect borderCellRect = new Rect(factorize(27), 0, factorize(72),factorize(0+45));
            canvas.drawBitmap(cellIdeaBorder, null, borderCellRect, null);

            //头像
            Rect dstAvatarRect = new Rect(factorize(20), factorize(7), factorize(20+43),factorize(7+43));
            if (avatarTitleBitmap != null)
                canvas.drawBitmap(avatarTitleBitmap, null, dstAvatarRect, null);
        }
        // 合伙人背景
        else {
            avatarTitleBitmap = getBitmapFromURL(params.getString("avatar"));
            userNameText = params.getString("name")+" "+params.getString("status_role");
            userProductText = params.getString("goal");
            userJianDongText = params.getString("seeking");

            Bitmap cellUserBorder = BitmapFactory.decodeResource(reactContext.getResources(), R.drawable.event_user_border);
            // The user border spans 20 to 70 by 0 to 50; the 38-unit avatar is drawn at 26, 6.
            Rect borderCellRect = new Rect(factorize(20), 0, factorize(70),factorize(50));
            canvas.drawBitmap(cellUserBorder, null, borderCellRect, null);

            //头像
            Rect dstAvatarRect = new Rect(factorize(26), factorize(6), factorize(26+38),factorize(6+38));
            if (avatarTitleBitmap != null)
                canvas.drawBitmap(avatarTitleBitmap, null, dstAvatarRect, null);
        }

        // 标题
        drawTextOnCanvas(canvas, nameCellMarginLeft, nameCellMarginTop, cellBitmap.getWidth() - nameCellMarginLeft - factorize(20), Color.WHITE, factorize(12), 0.0f, getTruncated(userNameText, 30));

        // 介绍
        drawTextOnCanvas(canvas, nameCellMarginLeft, userProductMarginTop, userProductWidth, Color.parseColor("#6d6689"), factorize(11), 0.0f, userProductText);

        // 高亮
        if (userJianDongText.length() > 0) {
            // The highlight text must be non-null. The speaker icon sits at the column start and
            // the text 19 units to its right.
            Log.d(TAG, "highlight:" + userJianDongText);
            Bitmap jianDongBitmap = BitmapFactory.decodeResource(reactContext.getResources(), R.drawable.event_jd_speaker);
            Rect jianDongRect = new Rect(nameCellMarginLeft, userJianDongMarginTop,nameCellMarginLeft + factorize(15), userJianDongMarginTop + factorize(15));
            canvas.drawBitmap(jianDongBitmap, null, jianDongRect, null);
            drawTextOnCanvas(canvas, nameCellMarginLeft + factorize(19), userJianDongMarginTop, cellBitmap.getWidth() - nameCellMarginLeft - factorize(20) - factorize(19), Color.parseColor("#fa6221"), factorize(11), 0.0f, userJianDongText);
        }
    }

    /**
     * Predicts the event image height using the same unit values the drawing uses, so factor must
     * already be set. At factor 1 with a 70-character description, two ideas (the first hiring),
     * other ideas and one seeking user: 625 + 15 + 77 + 80 + 54 + 20 + 10 + 12 + 35 + 267 + 80 +
     * 70 = 1345.
     */
    protected int calculateShareCanvasHeight(ReadableMap params) {
        int canvasTotalHeight = factorize(625);
        String projectDescription = params.getString("description");
        // A null or missing description counts as length 0.
        int descriptionLength = projectDescription == null ? 0 : projectDescription.length();
        if (descriptionLength > 50) {
            // This growth is in unscaled pixels, with integer arithmetic from left to right: a
            // length of 90 adds 40 × 15 / 20 = 30.
            canvasTotalHeight = canvasTotalHeight + (descriptionLength - 50) * 15 / 20;
        }

        int otherCellHeight = factorize(Math.round(60/5.2f));

        if (params.hasKey("recommended_ideas")) {
            ArrayList<ReadableMap> recommendedIdea = ConvertReadableArrayToArrayList(params.getArray("recommended_ideas"));
            if (recommendedIdea != null && recommendedIdea.size() > 0) {
                int itemIdeaCellWH = factorize(77);
                int lastProjectCellHeight = canvasTotalHeight + itemIdeaCellWH;
                int itemIdeaHeight = 0;
                for (ReadableMap item : recommendedIdea) {
                    // Each idea adds 80 or 54 units, plus a 20-unit gap for every entry whose
                    // indexOf is not 0.
                    itemIdeaHeight = itemIdeaHeight + (!item.getString("hiring").equals("") ? factorize(80) : factorize(54))
                            + ((recommendedIdea.indexOf(item) != 0)? factorize(20): 0);
                    Log.d(TAG, "lastIdeaHeight:" + itemIdeaHeight);
                }
                canvasTotalHeight = lastProjectCellHeight + itemIdeaHeight;
            }
        }

        // other ideas
        if (params.hasKey("other_ideas")) {
            ArrayList<Object> other_ideas = params.getArray("other_ideas").toArrayList();
            if (other_ideas != null && other_ideas.size() > 0) {
                // One icon row adds 10 + 12 + 35 units.
                canvasTotalHeight = canvasTotalHeight + factorize(10) + otherCellHeight + factorize(35);
            }
        }

        if (params.hasKey("recommended_users")) {
            ArrayList<ReadableMap> recommendedUsers = ConvertReadableArrayToArrayList(params.getArray("recommended_users"));
            // user height
            if (recommendedUsers != null && recommendedUsers.size() > 0) {
                int lastUserCellHeight = 0;
                // The users block starts 267 units below the running height, then grows by 80 or
                // 54 units per user plus a 20-unit gap after the first.
                int userBlockTop = canvasTotalHeight + factorize(267);
                for (ReadableMap item : recommendedUsers) {
                    lastUserCellHeight = lastUserCellHeight + (!item.getString("seeking").equals("") ? factorize(80) : factorize(54))
                            + ((recommendedUsers.indexOf(item) != 0)? factorize(20): 0);
                    Log.d(TAG, "lastUserHeight:" + lastUserCellHeight);
                }

                canvasTotalHeight = userBlockTop + lastUserCellHeight;

            }
        }


        // other users
        if (params.hasKey("other_users")) {
            ArrayList<Object> other_users = params.getArray("other_users").toArrayList();
            if (other_users != null && other_users.size() > 0) {
                canvasTotalHeight = canvasTotalHeight + factorize(10) + otherCellHeight + factorize(35);
            }
        }

        // Any growth past the base height gets 70 more units, the room kept for the footer.
        if (canvasTotalHeight > factorize(625)) {
            canvasTotalHeight = canvasTotalHeight + factorize(70);
        }

        return canvasTotalHeight;
    }

    // 左对齐绘制
    protected static void drawTextOnCanvas(Canvas canvas, float left, float top, int width, int color, int textSize, float spacingAdd, String text) {

        // Wraps text within width and draws it with its top-left at (left, top). spacingAdd adds
        // pixels between lines, and the 1.1 multiplier stretches the line height. text must be
        // non-null because it is truncated first.
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        textPaint.setTextSize(textSize);
        // StaticLayout.Builder needs API 23 or later.
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(getTruncated(text, TEXT_LEN), 0, getTruncated(text, TEXT_LEN).length(), textPaint, width);
        builder.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        builder.setLineSpacing(spacingAdd, 1.1f);
        builder.setBreakStrategy(StaticLayout.BREAK_STRATEGY_SIMPLE);
        StaticLayout staticLayout = builder.build();
        // save and restore undo the translate, so later draws on the same canvas keep their own
        // coordinates.
        canvas.save();
        canvas.translate(left, top);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    // 多行居中绘制
    protected static void drawTextOnCanvasCenter(Canvas canvas, float left, float top, int width, int color, int textSize, float spacingAdd, String text) {
        // Same as drawTextOnCanvas except that each wrapped line is centred within width.
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        textPaint.setTextSize(textSize);
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(getTruncated(text, TEXT_LEN), 0, getTruncated(text, TEXT_LEN).length(), textPaint, width);
        builder.setAlignment(Layout.Alignment.ALIGN_CENTER);
        builder.setLineSpacing(spacingAdd, 1.1f);
        builder.setBreakStrategy(StaticLayout.BREAK_STRATEGY_SIMPLE);
        StaticLayout staticLayout = builder.build();
        canvas.save();
        canvas.translate(left, top);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Blocking download, so it must be called off the main thread. Returns null when opening or
     * reading the connection throws IOException, or the body is no image; callers draw nothing
     * then.
     */
    protected static Bitmap getBitmapFromURL(String src) {
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so it also
            // yields null.
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();      //这里使用了输入流
            // decodeStream gives null for a body that is no image.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            if (myBitmap != null) {
                Log.d(TAG, "bitmap width: " + myBitmap.getWidth());
                Log.d(TAG, "bitmap height: " + myBitmap.getHeight());
            }
            return myBitmap;
        } catch (IOException e) {
            Log.d(TAG, "download " + src + " failed w/ error:" + e.getMessage());
            return null;
        }
    }

    protected static String saveBitmapToFile(Bitmap bmp) {
        // Writes to a fixed file name at the root of external storage, so each drawing overwrites
        // the previous image.
        File externalStorage = Environment.getExternalStorageDirectory();
        File imageFile = new File(externalStorage, "invitation_share_img.png");

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            // PNG is lossless and ignores the quality argument of 90.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            return "file://"+imageFile.getAbsolutePath();
        }catch (Exception ex) {
            Log.d(TAG, "save to bitmap failed w/ error:"+ex.getMessage());
            return null;
        }
    }

    protected static ArrayList<ReadableMap> ConvertReadableArrayToArrayList(ReadableArray readableArray) {
        // readableArray must be non-null. Each element is read with getMap, in order.
        ArrayList<ReadableMap> maps = new ArrayList<ReadableMap>();
        for (int i = 0; i < readableArray.size(); i++) {
            ReadableMap map = readableArray.getMap(i);
            maps.add(map);
        }
        return maps;
    }

    protected static String getTruncated(String rawString, int len) {
        // rawString must be non-null. With len 30, a 35-character string becomes its first 27
        // characters plus "...", 30 in total.
        if (rawString.length() > len) {
            return rawString.substring(0, len-3)+"...";
        }else return rawString;
    }

    private void checkPermission() {
        // Each storage permission is requested separately, with request codes 995 and 996.
        // requestPermissions is asynchronous and returns before the user answers.
        if (ContextCompat.checkSelfPermission(getCurrentActivity(),Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getCurrentActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 995);
        }
        if (ContextCompat.checkSelfPermission(getCurrentActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getCurrentActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 996);
        }
    }

    @ReactMethod
    public void rateAlbevex() {
    }

    @ReactMethod
    public void downloadNewApp(String url) {
        Log.d(TAG, "downloadNewApp");
        AppUpgradeActivity.startDownloadApk(reactContext, url);
    }

    @ReactMethod
    public void pushToVideoPlayerController(String url) {
        Log.d(TAG, "playVideo");
        VideoPlayerActivity.startPlaying(reactContext, url);
    }

    /**
     * Calls back at once on the calling thread with false and the uri exactly as given; the id is
     * not read.
     */
    @ReactMethod
    public void compressVideo(String uri, int id, Callback cb) {
        // 压缩不成功的时候，返回的第一个参数为 false
        cb.invoke(false, uri);
    }
}
