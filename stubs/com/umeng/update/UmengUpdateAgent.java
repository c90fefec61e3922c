/*
 * Stand-in for the Umeng update service (not served by any registry here): there is no update
 * server, so it never offers an update.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    public static void setUpdateCheckConfig(boolean check) {
    }

    /** Asks for an update; none is ever found. */
    public static void update(Context context) {
    }
}
