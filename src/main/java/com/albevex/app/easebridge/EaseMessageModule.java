/*
 * Exposes a React Native module, registered under the name "FTEMModule", that sets up push
 * notifications and reads and writes a local chat database for the JavaScript side. The
 * constructor starts push only when the "allowInitUM" key exists in the "Umeng" preferences;
 * otherwise it turns off the Xiaomi network receiver until initPush turns it back on. A
 * notification payload travels two ways: saveIntentUmengExtra stores it in preferences and
 * loginPushService later emits it as "openNotification", while checkForJPushRelay emits it
 * straight from an intent. Chat methods load and save FTChatMessage and FTChatConversation records
 * through the FTChatDBManager singleton and turn them into bridge maps with EaseMessageParser
 * before passing them to callbacks or a promise. The static reactContext and shared fields join
 * the instance to the static helpers, so checkForJPushRelay needs a constructed module first.
 */
package com.albevex.app.easebridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.albevex.app.ftchat.FTChatConversation;
import com.albevex.app.ftchat.FTChatDBManager;
import com.albevex.app.ftchat.FTChatMessage;
import com.albevex.app.ftchat.FTChatMessageStatus;
import com.albevex.app.hwpush.HwPushClient;
import com.albevex.app.service.FileDownloadService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EaseMessageModule extends ReactContextBaseJavaModule {
    /**
     * Value returned by getName, which becomes the key under which JavaScript looks up this native
     * module.
     */
    public final String REACT_CLASS = "FTEMModule";
    /**
     * Static so the static intent helpers can emit events to JavaScript; each constructor call
     * overwrites it, so the most recently built module's context is the one used.
     */
    private static ReactApplicationContext reactContext;
    /**
     * Handle on the "Umeng" preferences, assigned in loginPushService and saveIntentUmengExtra;
     * checkForJPushRelay reads it without assigning it, so it relies on one of those having run.
     */
    private static SharedPreferences shared;
    private static final String TAG = "YC";
    /**
     * MiPush credentials passed to MiPushClient.registerPush, but only on devices whose
     * manufacturer is Xiaomi.
     */
    public static final String MiPush_APP_KEY = "YOUR_MIPUSH_APP_KEY";
    public static final String MiPush_APP_ID = "YOUR_MIPUSH_APP_ID";

    /**
     * Together with pushInited, this makes initPush run its setup at most once per module
     * instance.
     */
    private PushAgent mPushAgent = null;
    private boolean pushInited = false;

    public EaseMessageModule(ReactApplicationContext reactContext) {
        super(reactContext);
        EaseMessageModule.reactContext = reactContext;
        // Only the presence of the "allowInitUM" key is checked, not its value, so any stored
        // value turns push on at startup.
        SharedPreferences umengPrefs = reactContext.getSharedPreferences("Umeng", Context.MODE_PRIVATE);
        if (umengPrefs.contains("allowInitUM")) {
            initPush(reactContext);
        } else {
            Log.d(TAG, "Push: allowInitUM not set!!!");
            Log.d(TAG, "Disable NetworkStatusReceiver!");
            // Component enabled state set through PackageManager persists across restarts;
            // DONT_KILL_APP keeps the running process alive while the change is applied. The
            // receiver stays disabled until initPush enables it.
            reactContext.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(reactContext, "com.xiaomi.push.service.receivers.NetworkStatusReceiver"),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Synchronized and guarded by pushInited, so repeated calls (constructor and each
     * loginPushService) do the setup once; the agent comes from the static reactContext while the
     * receiver toggle uses the passed context.
     */
    public synchronized void initPush(Context context) {
        if (pushInited && mPushAgent != null) {
            return;
        }
        Log.d(TAG, "initPush");
        mPushAgent = PushAgent.getInstance(reactContext);
        mPushAgent.setPackageListenerEnable(false);
        mPushAgent.onAppStart();

        Log.d(TAG, "Enable NetworkStatusReceiver!");
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, "com.xiaomi.push.service.receivers.NetworkStatusReceiver"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // Set last, so if PushAgent setup throws, the flag stays false and the next call tries
        // again.
        pushInited = true;
    }

    @ReactMethod
    public void loginPushService(String userID, final Callback successCallback) {
        Log.d(TAG, "Push Service Login...");
        initPush(reactContext);
        if (mPushAgent == null) {
            Log.e(TAG, "loginPushService: mPushAgent still null after initPush");
            // Even on failure the caller still receives the device string with a null token, so
            // JavaScript gets the same callback shape on every path.
            successCallback.invoke(Build.MANUFACTURER + "," + Build.MODEL, null);
            return;
        }
        final String deviceInfo = Build.MANUFACTURER + "," + Build.MODEL;
        // The alias result is only logged; this call does not wait for it, so successCallback may
        // fire before the alias is confirmed.
        mPushAgent.setAlias(userID, "NumberAlias", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Log.d(TAG, "alias set:" + message);
            }
        });
        WritableMap event = Arguments.createMap();
        // Replays a payload that saveIntentUmengExtra stored when the app was opened from a
        // notification, then removes it so a later login does not emit the same event twice.
        shared = reactContext.getSharedPreferences("Umeng", Context.MODE_PRIVATE);
        String umengExtra = shared.getString("extra", null);
        Log.d(TAG, "find intent extra in shared pref:" + umengExtra);
        if (umengExtra != null) {
            event.putString("extras", umengExtra);
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("openNotification", event);
            shared.edit().remove("extra").commit();
        }

        // The manufacturer is lower-cased before comparison, so "Xiaomi" and "XIAOMI" both take
        // this branch.
        if (Build.MANUFACTURER.toLowerCase().equals("xiaomi")) {
            MiPushClient.registerPush(reactContext, MiPush_APP_ID, MiPush_APP_KEY);
            MiPushClient.setAlias(reactContext, userID, null);
            MiPushClient.clearNotification(reactContext);
            successCallback.invoke(deviceInfo, null);
            return;
        } else if (Build.MANUFACTURER.toLowerCase().equals("huawei")) {
            // The Huawei token is fetched on a new thread, so successCallback is invoked from that
            // thread rather than the bridge call thread.
            new Thread() {
                @Override
                public void run() {
                    final String token = HwPushClient.getToken(reactContext);
                    successCallback.invoke(deviceInfo, token);
                }
            }.start();
        } else {
            successCallback.invoke(deviceInfo, null);
        }
    }

    /**
     * Looks for the payload in this order: a string extra named "extra", then the "extra" entry of
     * a MiPushMessage under "key_message", then the intent's URI query parameters. The URI
     * fallback is reached only when the intent carries an extras bundle.
     */
    public static void checkForJPushRelay(Intent intent) {
        Log.d(TAG, "checkForJPushRelay");
        Bundle bundle = intent.getExtras();
        Uri uriData = intent.getData();
        String deeplinkObj = null;
        if (bundle != null) {
            deeplinkObj = bundle.getString("extra");
            MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
            if (deeplinkObj == null) {
                if (message != null && message.getExtra().get("extra") != null) {
                    deeplinkObj = message.getExtra().get("extra").toString();
                } else if (uriData != null) {
                    try {
                        // Query parameters are copied into a flat JSON object of strings, e.g. a
                        // URI ending "?type=chat&id=7" yields {"type":"chat","id":"7"}.
                        JSONObject json = new JSONObject();
                        for (String key : uriData.getQueryParameterNames()) {
                            json.put(key, uriData.getQueryParameter(key));
                        }
                        deeplinkObj = json.toString();
                    } catch (JSONException e) {
                    }
                }
            }
        }
        Log.d(TAG, "find extra in intent:" + deeplinkObj);

        if (deeplinkObj != null) {
            WritableMap event = Arguments.createMap();
            event.putString("extras", deeplinkObj);

            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("openNotification", event);
            // Clearing the stored copy stops loginPushService from emitting the same payload a
            // second time.
            shared.edit().remove("extra").commit();
        }
    }

    /**
     * Picks the payload from one of three sources, in priority order: a Umeng "body" JSON parsed
     * into a UMessage and read from its extra map under "extra", then a MiPushMessage's "extra"
     * entry, then a plain "extra" string extra. Only the first source present is tried, so a body
     * with no "extra" entry yields null even if the other sources carry one.
     */
    public static void saveIntentUmengExtra(Context context, Intent intent) {
        try {
            String msgPayload = intent.getStringExtra("body");
            MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
            String msgObj = null;
            if (msgPayload != null) {
                JSONObject jsonObject = new JSONObject(msgPayload);
                UMessage uMessage = new UMessage(jsonObject);
                if (uMessage.extra != null && uMessage.extra.get("extra") != null) {
                    msgObj = uMessage.extra.get("extra").toString();
                }
            } else if (message != null && message.getExtra().get("extra") != null) {
                msgObj = message.getExtra().get("extra").toString();
            } else {
                msgObj = intent.getStringExtra("extra");
            }
            //need to save extra to shared preference
            shared = context.getSharedPreferences("Umeng", Context.MODE_PRIVATE);
            // A found payload replaces the stored one; when none is found, any older stored
            // payload is removed so loginPushService cannot replay a stale notification.
            if (msgObj != null) {
                Log.i(TAG, "save intent extra to shared pref:" + msgObj);
                shared.edit().putString("extra", msgObj).commit();
            } else {
                String umengExtra = shared.getString("extra", null);
                if (umengExtra != null) {
                    Log.i(TAG, "remove intent extra in shared pref:" + umengExtra);
                    shared.edit().remove("extra").commit();
                }
            }
        } catch (JSONException e) {
        }
    }

    @ReactMethod
    public void getUnreadMessageCount(String userId, Callback cb) {
        Log.d(TAG, "getUnreadMessageCount");
        List<FTChatConversation> conversations = FTChatDBManager.getInstance(reactContext).fetchAllConversations(userId);
        int unreadCount = 0;
        for (FTChatConversation conversation : conversations) {
            if (!conversation.getContactId().equals("aihehuokefu")) {
                unreadCount += conversation.getUnreadMessages();
            }
        }
        cb.invoke(String.valueOf(unreadCount));
    }

    @ReactMethod
    public void getAllConversations(String userId,Callback cb) {
        Log.d(TAG, "getAllConversations, not EM conversations, but ftchat conversations");
        List<FTChatConversation> conversations = FTChatDBManager.getInstance(reactContext).fetchAllConversations(userId);
        Log.d(TAG, "conversations length: " + String.valueOf(conversations.size()));
        // 排除 aihehuokefu 的会话
        List<FTChatConversation> filteredConversations = new ArrayList<>();
        for (FTChatConversation conversation : conversations) {
            if (!conversation.getContactId().equals("aihehuokefu")) {
                filteredConversations.add(conversation);
            }
        }
        Log.d(TAG, "filtered conversations length: " + String.valueOf(filteredConversations.size()));
        
        // The callback is invoked from this new thread once every conversation has been parsed,
        // with the array in the order the database returned.
        new Thread(() -> {
            WritableArray conversationArray = Arguments.createArray();
            for (FTChatConversation conversation : filteredConversations) {
                Log.d(TAG, "conversation: " + conversation.getContactId());
                WritableMap conversationMap = EaseMessageParser.getInstance(reactContext)
                        .parseConversation(conversation);
                conversationArray.pushMap(conversationMap);
            }
            Log.d(TAG, "conversationArray: " + String.valueOf(conversationArray.size()));
            cb.invoke(conversationArray);
        }).start();
    }

    @ReactMethod
    public void getMessagesWithParams(ReadableMap params,Callback callback) {
        // Paging cursor: "0" is used when the value is null, and Integer.parseInt requires the
        // value to be numeric.
        String startMessageId = params.getString("startMessageId");// 用来获取更多消息
        if (startMessageId == null) {
            startMessageId = "0";
        }
        String contactId = params.hasKey("contactId") ? params.getString("contactId") : null;
        String userId = params.hasKey("userId") ? params.getString("userId") : null;
        
        Log.d(TAG, "getMessagesWithParams: contactId:" + contactId);
        Log.d(TAG, "getMessagesWithParams: userId:" + userId);
        
        // 检查必要参数
        if (contactId == null) {
            WritableMap error = Arguments.createMap();
            error.putString("errorDescription", "Contact ID is required");
            // Error results use the shape (errorMap, true); the success call below uses (false,
            // false, messages, lastMessageId), so JavaScript tells the two apart by the first
            // argument.
            callback.invoke(error, true);
            return;
        }
        
        if (userId == null) {
            WritableMap error = Arguments.createMap();
            error.putString("errorDescription", "User ID is required");
            callback.invoke(error, true);
            return;
        }
        
        // 通过联系人ID和用户ID获取会话对象
        FTChatConversation conversation = FTChatDBManager.getInstance(reactContext)
                .findConversationWithContactId(contactId, userId);

        if (conversation == null) {
            WritableMap error = Arguments.createMap();
            Log.d(TAG, "conversation not found:" + contactId);
            error.putString("errorDescription", "Conversation not found");
            callback.invoke(error, true);
            return;
        }
        // The conversation's local id, not the contact id, selects the rows, so the contact and
        // user pair must resolve to a stored conversation first.
        List<FTChatMessage> messages = FTChatDBManager.getInstance(reactContext).fetchMessages(conversation.getLocalId(), Integer.parseInt(startMessageId));
        Log.d(TAG, "found messages length:" + String.valueOf(messages.size()));
        List<WritableMap> messagesArray = new ArrayList<>();
        for (FTChatMessage message : messages) {
            messagesArray.add(EaseMessageParser.getInstance(reactContext).parseMessage(message));
        }
        // The local id of the first message in the returned list is sent back as the cursor for
        // the next page; with no messages it stays "0", the same value used for a first request.
        String lastMessageId = "0";
        if (!messages.isEmpty()) {
            lastMessageId = String.valueOf(messages.get(0).getLocalId());
        }
        Log.d(TAG, "lastMessageId:" + lastMessageId);
        callback.invoke(false,false,Arguments.makeNativeArray(messagesArray), lastMessageId);
    }

    // Save message to database, merging into an existing message when one is found
    @ReactMethod
    public void saveFTMessage(ReadableMap messageData, Promise promise) {
        // 检查消息类型，忽略ping消息
        String messageType = messageData.getString("type");
        if (messageType != null && messageType.equals("ping")) {
            promise.reject("ERROR","Ping message");
            return;
        }
        
        Log.d(TAG,"saveFTMessage: messageData: " + messageData);
        // 从ReadableMap中提取必要的数据
        String text = messageData.getString("text") != null ? messageData.getString("text") : "";
        String senderId = messageData.getString("senderId") != null ? messageData.getString("senderId") : "";
        String receiverId = messageData.getString("receiverId") != null ? messageData.getString("receiverId") : "";
        boolean isOutgoing = messageData.hasKey("isOutgoing") ? messageData.getBoolean("isOutgoing") : false;
        // 获取时间戳
        double timestamp = messageData.hasKey("timestamp") ? messageData.getDouble("timestamp") : System.currentTimeMillis();
        // 获取状态
        int statusValue = messageData.hasKey("status") ? messageData.getInt("status") : 0;
        // Maps 1 to DELIVERING, 2 to SUCCEED, 3 to FAILED and 4 to READ; every other value,
        // including 0 or 7, becomes PENDING.
        FTChatMessageStatus status = statusValue == 1 ? FTChatMessageStatus.DELIVERING : (statusValue == 2 ? FTChatMessageStatus.SUCCEED : (statusValue == 3 ? FTChatMessageStatus.FAILED : (statusValue == 4 ? FTChatMessageStatus.READ : FTChatMessageStatus.PENDING)));
        Log.d(TAG, "saveFTMessage: status raw value: " + statusValue + ", converted to: " + status);
        // 获取服务器消息ID
        String serverMessageId = messageData.hasKey("serverMessageId") ? String.valueOf((long) messageData.getDouble("serverMessageId")) : "";
        Log.d(TAG, "saveFTMessage: serverMessageId: " + serverMessageId);
        // 查找是否已存在
        FTChatMessage ftMessage = null;
        if (serverMessageId != null && !serverMessageId.isEmpty() && !"null".equals(serverMessageId)) {
            ftMessage = FTChatDBManager.getInstance(reactContext).findMessageWithServerMessageId(serverMessageId, senderId);
        }
        // Matches the PENDING row created by createMessage for the same sender, receiver and text,
        // so the server echo of a sent message updates that row instead of adding a duplicate.
        if (ftMessage == null && isOutgoing) {
            ftMessage = FTChatDBManager.getInstance(reactContext).findPendingOutgoingMessage(senderId, receiverId, text);
            if (ftMessage != null) {
                Log.d(TAG, "saveFTMessage: merging into pending localId=" + ftMessage.getLocalId());
            }
        }
        // 获取body中的各种内容
        ReadableMap body = messageData.getMap("body");
        String imageLocalPath = null;
        String imageRemoteUrl = null;
        String thumbnailLocalPath = null;
        String thumbnailRemoteUrl = null;
        String voiceLocalPath = null;
        String voiceRemoteUrl = null;
        Integer voiceDuration = null;
        String fileLocalPath = null;
        String fileRemoteUrl = null;
        Log.d(TAG,"saveFTMessage: body: " + body);
        // Media keys missing from the body stay null, and the setters below write those nulls too.
        if (body != null) {
            imageLocalPath = body.hasKey("imageLocalPath") ? body.getString("imageLocalPath") : null;
            imageRemoteUrl = body.hasKey("imageRemoteUrl") ? body.getString("imageRemoteUrl") : null;
            thumbnailLocalPath = body.hasKey("thumbnailLocalPath") ? body.getString("thumbnailLocalPath") : null;
            thumbnailRemoteUrl = body.hasKey("thumbnailRemoteUrl") ? body.getString("thumbnailRemoteUrl") : null;
            voiceLocalPath = body.hasKey("voiceLocalPath") ? body.getString("voiceLocalPath") : null;
            voiceRemoteUrl = body.hasKey("voiceRemoteUrl") ? body.getString("voiceRemoteUrl") : null;
            voiceDuration = body.hasKey("duration") ? body.getInt("duration") : null;
            fileLocalPath = body.hasKey("fileLocalPath") ? body.getString("fileLocalPath") : null;
            fileRemoteUrl = body.hasKey("fileRemoteUrl") ? body.getString("fileRemoteUrl") : null;
        }
        // 获取ext
        ReadableMap ext = messageData.hasKey("ext") ? messageData.getMap("ext") : null;
        HashMap<String, Object> extMap = ext != null ? ext.toHashMap() : null;
        boolean isExisting = ftMessage != null;
        if (ftMessage == null) {
            ftMessage = new FTChatMessage();
        }
        // Every field is overwritten, including media paths left null, so merging into an existing
        // row replaces its content rather than patching it; updateMessageContent is the
        // partial-update path.
        ftMessage.setServerMessageId(serverMessageId);
        ftMessage.setSenderId(senderId);
        ftMessage.setReceiverId(receiverId);
        ftMessage.setText(text);
        ftMessage.setTimestamp((long) timestamp);
        ftMessage.setOutgoing(isOutgoing);
        ftMessage.setStatus(status);
        ftMessage.setExt(extMap);
        ftMessage.setImageLocalPath(imageLocalPath);
        ftMessage.setImageRemoteUrl(imageRemoteUrl);
        ftMessage.setThumbnailLocalPath(thumbnailLocalPath);
        ftMessage.setThumbnailRemoteUrl(thumbnailRemoteUrl);
        ftMessage.setVoiceLocalPath(voiceLocalPath);
        ftMessage.setVoiceRemoteUrl(voiceRemoteUrl);
        ftMessage.setVoiceDuration(voiceDuration);
        ftMessage.setFileLocalPath(fileLocalPath);
        ftMessage.setFileRemoteUrl(fileRemoteUrl);
        if (isExisting) {
            if (FTChatDBManager.getInstance(reactContext).updateMessage(ftMessage)) {
                Log.d(TAG, "saveFTMessage: Message updated successfully");
                promise.resolve(EaseMessageParser.getInstance(reactContext).parseMessage(ftMessage));
            } else {
                Log.d(TAG, "saveFTMessage: Failed to update message.");
                promise.reject("ERROR","Failed to update message");
            }
        } else {
            int localId = FTChatDBManager.getInstance(reactContext).insertMessage(ftMessage);
            // A positive id means the insert succeeded; the id is put on the object so the parsed
            // result carries the database key.
            if (localId > 0) {
                ftMessage.setLocalId(localId);
                Log.d(TAG, "saveFTMessage: Message saved with localId: " + localId);
                promise.resolve(EaseMessageParser.getInstance(reactContext).parseMessage(ftMessage));
            } else {
                Log.d(TAG, "saveFTMessage: Failed to save message.");
                promise.reject("ERROR","Failed to save message");
            }
        }
    }
    
    // Create and store a pending outgoing message
    @ReactMethod
    public void createMessage(ReadableMap messageData, Callback callback) {
        String message = messageData.getString("message");
        String senderId = messageData.getString("senderId");
        String receiverId = null;
        
        if (messageData.hasKey("receiverId") && !messageData.isNull("receiverId")) {
            receiverId = messageData.getString("receiverId");
        }
        if ((receiverId == null || receiverId.isEmpty()) && messageData.hasKey("conversationId") && !messageData.isNull("conversationId")) {
            receiverId = messageData.getString("conversationId");
        }
        
        if (receiverId == null || receiverId.isEmpty()) {
            Log.e(TAG, "createMessage: receiverId and conversationId are missing");
            callback.invoke((Object) null);
            return;
        }
        
        FTChatMessage ftMessage = new FTChatMessage();
        ftMessage.setText(message);
        ftMessage.setSenderId(senderId);
        ftMessage.setReceiverId(receiverId);
        ftMessage.setTimestamp(System.currentTimeMillis());
        ftMessage.setOutgoing(true);
        ftMessage.setStatus(FTChatMessageStatus.PENDING);
        ftMessage.setExt(messageData.getMap("ext") != null ? messageData.getMap("ext").toHashMap() : null);
        int localId = FTChatDBManager.getInstance(reactContext).insertMessage(ftMessage);
        // If the insert fails, the message is still returned to JavaScript, but without a local
        // id.
        if (localId > 0) {
            ftMessage.setLocalId(localId);
        }
        callback.invoke(EaseMessageParser.getInstance(reactContext).parseMessage(ftMessage));
    }

    // Update status and server message id of a local message
    @ReactMethod
    public void updateFTMessage(ReadableMap data, Callback callback) {
        int ftMessageLocalId = data.getInt("messageId");
        int status = data.getInt("status");
        String serverMessageId = data.getString("serverMessageId");
        
        Log.d(TAG, "updateFTMessage: messageId: " + ftMessageLocalId + ", status: " + status);
        FTChatMessage ftMessage = FTChatDBManager.getInstance(reactContext).findMessageWithLocalId(ftMessageLocalId);
        if (ftMessage != null) {
            Log.d(TAG, "updateFTMessage: ftMessage id: " + ftMessage.getLocalId());
            ftMessage.setStatus(FTChatMessageStatus.values()[status]);
            ftMessage.setServerMessageId(serverMessageId);
            FTChatDBManager.getInstance(reactContext).updateMessage(ftMessage);
            Log.d(TAG, "updateFTMessage: ftMessage updated");
            callback.invoke(EaseMessageParser.getInstance(reactContext).parseMessage(ftMessage));
        } else {
            callback.invoke(false);
        }
    }
    
    @ReactMethod
    public void createImageMessage(ReadableMap imageData, Callback callback) {
        if (!imageData.hasKey("imageRemoteUrl") || imageData.getString("imageRemoteUrl") == null || imageData.getString("imageRemoteUrl").isEmpty()) {
            // An empty map, rather than null, signals the missing URL to JavaScript.
            WritableMap errorMap = Arguments.createMap();
            callback.invoke(errorMap);
            return;
        }
        FTChatMessage ftMessage = new FTChatMessage();
        ftMessage.setImageRemoteUrl(imageData.getString("imageRemoteUrl"));
        if (imageData.hasKey("imageLocalPath")) {
            ftMessage.setImageLocalPath(imageData.getString("imageLocalPath"));
        }
        if (imageData.hasKey("thumbnailRemoteUrl")) {
            ftMessage.setThumbnailRemoteUrl(imageData.getString("thumbnailRemoteUrl"));
        }
        if (imageData.hasKey("thumbnailLocalPath")) {
            ftMessage.setThumbnailLocalPath(imageData.getString("thumbnailLocalPath"));
        }
        if (imageData.hasKey("serverMessageId")) {
            ftMessage.setServerMessageId(imageData.getString("serverMessageId"));
        }
        if (imageData.hasKey("senderId")) {
            ftMessage.setSenderId(imageData.getString("senderId"));
        }
        if (imageData.hasKey("receiverId")) {
            ftMessage.setReceiverId(imageData.getString("receiverId"));
        }
        if (imageData.hasKey("message")) {
            ftMessage.setText(imageData.getString("message"));
        }
        ftMessage.setOutgoing(true);
        ftMessage.setTimestamp(System.currentTimeMillis());
        if (imageData.hasKey("ext") && imageData.getMap("ext") != null) {
            ftMessage.setExt(imageData.getMap("ext").toHashMap());
        }
        ftMessage.setStatus(FTChatMessageStatus.PENDING);
        // As in createMessage, a failed insert still returns the parsed message, only without a
        // local id.
        int localId = FTChatDBManager.getInstance(reactContext).insertMessage(ftMessage);
        if (localId > 0) {
            ftMessage.setLocalId(localId);
        }
        callback.invoke(EaseMessageParser.getInstance(reactContext).parseMessage(ftMessage));
    }
    
    @ReactMethod
    public void updateMessageStatus(int messageId, int status, Callback callback) {
        try {
            FTChatMessage ftMessage = FTChatDBManager.getInstance(reactContext).findMessageWithLocalId(messageId);
            if (ftMessage != null) {
                ftMessage.setStatus(FTChatMessageStatus.values()[status]);
                FTChatDBManager.getInstance(reactContext).updateMessage(ftMessage);
                callback.invoke(true);
            } else {
                callback.invoke(false);
            }
        } catch (Exception e) {
            callback.invoke(e.getMessage());
        }
    }
    
    @ReactMethod
    public void markConversationAsRead(int conversationId) {
        try {
            FTChatDBManager.getInstance(reactContext).markConversationAsRead(conversationId);
        } catch (Exception e) {
            Log.d(TAG, "exception:" + e.toString());
        }
    }

    @ReactMethod
    public void downloadBigImage(String localMessageId, Callback callback) {
        try {
            FTChatMessage ftMessage = FTChatDBManager.getInstance(reactContext).findMessageWithLocalId(Integer.parseInt(localMessageId));
            if (ftMessage != null) {
                String url = ftMessage.getImageRemoteUrl();
                if (url != null && !url.isEmpty()) {
                    FileDownloadService.startDownloadFile(reactContext, url);
                }
                if (callback != null) {
                    callback.invoke(EaseMessageParser.getInstance(reactContext).parseMessage(ftMessage));
                }
            } else if (callback != null) {
                callback.invoke(Arguments.createMap());
            }
        } catch (Exception e) {
            Log.e(TAG, "downloadBigImage failed: " + e.getMessage());
            if (callback != null) {
                callback.invoke(Arguments.createMap());
            }
        }
    }

    @ReactMethod
    public void downloadFile(String url) {
        FileDownloadService.startDownloadFile(reactContext, url);
    }

    @ReactMethod
    public void cleanCurrentConversation() {
    }

    @ReactMethod
    public void removeConversation(int conversationId) {
        // Deletes only when the conversation exists, so an unknown id does nothing.
        if (FTChatDBManager.getInstance(reactContext).findConversationWithConversationId(conversationId) != null) {
            FTChatDBManager.getInstance(reactContext).deleteConversation(conversationId);
        }
        
    }

    @ReactMethod
    public void saveUserInfoToLocal(ReadableMap info) {
        if (info == null || !info.hasKey("ChatUserId") || info.isNull("ChatUserId")) {
            Log.w(TAG, "saveUserInfoToLocal: missing ChatUserId, skip");
            return;
        }
        String userId = info.getString("ChatUserId");
        if (userId == null || userId.isEmpty()) {
            Log.w(TAG, "saveUserInfoToLocal: empty ChatUserId, skip");
            return;
        }
        String nick = info.hasKey("ChatUserNick") && !info.isNull("ChatUserNick") ? info.getString("ChatUserNick") : "";
        String pic = info.hasKey("ChatUserPic") && !info.isNull("ChatUserPic") ? info.getString("ChatUserPic") : "";
        HXEaseAccountDB.updateHXUserInfo(reactContext, userId, nick, pic);
    }

    @ReactMethod
    public void updateCurrentUserAvatar(String avatarUrl, String senderId) {
        if (senderId == null || senderId.isEmpty()) {
            Log.d(TAG, "updateCurrentUserAvatar: skip without uid: " + avatarUrl);
            return;
        }
        // The arguments are passed in a different order from this method's parameters: user id
        // first, then avatar URL.
        HXEaseAccountDB.updateHXUserAvatar(reactContext,senderId,avatarUrl);
    }

    // 根据联系人和当前用户的ID查找会话，如果没有找到则创建一个新的
    @ReactMethod
    public void findFTChatConversationWithContactIdAndUserId(String contactId, String userId, Callback cb) {
        FTChatConversation conversation = FTChatDBManager.getInstance(reactContext).findOrCreateConversationWithContactId(contactId, userId);
        cb.invoke(EaseMessageParser.getInstance(reactContext).parseConversation(conversation));
    }
    
    // 编辑消息内容
    @ReactMethod
    public void updateMessageContent(ReadableMap messageData, Callback callback) {
        try {
            String serverMessageId = messageData.getString("serverMessageId");
            String senderId = messageData.getString("senderId");
            String text = messageData.hasKey("text") ? messageData.getString("text") : null;
            String imageRemoteUrl = messageData.hasKey("imageRemoteUrl") ? messageData.getString("imageRemoteUrl") : null;
            String voiceRemoteUrl = messageData.hasKey("voiceRemoteUrl") ? messageData.getString("voiceRemoteUrl") : null;
            String fileRemoteUrl = messageData.hasKey("fileRemoteUrl") ? messageData.getString("fileRemoteUrl") : null;
            HashMap<String, Object> extMap = null;
            if (messageData.hasKey("ext") && messageData.getMap("ext") != null) {
                extMap = messageData.getMap("ext").toHashMap();
            }
            if (serverMessageId == null || senderId == null) {
                Log.w(TAG, "Could not update message content: No valid serverMessageId or senderId found");
                callback.invoke((WritableMap) null);
                return;
            }
            Log.d(TAG, "Updating message content for serverMessageId: " + serverMessageId + " senderId: " + senderId);
            FTChatMessage ftMessage = FTChatDBManager.getInstance(reactContext).findMessageWithServerMessageId(serverMessageId, senderId);
            if (ftMessage != null) {
                if (text != null) {
                    ftMessage.setText(text);
                }
                if (imageRemoteUrl != null) {
                    ftMessage.setImageRemoteUrl(imageRemoteUrl);
                }
                if (voiceRemoteUrl != null) {
                    ftMessage.setVoiceRemoteUrl(voiceRemoteUrl);
                }
                if (fileRemoteUrl != null) {
                    ftMessage.setFileRemoteUrl(fileRemoteUrl);
                }
                if (extMap != null) {
                    ftMessage.setExt(extMap);
                }
                FTChatDBManager.getInstance(reactContext).updateMessage(ftMessage);
                Log.d(TAG, "Message content updated successfully");
                callback.invoke(EaseMessageParser.getInstance(reactContext).parseMessage(ftMessage));
            } else {
                Log.d(TAG, "Message not found in FTChat database");
                callback.invoke((WritableMap) null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error updating message content: " + e.getMessage());
            callback.invoke((WritableMap) null);
        }
    }
    
    @Override
    public String getName() {
        // Returns REACT_CLASS, so JavaScript reaches this module as "FTEMModule".
        return REACT_CLASS;
    }
}
