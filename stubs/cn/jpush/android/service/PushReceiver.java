/*
 * Stand-in for the JPush client's broadcast receiver: the app's receiver extends it and handles
 * the JPushInterface actions itself.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
