package com.albevex.app.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.SoftReference;

/**
 * Toast 工具类
 */
public final class TToast {

  /**
   * Softly held, so the cached Toast can be reclaimed at any time and getToast may then return
   * null.
   */
  private static SoftReference<Toast> sToast;

  /**
   * 显示Toast消息
   *
   * @param context 上下文对象
   * @param message 显示的消息内容
   */
  public static void show(Context context, String message) {
    show(context, message, Toast.LENGTH_SHORT);
  }

  /**
   * 显示Toast消息
   *
   * @param context  上下文对象
   * @param message  显示的消息内容
   * @param duration 显示的持续时间
   */
  public static void show(Context context, String message, int duration) {
    Toast toast = getToast(context);
    if (null != toast) {
      toast.setDuration(duration);
      // String.valueOf turns a null message into the text "null".
      toast.setText(String.valueOf(message));
      toast.show();
    } else {
      // 没有可用的 Toast 时，把消息打印出来
      Log.i("TToast", "toast msg: " + message);
    }
  }

  /**
   * 获取Toast对象
   * @param context 上下文对象
   * @return Toast对象
   */
  private static Toast getToast(Context context) {
    // A null context can only reuse the last Toast made. If none exists or it was reclaimed, the
    // message is logged instead.
    if (null == context) {
      // context 为空时返回缓存的 Toast
      return null != sToast ? sToast.get() : null;
    }
    // Uses the application context, so the cached Toast holds no Activity.
    sToast = new SoftReference<>(Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT));
    return sToast.get();
  }

  /**
   * 清除缓存的 Toast
   */
  public static void reset() {
    sToast = null;
  }
}
