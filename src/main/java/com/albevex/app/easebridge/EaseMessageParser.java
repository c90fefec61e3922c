/*
 * Converts chat conversations and messages into React Native maps for JavaScript. It is a
 * singleton that holds a React context, which it uses to look up locally stored contact profiles.
 * parseMessage builds the message envelope and delegates the body to parseMessageBody. The body's
 * keys depend on the message type, and for text messages also on an integer "type" entry in the
 * message's ext map.
 */
package com.albevex.app.easebridge;

import android.util.Log;

import com.albevex.app.ftchat.FTChatConversation;
import com.albevex.app.ftchat.FTChatMessage;
import com.albevex.app.ftchat.FTChatMessageStatus;
import com.albevex.app.ftchat.FTChatMessageType;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;

public final class EaseMessageParser {
    private static final String TAG="YC";
    /**
     * These are the special text-message subtypes that parseMessageBody recognises through ext's
     * "type".
     */
    private static int FTMessageBodyTypePhone = FTChatMessageType.PHONE.getValue();
    private static int FTMessageBodyTypeWechat = FTChatMessageType.WECHAT.getValue();
    private static int FTMessageBodyTypeIntroduction = FTChatMessageType.INTRODUCTION.getValue();

    private ReactApplicationContext reactContext;

    private EaseMessageParser(ReactApplicationContext context){
        reactContext = context;
    }

    private static EaseMessageParser instance;
    /**
     * Only the first caller's context is kept. Later calls return the same instance and ignore
     * their argument.
     */
    public static synchronized EaseMessageParser getInstance(ReactApplicationContext context){
        if(instance==null){
            instance = new EaseMessageParser(context);
        }
        return instance;
    }


    public WritableMap parseConversation(FTChatConversation conversation) {
        // The conversation must be non-null, because it is dereferenced here before any check.
        Log.d(TAG,"parseConversation: "+conversation.toContentValues().toString());
        WritableMap result = Arguments.createMap();
        // A locally stored profile, when found, takes priority over the avatar and nickname cached
        // on the conversation.
        EaseUser contact = HXEaseAccountDB.getLocalHXUserInfo(reactContext, conversation.getContactId());

        result.putInt("conversationId",conversation.getLocalId());
        result.putString("contactId", conversation.getContactId());
        // The conversation type is always reported as 0.
        result.putInt("type",0);
        result.putInt("unreadMessagesCount",conversation.getUnreadMessages());
        result.putDouble("latestMessageTimestamp",conversation.getLatestMessageTimestamp());
        result.putString("latestMessageSnippet",conversation.getLatestMessageSnippet());
        if(contact!=null){
            result.putString("contactAvatar", contact.getAvatar());
            result.putString("contactNickName", contact.getNick());
        }else{
            if(conversation.getContactAvatar()!=null)
                result.putString("contactAvatar", conversation.getContactAvatar());
            if(conversation.getContactNickName()!=null)
                result.putString("contactNickName", conversation.getContactNickName());
        }
        return result;
    }

    public WritableMap parseMessage(FTChatMessage message) {
        WritableMap result = Arguments.createMap();
        // A null message yields an empty map instead of throwing.
        if(message!=null){
            EaseUser contact = HXEaseAccountDB.getLocalHXUserInfo(reactContext, message.getSenderId());
            EaseUser receiver= HXEaseAccountDB.getLocalHXUserInfo(reactContext, message.getReceiverId());
            result.putInt("messageId", message.getLocalId());
            // The conversation id is sent as a string, while messageId stays an int.
            result.putString("conversationId", ""+ message.getConversationId());
            // Outgoing messages get direction 0 and incoming ones get 1.
            result.putInt("direction", message.isOutgoing()?0:1);
            result.putString("from", message.getSenderId());
            result.putString("to", message.getReceiverId());
            // Both timestamp and localTime come from the same value.
            result.putDouble("timestamp", message.getTimestamp());
            result.putDouble("localTime", message.getTimestamp());
            result.putInt("chatType", message.getChatType().getValue());
            result.putInt("status", message.getStatus().getValue());
            // These flags come only from the single status value. A READ message has isReadAcked
            // and isRead true but isDeliverAcked false, while a SUCCEED message has only
            // isDeliverAcked true.
            result.putBoolean("isReadAcked", message.getStatus() == FTChatMessageStatus.READ);
            result.putBoolean("isDeliverAcked", message.getStatus() == FTChatMessageStatus.SUCCEED);
            result.putBoolean("isRead", message.getStatus() == FTChatMessageStatus.READ);
            // A missing sender or receiver profile gives empty strings, so these keys are always
            // present.
            result.putString("contactAvatar",contact!=null?contact.getAvatar():"");
            result.putString("contactNickName",contact!=null?contact.getNick():"");
            result.putString("receiverNickName",receiver!=null?receiver.getNick():"");
            result.putString("receiverAvatar",receiver!=null?receiver.getAvatar():"");
            result.putString("serverMessageId",message.getServerMessageId());
            result.putMap("body", parseMessageBody(message,message.getExt()));
        }
        return result;
    }

    /**
     * The body's shape is chosen by the message's chat type. Types not handled in the switch
     * produce an empty body.
     */
    public WritableMap parseMessageBody(FTChatMessage message,Map<String,Object> ext) {
        WritableMap result = Arguments.createMap();
        FTChatMessageType type = message.getChatType();
        switch (type) {
            case TEXT:
                String content = message.getText();
                // The ext values are cast directly, so "type" and "status" must be Integer,
                // "account" and "intr" must be String, and "isAnswer" must be Boolean. Otherwise
                // the cast throws. For the phone and WeChat subtypes, "isAnswer" must be present,
                // because unboxing a null Boolean throws.
                if(ext!=null&&ext.get("type")!=null){
                    int ext_type = (int) ext.get("type");
                    // Phone and WeChat bodies carry the same keys. For example, ext {type: the
                    // phone value, status: 1, account: "a", isAnswer: true} gives {type, status:
                    // 1, text, account: "a", isAnswer: true}.
                    if (ext_type == FTMessageBodyTypePhone){
                        result.putInt("type",ext_type);
                        result.putInt("status",(int)ext.get("status"));
                        result.putString("text", content);
                        result.putString("account", (String)ext.get("account"));
                        result.putBoolean("isAnswer", (boolean)ext.get("isAnswer"));
                    } else if (ext_type == FTMessageBodyTypeWechat){
                        result.putInt("type",ext_type);
                        result.putInt("status",(int)ext.get("status"));
                        result.putString("text", content);
                        result.putString("account", (String)ext.get("account"));
                        result.putBoolean("isAnswer", (boolean)ext.get("isAnswer"));
                    } else if (ext_type == FTMessageBodyTypeIntroduction){
                        result.putString("text", content);
                        result.putString("intr", (String)ext.get("intr"));
                        result.putInt("type",ext_type);
                    } else{
                        result.putString("text", content);
                        result.putInt("type", type.getValue());
                    }
                }else{
                    result.putString("text", content);
                    result.putInt("type", type.getValue());
                }
                break;
            // Media bodies use a bracketed placeholder as "text", for display in previews,
            // alongside their local paths and remote URLs.
            case IMAGE:
                result.putString("text", "[图片]");
                result.putString("imageLocalPath",message.getImageLocalPath());
                result.putString("imageRemoteUrl",message.getImageRemoteUrl());
                result.putString("thumbnailLocalPath",message.getThumbnailLocalPath());
                result.putString("thumbnailRemoteUrl",message.getThumbnailRemoteUrl());
                result.putInt("type", type.getValue());
                break;
            case VOICE:
                result.putString("text", "[语音]");
                result.putString("voiceLocalPath",message.getVoiceLocalPath());
                result.putString("voiceRemoteUrl",message.getVoiceRemoteUrl());
                // A null voice duration is reported as 0.
                result.putInt("duration",message.getVoiceDuration()!=null?message.getVoiceDuration().intValue():0);
                result.putInt("type", type.getValue());
                break;
            case FILE:
                result.putString("text", "[文件]");
                result.putString("fileLocalPath",message.getFileLocalPath());
                result.putString("fileRemoteUrl",message.getFileRemoteUrl());
                result.putInt("type", type.getValue());
                break;
        }
        return result;
    }
}
