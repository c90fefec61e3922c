/*
 * Holds one chat message in memory and maps it to and from a database row. toContentValues writes
 * the fields under fixed column names, and fromCursor reads the same names back, so the two must
 * change together. Status is stored as its integer value and booleans as 1 or 0. getChatType works
 * out the kind of message from which remote URL is set, and getContactId picks the other party
 * from the direction flag. The contact display fields and ext live only in memory and are never
 * written to a row.
 */
package com.albevex.app.ftchat;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息模型
 */
public class FTChatMessage {
    /**
     * Same log tag the push classes use, so all of their output can be filtered together.
     */
    private static final String TAG = "YC";
    
    private int localId; // 本地数据库ID，如果是新消息则为0
    /**
     * Null until assigned; toContentValues puts it as null in that case.
     */
    private String serverMessageId;
    private int conversationId;
    /**
     * Both IDs start as empty strings, so getContactId returns "" rather than null for a message
     * built without setters; fromCursor may still set them to null.
     */
    private String senderId = "";
    private String receiverId = "";
    private String text;
    /**
     * Kept as a double in both toContentValues and fromCursor, so fractional values survive the
     * round trip.
     */
    private double timestamp = 0;
    private boolean isOutgoing = false;
    /**
     * Defaults to PENDING. toContentValues calls getValue on it, so setting it to null makes that
     * call throw.
     */
    private FTChatMessageStatus status = FTChatMessageStatus.PENDING;

    // 图片相关
    private String imageLocalPath;
    private String imageRemoteUrl;
    private String thumbnailLocalPath;
    private String thumbnailRemoteUrl;

    // 语音相关
    private String voiceLocalPath;
    private String voiceRemoteUrl;
    /**
     * Integer so that a message built in memory can leave it null; fromCursor always sets a number
     * here.
     */
    private Integer voiceDuration;

    // 文件相关
    private String fileLocalPath;
    private String fileRemoteUrl;
    /**
     * Same as voiceDuration: null is possible in memory, but after fromCursor it is always a
     * number.
     */
    private Integer fileSize;

    // 环信消息相关
    private boolean isEMMessage = false;

    // 联系人相关信息(用于显示)
    private String contactAvatar = "";
    /**
     * Display only: toContentValues does not write the contact fields and fromCursor does not read
     * them.
     */
    private String contactNickName = "";
    
    // 扩展字段
    private Map<String, Object> ext = new HashMap<>();

    /**
     * 获取消息的本地ID
     */
    public int getLocalId() {
        return localId;
    }

    /**
     * 设置消息的本地ID
     */
    public void setLocalId(int localId) {
        this.localId = localId;
    }

    /**
     * 获取服务器消息ID
     */
    public String getServerMessageId() {
        return serverMessageId;
    }

    /**
     * 设置服务器消息ID
     */
    public void setServerMessageId(String serverMessageId) {
        this.serverMessageId = serverMessageId;
    }

    /**
     * 获取会话ID
     */
    public int getConversationId() {
        return conversationId;
    }

    /**
     * 设置会话ID
     */
    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * 获取发送者ID
     */
    public String getSenderId() {
        return senderId;
    }

    /**
     * 设置发送者ID
     */
    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    /**
     * 获取接收者ID
     */
    public String getReceiverId() {
        return receiverId;
    }

    /**
     * 设置接收者ID
     */
    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    /**
     * 获取文本内容
     */
    public String getText() {
        return text;
    }

    /**
     * 设置文本内容
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * 获取时间戳
     */
    public double getTimestamp() {
        return timestamp;
    }

    /**
     * 设置时间戳
     */
    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 是否是自己发出的
     */
    public boolean isOutgoing() {
        return isOutgoing;
    }

    /**
     * 设置是否是自己发出的
     */
    public void setOutgoing(boolean outgoing) {
        isOutgoing = outgoing;
    }

    /**
     * 获取消息状态
     */
    public FTChatMessageStatus getStatus() {
        return status;
    }

    /**
     * 设置消息状态
     */
    public void setStatus(FTChatMessageStatus status) {
        this.status = status;
    }

    /**
     * 获取图片本地路径
     */
    public String getImageLocalPath() {
        return imageLocalPath;
    }

    /**
     * 设置图片本地路径
     */
    public void setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }

    /**
     * 获取图片远程URL
     */
    public String getImageRemoteUrl() {
        return imageRemoteUrl;
    }

    /**
     * 设置图片远程URL
     */
    public void setImageRemoteUrl(String imageRemoteUrl) {
        this.imageRemoteUrl = imageRemoteUrl;
    }

    /**
     * 获取缩略图本地路径
     */
    public String getThumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    /**
     * 设置缩略图本地路径
     */
    public void setThumbnailLocalPath(String thumbnailLocalPath) {
        this.thumbnailLocalPath = thumbnailLocalPath;
    }

    /**
     * 获取缩略图远程URL
     */
    public String getThumbnailRemoteUrl() {
        return thumbnailRemoteUrl;
    }

    /**
     * 设置缩略图远程URL
     */
    public void setThumbnailRemoteUrl(String thumbnailRemoteUrl) {
        this.thumbnailRemoteUrl = thumbnailRemoteUrl;
    }

    /**
     * 获取语音本地路径
     */
    public String getVoiceLocalPath() {
        return voiceLocalPath;
    }

    /**
     * 设置语音本地路径
     */
    public void setVoiceLocalPath(String voiceLocalPath) {
        this.voiceLocalPath = voiceLocalPath;
    }

    /**
     * 获取语音远程URL
     */
    public String getVoiceRemoteUrl() {
        return voiceRemoteUrl;
    }

    /**
     * 设置语音远程URL
     */
    public void setVoiceRemoteUrl(String voiceRemoteUrl) {
        this.voiceRemoteUrl = voiceRemoteUrl;
    }

    /**
     * 获取语音时长
     */
    public Integer getVoiceDuration() {
        return voiceDuration;
    }

    /**
     * 设置语音时长
     */
    public void setVoiceDuration(Integer voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    /**
     * 获取文件本地路径
     */
    public String getFileLocalPath() {
        return fileLocalPath;
    }

    /**
     * 设置文件本地路径
     */
    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    /**
     * 获取文件远程URL
     */
    public String getFileRemoteUrl() {
        return fileRemoteUrl;
    }

    /**
     * 设置文件远程URL
     */
    public void setFileRemoteUrl(String fileRemoteUrl) {
        this.fileRemoteUrl = fileRemoteUrl;
    }

    /**
     * 获取文件大小
     */
    public Integer getFileSize() {
        return fileSize;
    }

    /**
     * 设置文件大小
     */
    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * 是否是环信消息
     */
    public boolean isEMMessage() {
        return isEMMessage;
    }

    /**
     * 设置是否是环信消息
     */
    public void setEMMessage(boolean EMMessage) {
        isEMMessage = EMMessage;
    }

    /**
     * 获取联系人头像
     */
    public String getContactAvatar() {
        return contactAvatar;
    }

    /**
     * 设置联系人头像
     */
    public void setContactAvatar(String contactAvatar) {
        this.contactAvatar = contactAvatar;
    }

    /**
     * 获取联系人昵称
     */
    public String getContactNickName() {
        return contactNickName;
    }

    /**
     * 设置联系人昵称
     */
    public void setContactNickName(String contactNickName) {
        this.contactNickName = contactNickName;
    }
    
    public Map<String, Object> getExt() {
        return ext;
    }
    
    public void setExt(Map<String, Object> ext) {
        this.ext = ext;
    }

    /**
     * 获取聊天类型
     */
    public FTChatMessageType getChatType() {
        // Checks the image, voice and file remote URLs in that order, and the first non-null one
        // wins. A message with both image and voice URLs counts as IMAGE. A message with only
        // imageLocalPath set and no remote URL yet counts as TEXT. An empty string is not null, so
        // it still counts.
        if (imageRemoteUrl != null) {
            return FTChatMessageType.IMAGE;
        }

        if (voiceRemoteUrl != null) {
            return FTChatMessageType.VOICE;
        }

        if (fileRemoteUrl != null) {
            return FTChatMessageType.FILE;
        }

        return FTChatMessageType.TEXT;
    }

    /**
     * 获取联系人ID
     */
    public String getContactId() {
        // The contact is always the other party: an outgoing message from A to B returns B, and an
        // incoming message from B to A also returns B.
        return isOutgoing ? receiverId : senderId;
    }

    /**
     * 转换为ContentValues
     */
    public ContentValues toContentValues() {
        // localId is not put, so these values never set the id column; the contact fields and ext
        // are left out as well.
        ContentValues values = new ContentValues();
        values.put("server_message_id", serverMessageId);
        values.put("conversation_id", conversationId);
        values.put("sender_id", senderId);
        values.put("receiver_id", receiverId);
        values.put("text", text);
        values.put("timestamp", timestamp);
        // Booleans become 1 or 0; fromCursor treats only 1 as true.
        values.put("is_outgoing", isOutgoing ? 1 : 0);
        // Stored as getValue(), which fromCursor reads back as an index into values().
        values.put("status", status.getValue());
        values.put("image_local_path", imageLocalPath);
        values.put("image_remote_url", imageRemoteUrl);
        values.put("thumbnail_local_path", thumbnailLocalPath);
        values.put("thumbnail_remote_url", thumbnailRemoteUrl);
        values.put("voice_local_path", voiceLocalPath);
        values.put("voice_remote_url", voiceRemoteUrl);
        // A null Integer is put as a null column value.
        values.put("voice_duration", voiceDuration);
        values.put("file_local_path", fileLocalPath);
        values.put("file_remote_url", fileRemoteUrl);
        values.put("file_size", fileSize);
        values.put("is_em_message", isEMMessage ? 1 : 0);
        
        return values;
    }
    
    /**
     * 从Cursor创建消息对象
     */
    public static FTChatMessage fromCursor(Cursor cursor) {
        // If any step throws, the fields set so far are kept, the error is logged and this partly
        // filled object is still returned, never null.
        FTChatMessage message = new FTChatMessage();
        
        try {
            // getColumnIndex returns -1 for a missing column, so a cursor without any of these
            // columns ends up in the catch below.
            message.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
            message.setServerMessageId(cursor.getString(cursor.getColumnIndex("server_message_id")));
            message.setConversationId(cursor.getInt(cursor.getColumnIndex("conversation_id")));
            message.setSenderId(cursor.getString(cursor.getColumnIndex("sender_id")));
            message.setReceiverId(cursor.getString(cursor.getColumnIndex("receiver_id")));
            message.setText(cursor.getString(cursor.getColumnIndex("text")));
            message.setTimestamp(cursor.getDouble(cursor.getColumnIndex("timestamp")));
            message.setOutgoing(cursor.getInt(cursor.getColumnIndex("is_outgoing")) == 1);
            
            // 设置消息状态
            int statusValue = cursor.getInt(cursor.getColumnIndex("status"));
            // Maps the value by ordinal. This works because each FTChatMessageStatus value equals
            // its ordinal, 0 to 4. A stored 5 throws ArrayIndexOutOfBoundsException and lands in
            // the catch, leaving status at PENDING.
            message.setStatus(FTChatMessageStatus.values()[statusValue]);
            
            // 设置图片相关字段
            message.setImageLocalPath(cursor.getString(cursor.getColumnIndex("image_local_path")));
            message.setImageRemoteUrl(cursor.getString(cursor.getColumnIndex("image_remote_url")));
            message.setThumbnailLocalPath(cursor.getString(cursor.getColumnIndex("thumbnail_local_path")));
            message.setThumbnailRemoteUrl(cursor.getString(cursor.getColumnIndex("thumbnail_remote_url")));
            
            // 设置语音相关字段
            message.setVoiceLocalPath(cursor.getString(cursor.getColumnIndex("voice_local_path")));
            message.setVoiceRemoteUrl(cursor.getString(cursor.getColumnIndex("voice_remote_url")));
            // Unlike a message built in memory, this is always set to a number and never null.
            message.setVoiceDuration(cursor.getInt(cursor.getColumnIndex("voice_duration")));
            
            // 设置文件相关字段
            message.setFileLocalPath(cursor.getString(cursor.getColumnIndex("file_local_path")));
            message.setFileRemoteUrl(cursor.getString(cursor.getColumnIndex("file_remote_url")));
            message.setFileSize(cursor.getInt(cursor.getColumnIndex("file_size")));
            
            // 设置环信消息标志
            message.setEMMessage(cursor.getInt(cursor.getColumnIndex("is_em_message")) == 1);
        } catch (Exception e) {
            Log.e(TAG, "Error creating message from cursor: " + e.getMessage());
        }
        
        return message;
    }
}
