/*
 * Exposes a React Native module, registered to JavaScript as AdManager, that sets up the TTAdSdk
 * ad SDK with mediation and then loads and at once shows banner, full-screen video and rewarded
 * video ads. Each load method gets the current Activity, builds an AdSlot and passes it to an
 * ad-native loader. The load or cache callback stores the ad in a field and calls a private show
 * method, which attaches listeners and displays it. Outcomes reach JavaScript through
 * sendEventToReact as onAdRender, onAdClick, onAdFailToLoad or onAdReward events with a string
 * message. The load methods rely on the SDK set up by setupBUAdSDK.
 */
package com.albevex.app.easebridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance per React context. Each ad field holds the latest ad of its kind, is replaced on
 * each new load, and is read by the show methods and by teardown.
 */
public class EaseAdModule extends ReactContextBaseJavaModule {
    /**
     * Shared log tag for every Log call here, including messages forwarded from JavaScript through
     * log.
     */
    private static final String TAG = "YC";
    /**
     * Kept so sendEventToReact can reach the JavaScript event emitter.
     */
    private final ReactApplicationContext reactContext;
    /**
     * Latest banner. It is replaced on each successful banner load, used by the dislike callback
     * and destroyed in onCatalystInstanceDestroy.
     */
    private TTNativeExpressAd mBannerAd;
    /**
     * Created on the first banner show and added to that activity's content view. Later banners
     * reuse it, so a new banner replaces the old one instead of stacking.
     */
    private FrameLayout mBannerContainer;
    /**
     * Set only when the full-screen video has been cached, not when it first loads.
     */
    private TTFullScreenVideoAd mInterstitialAd;

    public EaseAdModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript reaches these methods under this name, as NativeModules.AdManager, so it must
        // match the JS side.
        return "AdManager";
    }

    /**
     * Does nothing when TTAdSdk.isSdkReady() already returns true, so only calls made before the
     * SDK is ready run init and start. The debug flag passed to buildConfig is fixed to true.
     */
    @ReactMethod
    public void setupBUAdSDK(String appId, String appName, String userId,
                             String buserValueGroup, int age, int gender, String channel,String subChannel, String extra) {
        // The SDK is given the application context, which outlives any single activity.
        Context context = getReactApplicationContext().getApplicationContext();
        Log.i(TAG, "setupBUAdSDK called!");
        if (!TTAdSdk.isSdkReady()) {
            // The outcome of start arrives asynchronously in the callback. That callback only logs
            // and sends no event, so JavaScript cannot tell from this call whether setup
            // succeeded.
            TTAdSdk.init(context, buildConfig(context, appId, appName, true,
                    userId, buserValueGroup, age, gender, channel, subChannel));
            // 检测穿山甲SDK状态
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    Log.i(TAG, "BUAdSDK Initialization success with isSdkReady: " + TTAdSdk.isSdkReady());
                }

                @Override
                public void fail(int code, String msg) {
                    Log.e(TAG, "fail:  code = " + code + " msg = " + msg);
                }
            });
        }
    }

    /**
     * Builds the SDK config with mediation and multi-process support enabled. The caller's id,
     * value group, age, gender, channel and sub-channel are attached as segment user info through
     * MediationConfig.
     */
    private TTAdConfig buildConfig(Context context, String appId, String appName,
                                   boolean debug, String userId, String buserValueGroup, int age, int gender, String channel, String subChannel) {

        // 初始化媒体的用户信息
        MediationConfigUserInfoForSegment userInfoForSegment = new MediationConfigUserInfoForSegment();
        userInfoForSegment.setUserId(userId);
        userInfoForSegment.setUserValueGroup(buserValueGroup);

        userInfoForSegment.setAge(age);
        // Gender arrives from JS as an int, but the segment info takes a string, so 1 becomes "1".
        userInfoForSegment.setGender(String.valueOf(gender));
        userInfoForSegment.setChannel(channel);
        userInfoForSegment.setSubChannel(subChannel);
        // These custom infos are fixed key/value pairs and do not depend on the method's
        // arguments.
        Map<String, String> customInfos= new HashMap<String, String>();
        customInfos.put("customKey1","customValue1");
        customInfos.put("customKey2","customValue2");
        userInfoForSegment.setCustomInfos(customInfos);
        return new TTAdConfig.Builder()
                .appId(appId)
                .appName(appName)
                .debug(debug)
                .useMediation(true)
                .customController(getTTCustomController())
                .setMediationConfig(new MediationConfig.Builder()
                        .setMediationConfigUserInfoForSegment(userInfoForSegment)
                        .build())
                .supportMultiProcess(true)
                .build();
    }

    /**
     * Every override defers to the TTCustomController default, so identifier access and permission
     * policy stay at the SDK's defaults. Each override is the place to change one answer, for
     * example returning false from isCanUseAndroidId.
     */
    private TTCustomController getTTCustomController() {
        return new TTCustomController() {

            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }

            @Override
            public String getMacAddress() {
                return super.getMacAddress();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return super.isCanUseWriteExternal();
            }

            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }

            @Override
            public boolean isCanUseAndroidId() {
                return super.isCanUseAndroidId();
            }

            @Override
            public String getAndroidId() {
                return super.getAndroidId();
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                // Both privacy answers also defer to the MediationPrivacyConfig defaults.
                return new MediationPrivacyConfig() {
                    // 告知SDK是否被允许申请个性化权限
                    @Override
                    public boolean isLimitPersonalAds() {
                        return super.isLimitPersonalAds();
                    }

                    // 是否允许程序化广告推荐
                    @Override
                    public boolean isProgrammaticRecommend() {
                        return super.isProgrammaticRecommend();
                    }

                };

            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return super.isCanUsePermissionRecordAudio();
            }
        };
    }

    /**
     * Loads a banner and shows it as soon as it arrives, so there is no separate show call. width
     * and height become the slot's accepted image size. With no current activity it returns with
     * only a log, and no event reaches JavaScript.
     */
    @ReactMethod
    public void loadAndShowBannerAd(String codeId, int width, int height) {


        Activity activity = getCurrentActivity();
        if (activity == null) {
            Log.e(TAG, "Current activity is null, cannot load banner ad");
            return;
        }


        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(width, height)
                .build();

        // A new ad-native is created from the current activity on each call. The listener captures
        // that activity, which later hosts the banner container and the dislike dialog.
        TTAdSdk.getAdManager().createAdNative(activity).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "Failed to load banner ad: " + msg);
                sendEventToReact("onAdFailToLoad", "Banner Ad failed to load: " + msg);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {

                // A null or empty list is also reported as onAdFailToLoad, so JS gets the same
                // event name for a load error and an empty result.
                if (ads == null || ads.isEmpty()) {
                    Log.d(TAG, "Banner ad load succeeded but no ads returned");
                    sendEventToReact("onAdFailToLoad", "Banner Ad load succeeded but no ads returned");
                    return;
                }
                // Only the first returned ad is used, and it replaces whatever mBannerAd held.
                mBannerAd = ads.get(0);
                showBannerAd(activity);
                Log.d(TAG, "Banner ad loaded successfully");
                // onAdRender is sent here once the view is attached, and the listener's onAdShow
                // sends it again, so JS can receive two onAdRender events for one banner.
                sendEventToReact("onAdRender", "Banner Ad rendered successfully");
            }
        });

    }

    /**
     * Attaches interaction and dislike listeners to mBannerAd, makes sure the container exists,
     * then swaps the ad's view in. With no banner held it only logs.
     */
    private void showBannerAd(Activity activity) {

        if (mBannerAd != null) {
            mBannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    Log.d(TAG, "Banner ad clicked");
                    sendEventToReact("onAdClick", "Banner Ad clicked");
                }

                @Override
                public void onAdShow(View view, int type) {
                    Log.d(TAG, "Banner ad shown");
                    sendEventToReact("onAdRender", "Banner Ad shown");
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    // A render failure uses the same event name as a load failure, so JS can tell
                    // them apart only by the message text.
                    Log.e(TAG, "Banner ad render failed: " + msg);
                    sendEventToReact("onAdFailToLoad", "Banner Ad render failed: " + msg);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    // Render success only logs. JS learns that the banner is on screen from
                    // onAdShow.
                    Log.d(TAG, "Banner ad render succeeded");
                }
            });

            mBannerAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    // Only a dismissal by the user is reported as a dislike.
                    mBannerAd.uploadDislikeEvent("mediation_dislike_event");
                    // Clearing the container hides the banner but leaves the container in the
                    // layout for the next load.
                    if (mBannerContainer != null) {
                        mBannerContainer.removeAllViews();
                    }
                    Log.d(TAG, "banner closed");
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onShow() {
                }
            });

            // The container is added once, centered in the activity's content view at wrap-content
            // size.
            if (mBannerContainer == null) {
                mBannerContainer = new FrameLayout(activity);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                // 设置布局的居中方向
                params.gravity = Gravity.CENTER;
                activity.addContentView(mBannerContainer, params);
            }

            // 获取视图并添加到布局中
            View expressAdView = mBannerAd.getExpressAdView();
            // removeAllViews before addView makes the new banner replace the previous one rather
            // than sit beside it.
            if (expressAdView != null && mBannerContainer != null) {
                mBannerContainer.removeAllViews();
                mBannerContainer.addView(expressAdView);
            }
        } else {
            // Reached only when no banner is held; it just logs.
            Log.d(TAG, "请先加载广告或等待广告加载完毕后再展示广告");
        }
    }

    /**
     * Loads a vertical full-screen video and shows it once it is cached. Without a current
     * activity it returns after logging, with no event to JS.
     */
    @ReactMethod
    public void loadAndShowFullScreenVideoAd(String codeId) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Log.e(TAG, "Current activity is null, cannot load interstitial ad");
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setOrientation(TTAdConstant.VERTICAL) //期望视频的播放方向
                .build();
        // Of the two onFullScreenVideoCached overloads, only the one that receives the ad stores
        // and shows it. The no-argument overload and the load callback only log.
        TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "Failed to load interstitial ad: " + msg);
                sendEventToReact("onAdFailToLoad", "Interstitial Ad failed to load: " + msg);
            }
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Log.d(TAG, "Interstitial ad loaded successfully");
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.d(TAG, "Interstitial ad cached on Deprecated");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                Log.d(TAG, "Interstitial onFullScreenVideoCached");
                // The field must be set before the show call, because showFullScreenVideoAd reads
                // mInterstitialAd rather than taking a parameter.
                mInterstitialAd = ad;
                showFullScreenVideoAd();
            }
        });
    }

    /**
     * Attaches listeners that forward show and click to JS as onAdRender and onAdClick, then shows
     * the ad. Close, completion and skip only log, so JS receives no close event.
     */
    private void showFullScreenVideoAd() {
        if (mInterstitialAd == null) {
            Log.d(TAG, "Please load the interstitial ad first");
            return;
        }else{
            mInterstitialAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                @Override
                public void onAdShow() {
                    Log.d(TAG, "Interstitial ad shown");
                    sendEventToReact("onAdRender", "Interstitial Ad shown");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d(TAG, "Interstitial ad clicked");
                    sendEventToReact("onAdClick", "Interstitial Ad clicked");
                }

                @Override
                public void onAdClose() {
                    Log.d(TAG, "Interstitial ad closed");
                }

                @Override
                public void onVideoComplete() {
                    Log.d(TAG, "Interstitial ad video complete");
                }

                @Override
                public void onSkippedVideo() {
                    Log.d(TAG, "Interstitial ad video skipped");
                }
            });
            // The activity is looked up again at show time, so it can differ from the one used to
            // load. With none current, the show is skipped, as for the rewarded ad.
            Activity activity = getCurrentActivity();
            if (activity != null) {
                mInterstitialAd.showFullScreenVideoAd(activity);
            }
        }
    }

    /**
     * Latest cached rewarded ad. The cache callback sets it and showRewardedVideoAd reads it.
     */
    private TTRewardVideoAd mTTRewardVideoAd;

    /**
     * albevexId becomes the slot's user id, and rewardName and rewardAmount go into the mediation
     * slot. As with the other loaders, the ad is shown automatically once cached.
     */
    @ReactMethod
    public void loadAndShowRewardedVideoAd(String codeId,String albevexId,String rewardName, int rewardAmount) {
        Log.d(TAG, "load Reward Ad with name:" + rewardName + " and amount:" + rewardAmount);

        Activity activity = getCurrentActivity();
        if (activity == null) {
            Log.e(TAG, "Current activity is null, cannot load reward ad");
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setUserID(albevexId)                     //用户id
                .setCodeId(codeId) //广告位id
                .setOrientation(TTAdConstant.VERTICAL)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setRewardName(rewardName) //奖励的名称
                        .setRewardAmount(rewardAmount)  //奖励的数量
                        .setExtraObject("pangle", "pangleRewardCustomData") //扩展透传参数
                        .setExtraObject("gdt", "gdtRewardCustomData") //扩展透传参数
                        .setExtraObject("ks", "ksRewardCustomData") //扩展透传参数
                        .build())
                .build();

        TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                // The raw SDK message is sent here, without the descriptive prefix that the banner
                // and full-screen loaders add.
                Log.d(TAG, "Reward ad failed to load: " + msg);
                sendEventToReact("onAdFailToLoad", msg);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.d(TAG, "Reward ad loaded successfully.");
            }

            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "Reward ad cached (Deprecated method).");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                Log.d(TAG, "Reward ad cached (alternative method).");
                // The field is set first because showRewardedVideoAd reads it instead of taking
                // the ad as an argument.
                mTTRewardVideoAd = ad;
                showRewardedVideoAd();
            }

        });
    }

    /**
     * Attaches listeners that forward show, click and reward verification to JS, then shows the ad
     * on the activity current at that moment. Close, completion, video error and skip only log.
     */
    private void showRewardedVideoAd() {
        if (mTTRewardVideoAd == null) {
            Log.d(TAG, "Please load an ad before attempting to show it.");
            return;
        }
        mTTRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.d(TAG, "Reward ad displayed.");
                sendEventToReact("onAdRender", "Reward ad displayed.");
            }

            @Override
            public void onAdVideoBarClick() {
                Log.d(TAG, "Reward ad clicked.");
                sendEventToReact("onAdClick", "Reward ad clicked.");
            }

            @Override
            public void onAdClose() {
                Log.d(TAG, "Reward ad closed.");
            }

            @Override
            public void onVideoComplete() {
                Log.d(TAG, "Reward ad video completed.");
            }


            @Override
            public void onVideoError() {
                Log.d(TAG, "Reward ad video error.");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                Log.d(TAG, "Reward ad verification on Deprecated method: " + rewardVerify);
                sendEventToReact("onAdReward", "Reward verified: " + rewardVerify);
            }

            // Reads name, amount and proposed percentage from extraInfo by fixed keys, and for an
            // invalid reward it also reads the error code and message. Bundle.getInt and getFloat
            // return 0 when a key is absent.
            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                String logString = "Callback --> rewardVideoAd has onRewardArrived "
                        + "\n奖励是否有效：" + isRewardValid
                        + "\n奖励类型：" + rewardType
                        + "\n奖励名称：" + extraInfo.getString("reward_extra_key_reward_name")
                        + "\n奖励数量：" + extraInfo.getInt("reward_extra_key_reward_amount")
                        + "\n建议奖励百分比：" + extraInfo.getFloat("reward_extra_key_reward_propose");
                Log.d(TAG, logString);
                if (!isRewardValid) {
                    String reason = "发送奖励失败 code：" + extraInfo.getInt("reward_extra_key_error_code") + "\n" + " 失败原因：" + extraInfo.getString("reward_extra_key_error_msg");
                    Log.e(TAG, reason);
                }
            }

            @Override
            public void onSkippedVideo() {
                Log.d(TAG, "Reward ad video skipped.");
            }
        });
        // The activity is looked up again at show time. With none current, the ad stays stored but
        // is not shown.
        Activity activity = getCurrentActivity();
        if(activity != null){
            mTTRewardVideoAd.showRewardVideoAd(activity);
        }
    }

    /**
     * Emits through RCTDeviceEventEmitter, so JS subscribes by event name. The payload is a plain
     * string.
     */
    private void sendEventToReact(String eventName, String message) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, message);
    }

    /**
     * Lets JavaScript write to the native log under the same tag.
     */
    @ReactMethod
    public void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * The banner is destroyed through the SDK, while the two video ads are only cleared from their
     * fields.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        // 当Catalyst实例被销毁时清理资源
        super.onCatalystInstanceDestroy();
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
        }
        if (mTTRewardVideoAd != null) {
            mTTRewardVideoAd = null;
        }
    }
}
