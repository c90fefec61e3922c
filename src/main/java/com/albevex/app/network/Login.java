/*
 * Turns a login JSON reply into app state and sets up push messaging. updateContent stores the
 * parsed profile globally. Only when the reply holds a token and a non-zero user id does it also
 * save the account and mark it as the default login. startJPush starts or resumes push, installs a
 * custom notification layout and tags this device with an alias.
 */
package com.albevex.app.network;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.bean.AccountBean;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.bean.ProfileBean;
import com.albevex.app.db.AccountDBTask;
import com.albevex.app.util.StorageHelper;
import com.google.gson.Gson;

public class Login {
    /**
     * Returns true only when an account was saved. The profile goes into GlobalProfile whenever
     * parsing yields an object, even if the token or id check below then fails.
     */
    public static boolean updateContent(String json) {
        boolean isSuccess = false;
        Log.v("Json", "Login:" + json);
        ProfileBean profileBean = new Gson().fromJson(json, ProfileBean.class);
        if (profileBean != null) {
            Log.v("Json", "Profile不为空");
            GlobalProfile.getInstance().setProfile(profileBean);

            AccountBean account = new AccountBean();
            // All three conditions must hold. For example, token "abc" with id 0 stores the
            // profile but returns false and saves no account.
            if (!TextUtils.isEmpty(profileBean.getToken())
                    && profileBean.getUser().getServer_id() != null
                    && profileBean.getUser().getServer_id() != 0) {
                //Login Success
                StorageHelper.setDefaultLogin(AlbevexContext.getInstance(), profileBean.getUser().getServer_id());
                account.setPhoneNumber(profileBean.getLogin());
                account.setUid(profileBean.getUser().getServer_id());
                account.setAccess_token(profileBean.getToken());
                AccountDBTask.addOrUpdateAccount(account);
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    public static void startJPush(String alias, Activity context) {
        // If push was stopped it is resumed; otherwise init runs.
        if (JPushInterface.isPushStopped(context)) {
            JPushInterface.resumePush(context);
        } else {
            JPushInterface.init(context);
        }

        CustomPushNotificationBuilder cBuilder = new
                CustomPushNotificationBuilder(
                context,
                R.layout.customer_notitfication_layout,
                R.id.icon,
                R.id.title,
                R.id.text);
        cBuilder.layoutIconDrawable = R.drawable.ic_launcher;
        cBuilder.developerArg0 = "developerArg2";
        // Registers the custom layout under builder id 2, which is the id a notification must name
        // to use this layout.
        JPushInterface.setPushNotificationBuilder(2, cBuilder);

        // The callback is null, so the outcome of setting the alias is not reported here.
        JPushInterface.setAlias(context, alias, null);
    }
}
