package com.albevex.app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;

/**
 * Helpers shared by the screens: toasts, the one progress dialog, the server's error text, the
 * app font, QR codes and the labels of the filter codes.
 */
public class Utils {
    /** The app's typeface: the platform's sans serif. */
    public static final Typeface FONT = Typeface.SANS_SERIF;
    private static final int QR_SIZE = 400;
    private static ProgressDialog sProgressDialog;

    public static void makeToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only one dialog shows at a time: a new one replaces the one already showing.
     */
    public static void showProgressDialog(Context context, String message) {
        hideProgressDialog();
        sProgressDialog = ProgressDialog.show(context, null, message, true, true);
    }

    public static void hideProgressDialog() {
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            sProgressDialog.dismiss();
        }
        sProgressDialog = null;
    }

    /**
     * Shows the text of the server's error answer, {"error": "..."}. An empty or other answer
     * shows that the network failed.
     */
    public static void parserErrorInfo(Context context, String response) {
        String text = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                text = new JSONObject(response).optString("error", null);
            } catch (Exception e) {
                text = null;
            }
        }
        makeToast(context, TextUtils.isEmpty(text) ? context.getString(R.string.network_error) : text);
    }

    /**
     * Sets the typeface on every TextView under root, bold when bold is true.
     */
    public static void setAppFont(ViewGroup root, Typeface font, boolean bold) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(font, bold ? Typeface.BOLD : Typeface.NORMAL);
            } else if (child instanceof ViewGroup) {
                setAppFont((ViewGroup) child, font, bold);
            }
        }
    }

    /**
     * A black on white QR code of the text.
     */
    public static Bitmap Create2DCode(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** The label of a status code, the index in status_filter. */
    public static String getStatusString(int status) {
        return filterLabel(R.array.status_filter, status);
    }

    /** The label of a role code: the index in role_filter, but 100 is the founder, 10 the investor. */
    public static String getRoleString(int role) {
        int index = role == 100 ? 6 : role == 10 ? 7 : role;
        return filterLabel(R.array.role_filter, index);
    }

    /** The label of a phase, indexed from 0 in project_phase. */
    public static String getPhaseString(int phase) {
        return filterLabel(R.array.project_phase, phase);
    }

    private static String filterLabel(int arrayId, int index) {
        String[] labels = AlbevexContext.getInstance().getResources().getStringArray(arrayId);
        return index >= 0 && index < labels.length ? labels[index] : "";
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
