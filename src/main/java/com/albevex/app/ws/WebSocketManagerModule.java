/*
 * Bridges a React Native app to a WebSocket server that uses a channel-subscription protocol. It
 * gives JavaScript connect, disconnect, subscribe, send and ack methods and pushes events back
 * through the device event emitter. socketConnect stores the URL, token and session key, then
 * opens an OkHttp socket, and on open it subscribes to ChatChannel and TaskChannel; confirm or
 * reject frames then set each channel's state. Each change to the three state fields is followed
 * by a DidReceiveWebSocketState event. Server pings refresh a heartbeat time and re-arm a
 * main-looper watchdog, while failures and closes schedule a reconnect. Both timers share one
 * pending runnable, and every automatic reconnect is gated by shouldReconnect.
 */
package com.albevex.app.ws;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketManagerModule extends ReactContextBaseJavaModule {
  private static final String TAG = "YC";
  /**
   * Set by each constructor call and cleared in onCatalystInstanceDestroy, so getInstance returns
   * null before construction and after teardown.
   */
  private static WebSocketManagerModule instance = null;
  /**
   * Current socket, which every listener callback except the binary one compares against, so that
   * events from a replaced socket are dropped. Volatile because OkHttp callbacks, React methods
   * and main-looper runnables touch it from different threads.
   */
  private volatile WebSocket webSocket;
  /**
   * Takes the values disconnected, connecting, connected or error.
   */
  private volatile String socketState = "disconnected";        // WebSocket 连接层状态
  /**
   * Both channel states take the values disconnected, pending (subscribe sent), connected or
   * rejected.
   */
  private volatile String chatChannelState = "disconnected";   // ChatChannel 订阅状态
  private volatile String taskChannelState = "disconnected";   // TaskChannel 订阅状态
  /**
   * The single pending main-looper task: either the 60 s ping watchdog or the 3 s reconnect.
   * Whichever is armed last cancels the other.
   */
  private Runnable reconnectRunnable;
  private String url;
  private String token;
  private String sessionKey;
  private volatile boolean shouldReconnect = false;  // 是否自动重连
  private Handler reconnectHandler;
  
  // 心跳检测 - 保持连接活跃
  private volatile long lastPingTime = 0;
  /**
   * Limit for the heartbeat age in milliseconds. lastPingTime holds the time of the last ping or
   * of onOpen, and 0 after a failure or close. ensureConnection and sendMessage treat 0 as no data
   * rather than as stale.
   */
  private static final long PING_TIMEOUT = 30000;  // 30秒没收到 ping 认为连接可能已断

  /**
   * The handler is bound to the main looper, so watchdog and reconnect tasks run on the main
   * thread whichever thread armed them.
   */
  public WebSocketManagerModule(ReactApplicationContext reactContext) {
    super(reactContext);
    instance = this;
    reconnectHandler = new Handler(Looper.getMainLooper());
  }

  public static WebSocketManagerModule getInstance() {
    return instance;
  }

  @Override
  public void onCatalystInstanceDestroy() {
    super.onCatalystInstanceDestroy();
    // The socket and its pending reconnect end with the instance.
    shouldReconnect = false;
    if (reconnectRunnable != null) {
      reconnectHandler.removeCallbacks(reconnectRunnable);
    }
    if (webSocket != null) {
      webSocket.close(1000, "Disconnecting");
    }
    instance = null;
  }

  @NonNull
  @Override
  public String getName() {
    return "WebSocketManagerModule";
  }

  /**
   * 测试连通性 - 简单的无副作用方法
   */
  @ReactMethod
  public void sayHello(Callback callback) {
    callback.invoke("Hello, world!");
  }

  /**
   * 检查并确保 WebSocket 连接活跃 - 使用回调异步返回连接状态
   * @param callback 回调函数，返回 true 表示连接正常，false 表示已触发重连
   */
  @ReactMethod
  public void ensureConnection(Callback callback) {
    long now = System.currentTimeMillis();
    
    // 先检查是否需要重连
    if (lastPingTime > 0 && now - lastPingTime > PING_TIMEOUT) {
      Log.d(TAG, "Connection stale, reconnecting...");
      reconnectWebSocket();
      callback.invoke(false); // 需要重连，返回 false
      return;
    }
    
    // Only the socket and ChatChannel need to be connected here; TaskChannel does not affect the
    // result, unlike fully_ready in emitWebSocketState.
    boolean isConnected = "connected".equals(socketState) && "connected".equals(chatChannelState);
    if (isConnected) {
      emitWebSocketState("ensure_connection");
      callback.invoke(true); // 连接正常
    } else {
      // 如果未连接，触发重连
      if (!("connected".equals(socketState) || "connecting".equals(socketState))) {
        reconnectWebSocket();
      }
      emitWebSocketState("ensure_connection");
      callback.invoke(false); // 未连接
    }
  }
  
  /**
   * 内部方法：检查连接状态（用于定时器）
   */
  private void ensureConnectionInternal() {
    // Only the ping watchdog calls this, 60 s after the last ping, unless a newer ping or
    // scheduleReconnect has replaced it. Unlike ensureConnection, it also reconnects when
    // lastPingTime is 0.
    long now = System.currentTimeMillis();
    if (lastPingTime > 0 && now - lastPingTime > PING_TIMEOUT) {
      Log.d(TAG, "Connection stale, reconnecting...");
      reconnectWebSocket();
    } else if (lastPingTime == 0) {
      reconnectWebSocket();
    }
  }

  /**
   * 创建连接
   */
  @ReactMethod
  public void socketConnect(String url, String token, String sessionKey) {
    // 标记需要自动重连
    shouldReconnect = true;
    
    // 保存参数用于重连
    this.url = url;
    this.token = token;
    this.sessionKey = sessionKey;
    
    // 初始化状态
    socketState = "connecting";
    // The channels go back to disconnected here and move to pending only when the new socket
    // opens.
    chatChannelState = "disconnected";
    taskChannelState = "disconnected";
    emitWebSocketState("socket_connect");

    // 先关闭旧连接
    if (webSocket != null) {
      // Once webSocket points at the new socket, the old one's callbacks are dropped, so this
      // close neither resets state nor schedules a reconnect.
      webSocket.close(1000, "Reconnecting");
    }

    // 构建带参数的URL
    StringBuilder urlBuilder = new StringBuilder(url);
    boolean hasParams = url.contains("?");
    
    // A session key cleared by onFailure is left out of the URL on the next connect.
    if (sessionKey != null && !sessionKey.isEmpty()) {
      urlBuilder.append(hasParams ? "&" : "?").append("session_key=").append(sessionKey);
      hasParams = true;
    }
    
    urlBuilder.append(hasParams ? "&" : "?").append("client_type=android");

    String socketUrl = urlBuilder.toString();
  
    // Each connect builds a new client. A read timeout of 0 disables that timeout, so the client
    // does not drop an idle socket between pings.
    OkHttpClient client = new OkHttpClient.Builder()
      .readTimeout(0, TimeUnit.MILLISECONDS) // 无读取超时，保持连接
      .build();
  
    Request.Builder requestBuilder = new Request.Builder().url(socketUrl);

    // 添加Authorization header
    if (token != null && !token.isEmpty()) {
      requestBuilder.addHeader("Authorization", "Bearer " + token);
    }

    Request request = requestBuilder.build();
    // newWebSocket returns at once and connects in the background; the listener below receives
    // every event for this socket.
    webSocket = client.newWebSocket(request, new WebSocketListener() {
      @Override
      public void onOpen(@NonNull WebSocket ws, @NonNull Response response) {
        // 检查是否是当前的 WebSocket 实例
        if (webSocket != ws) {
          return;
        }
        // WebSocket 连接已建立
        socketState = "connected";
        // The open itself counts as a heartbeat, so the staleness checks measure from this moment.
        lastPingTime = System.currentTimeMillis();  // 初始化心跳时间
        chatChannelState = "pending";   // 等待订阅确认
        taskChannelState = "pending";   // 等待订阅确认
        emitWebSocketState("socket_open");
        
        // Both subscribe frames go out right after open; their confirm or reject frames arrive
        // later through onMessage.
        subscribeToChannel("ChatChannel");
        subscribeToChannel("TaskChannel");
      }

      @Override
      public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
        // 检查是否是当前的 WebSocket 实例
        if (WebSocketManagerModule.this.webSocket != webSocket) {
          return;
        }
      
        try {
          JSONObject json = new JSONObject(text);
          String type = json.optString("type");
          
          if ("confirm_subscription".equals(type) || 
              "reject_subscription".equals(type)) {
            // A frame naming any channel other than ChatChannel or TaskChannel changes neither
            // state, but the state event is still emitted with the frame type as its reason.
            String channel = channelFromFrame(json);
            if ("ChatChannel".equals(channel)) {
              chatChannelState = "confirm_subscription".equals(type) ? "connected" : "rejected";
            }
            if ("TaskChannel".equals(channel)) {
              taskChannelState = "confirm_subscription".equals(type) ? "connected" : "rejected";
            }
            emitWebSocketState(type);
            return;
          }

          // 解析 Ping/Pong 消息 - 保持连接活跃
          if ("ping".equals(json.optString("type"))) {
            // Each ping cancels whatever task is pending, including a scheduled 3 s reconnect, and
            // arms a new 60 s watchdog. The watchdog therefore runs only after 60 s without a
            // ping.
            lastPingTime = System.currentTimeMillis();
            // 重置重连定时器
            if (reconnectRunnable != null) {
              reconnectHandler.removeCallbacks(reconnectRunnable);
            }
            reconnectRunnable = () -> {
              // 检查连接状态，如果超过60秒没收到ping，触发重连
              ensureConnectionInternal();
            };
            reconnectHandler.postDelayed(reconnectRunnable, 60000);  // 60秒超时
            return;
          }

          // 解析消息
          JSONObject message = json.optJSONObject("message");
          if (message != null) {
            String channel = channelFromFrame(json);
            if (channel == null) {
              return;
            }
            String msgType = message.optString("type");
            
            // Copies the message into a bridge map. Long values become doubles, nested objects and
            // arrays are converted recursively, and JSON null or other types are skipped. A
            // JSONException skips only that key.
            WritableMap params = Arguments.createMap();
            Iterator<String> keys = message.keys();
            while (keys.hasNext()) {
              String key = keys.next();
              try {
                Object value = message.get(key);
                if (value instanceof String) {
                  params.putString(key, (String) value);
                } else if (value instanceof Integer) {
                  params.putInt(key, (Integer) value);
                } else if (value instanceof Double) {
                  params.putDouble(key, (Double) value);
                } else if (value instanceof Long) {
                  params.putDouble(key, ((Long) value).doubleValue());
                } else if (value instanceof Boolean) {
                  params.putBoolean(key, (Boolean) value);
                } else if (value instanceof JSONObject) {
                  params.putMap(key, convertJsonToWritableMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                  params.putArray(key, convertJsonToWritableArray((JSONArray) value));
                }
              } catch (JSONException e) {
                Log.e(TAG, "Error converting JSON to WritableMap: " + e.getMessage());
              }
            }
            
            // Group_agent chat messages, and TaskChannel tasks whose body holds a group_agent
            // object, go to DidReceiveGroupAgentMessage. ChatChannel chat and cmd messages get
            // their own events, and any other channel and type pair is dropped.
            if ("ChatChannel".equals(channel) && "group_agent".equals(msgType)) {
              emitGroupAgentMessage(params, "chat");
            } else if ("TaskChannel".equals(channel) && "task".equals(msgType) && 
                message.optJSONObject("body") != null && 
                message.optJSONObject("body").optJSONObject("group_agent") != null) {
              emitGroupAgentMessage(params, "task");
            } else if ("ChatChannel".equals(channel) && "chat".equals(msgType)) {
              // ChatChannel 的普通聊天消息
              WritableMap payload = Arguments.createMap();
              payload.putMap("message", params);
              sendEvent("DidReceiveChatMessage", payload);
            } else if ("ChatChannel".equals(channel) && "cmd".equals(msgType)) {
              // ChatChannel 的命令消息
              String action = message.optString("action");
              // All three action branches emit the same DidReceiveCMDMessage payload; JS reads the
              // action from the message map.
              if ("message_updated".equals(action)) {
                // 处理消息更新命令
                WritableMap payload = Arguments.createMap();
                payload.putMap("message", params);
                sendEvent("DidReceiveCMDMessage", payload);
              } else if ("session_created".equals(action)) {
                // 处理会话创建命令
                WritableMap payload = Arguments.createMap();
                payload.putMap("message", params);
                sendEvent("DidReceiveCMDMessage", payload);
              } else {
                // 处理其他命令
                WritableMap payload = Arguments.createMap();
                payload.putMap("message", params);
                sendEvent("DidReceiveCMDMessage", payload);
              }
            }
          }
        } catch (Exception e) {
          // Text frames that are not JSON, and any other errors while handling them, are logged
          // and the frame is dropped.
          Log.e(TAG, "Error parsing message: " + e.getMessage());
        }
      }

      @Override
      public void onMessage(@NonNull WebSocket webSocket, @NonNull ByteString bytes) {
        // 处理二进制消息
        String base64 = bytes.base64();
        sendEvent("DidReceiveBinaryMessage", base64);
      }

      @Override
      public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, @Nullable Response response) {
        // 检查是否是当前的 WebSocket 实例
        if (WebSocketManagerModule.this.webSocket != webSocket) {
          return;
        }
        // 详细的错误日志
        Log.e(TAG, "WebSocket error class: " + t.getClass().getSimpleName());
        // The heartbeat is reset to 0 so the staleness checks ignore the dead socket; recovery
        // comes from the 3 s reconnect scheduled below.
        socketState = "error";
        chatChannelState = "disconnected";
        taskChannelState = "disconnected";
        lastPingTime = 0;  // 重置心跳时间
        emitWebSocketState("socket_failure");

        // 检查是否是认证错误
        String errorMsg = t.getMessage();
        // An error message containing unauthorized, session or rejected clears the stored session
        // key, so the reconnect URL leaves out session_key while the bearer token is kept.
        if (errorMsg != null && (errorMsg.contains("unauthorized") || errorMsg.contains("session") || errorMsg.contains("rejected"))) {
          Log.d(TAG, "Authentication error detected, clearing session key");
          // 清除sessionKey，让系统使用新的凭证
          WebSocketManagerModule.this.sessionKey = null;
        }
        sendEvent("DidReceiveErrorMessage", errorMsg != null ? errorMsg : "Unknown error");
        scheduleReconnect();
      }

      @Override
      public void onClosed(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
        // 只有当前的 WebSocket 实例才执行清理逻辑
        if (WebSocketManagerModule.this.webSocket != webSocket) {
          return;
        }
        // 立即重置所有状态到断开连接
        socketState = "disconnected";
        chatChannelState = "disconnected";
        taskChannelState = "disconnected";
        lastPingTime = 0;  // 重置心跳时间
        emitWebSocketState("socket_closed");
        // A close also reconnects after 3 s while shouldReconnect is true; socketDisconnect clears
        // that flag first, so its own close does not.
        scheduleReconnect();
      }
    });
  }

  /**
   * 重新连接 WebSocket
   */
  public void reconnectWebSocket() {
    // Needs the values of an earlier socketConnect, including a non-null token, so a connection
    // opened without a token is not re-established here.
    if (!shouldReconnect || url == null || token == null) {
      return;
    }
    Log.d(TAG, "Reconnecting web socket...");
    // Goes through socketConnect, which emits socket_connect, closes the current socket and opens
    // a new one with the saved values.
    socketConnect(url, token, sessionKey);
  }

  /**
   * 自动重连机制 - 快速重连
   */
  private void scheduleReconnect() {
    if (!shouldReconnect) {
      return;
    }
    
    // 取消之前的重连计划
    if (reconnectRunnable != null) {
      reconnectHandler.removeCallbacks(reconnectRunnable);
    }
    
    // 3秒后重连
    reconnectRunnable = this::reconnectWebSocket;
    reconnectHandler.postDelayed(reconnectRunnable, 3000);
  }


  /**
   * Produces a JSON string such as {"channel":"ChatChannel"}; frames carry it as a string value,
   * not as a nested object.
   */
  private String createChannelIdentifier(String channel) {
    try {
      JSONObject identifier = new JSONObject();
      identifier.put("channel", channel);
      return identifier.toString();
    } catch (JSONException e) {
      Log.e(TAG, "Error creating channel identifier: " + e.getMessage());
      return null;
    }
  }

  /**
   * The reverse of createChannelIdentifier. It returns ChatChannel or TaskChannel, and null for a
   * missing or malformed identifier or for any other channel.
   */
  private String channelFromFrame(JSONObject json) {
    String identifier = json.optString("identifier", "");
    try {
      JSONObject parsed = new JSONObject(identifier);
      String channel = parsed.optString("channel", "");
      if ("ChatChannel".equals(channel) || "TaskChannel".equals(channel)) {
        return channel;
      }
    } catch (JSONException ignored) {
    }
    return null;
  }

  /**
   * source_channel is "chat" or "task" as passed by onMessage; the receive time goes in as a
   * double, since the bridge map has no long type.
   */
  private void emitGroupAgentMessage(WritableMap message, String sourceChannel) {
    WritableMap payload = Arguments.createMap();
    payload.putString("source_channel", sourceChannel);
    payload.putMap("message", message);
    payload.putDouble("received_at_ms", System.currentTimeMillis());
    sendEvent("DidReceiveGroupAgentMessage", payload);
  }

  private void emitWebSocketState(String reason) {
    WritableMap payload = Arguments.createMap();
    payload.putString("socket", socketState);
    payload.putString("chat_channel", chatChannelState);
    payload.putString("task_channel", taskChannelState);
    // Stricter than ensureConnection: the socket and both channels must be connected.
    payload.putBoolean("fully_ready", "connected".equals(socketState)
      && "connected".equals(chatChannelState)
      && "connected".equals(taskChannelState));
    payload.putString("reason", reason);
    sendEvent("DidReceiveWebSocketState", payload);
  }

  /**
   * 订阅频道
   */
  @ReactMethod
  public void subscribeToChannel(String channel) {
    // Sends {"command":"subscribe","identifier":"{\"channel\":\"ChatChannel\"}"} for ChatChannel,
    // on whichever socket is current.
    String channelIdentifier = createChannelIdentifier(channel);
    if (channelIdentifier == null) {
      return;
    }

    try {
      JSONObject jsonMessage = new JSONObject();
      jsonMessage.put("command", "subscribe");
      jsonMessage.put("identifier", channelIdentifier);

      String message = jsonMessage.toString();
      webSocket.send(message);
    } catch (JSONException e) {
      Log.e(TAG, "Error creating subscribe payload: " + e.getMessage());
    }
  }

  /**
   * 断开连接 - 禁用自动重连
   */
  @ReactMethod
  public void socketDisconnect() {
    // 标记不需要自动重连
    shouldReconnect = false;
    
    // 取消重连计划
    if (reconnectRunnable != null) {
      reconnectHandler.removeCallbacks(reconnectRunnable);
    }
    
    // shouldReconnect is already false here, so the onClosed that follows emits socket_closed but
    // schedules nothing.
    if (webSocket != null) {
      webSocket.close(1000, "Disconnecting");
    }
    // The states are set at once rather than waiting for the close to finish.
    socketState = "disconnected";
    chatChannelState = "disconnected";
    taskChannelState = "disconnected";
    emitWebSocketState("socket_disconnect");
  }

  @ReactMethod
  public void sendMessage(String messageString) {
  
    try {
      // 应用内 mock：message 字段以 echoLocal: 开头时，不发送给后端，原样回显
      JSONObject msgJson = new JSONObject(messageString);
      String text = msgJson.optString("text");
      if (text != null && text.startsWith("echoLocal:")) {
        String senderId = msgJson.optString("senderId");
        String receiverId = msgJson.optString("receiverId");

        // For example, {"text":"echoLocal:hi","senderId":"a","receiverId":"b","isOutgoing":true}
        // is emitted with senderId "b", receiverId "a" and isOutgoing false. A missing isOutgoing
        // reads as false and becomes true.
        boolean isOutgoing = !msgJson.optBoolean("isOutgoing");

        JSONObject echo = new JSONObject(messageString);
        echo.put("senderId", receiverId);
        echo.put("receiverId", senderId);
        echo.put("isOutgoing", isOutgoing);

        // JS takes a map, in the shape of a received chat message.
        WritableMap payload = Arguments.createMap();
        payload.putMap("message", convertJsonToWritableMap(echo));
        sendEvent("DidReceiveChatMessage", payload);
        return;
      }

      String channelIdentifier = createChannelIdentifier("ChatChannel");
      if (channelIdentifier == null) {
        return;
      }

      // The caller's raw string goes into data, inside a message command addressed to ChatChannel.
      JSONObject jsonMessage = new JSONObject();
      jsonMessage.put("command", "message");
      jsonMessage.put("identifier", channelIdentifier);
      jsonMessage.put("data", messageString);

      String message = jsonMessage.toString();
      
      // 发送前检查连接
      long now = System.currentTimeMillis();
      // When the heartbeat is more than 30 s old, this reconnects first and sends 5 s later. The
      // delayed lambda reads the webSocket field when it runs, so it uses whatever socket is
      // current then.
      if (lastPingTime > 0 && now - lastPingTime > PING_TIMEOUT) {
        Log.d(TAG, "Connection stale, reconnecting...");
        reconnectWebSocket();
        // 等待重连后再发送
        new Handler(Looper.getMainLooper()).postDelayed(() -> webSocket.send(message), 5000);
      } else {
        webSocket.send(message);
      }
    } catch (JSONException e) {
      Log.e(TAG, "Error sending message: " + e.getMessage());
    }
  }

  @ReactMethod
  public void sendAck(ReadableMap ack) {
    // serverMessageId is read from the map. The optional timestamp becomes the string form of a
    // double, so 1234 gives "1234.0", or "" when the key is absent.
    String messageId = ack.getString("serverMessageId");
    String timestamp = ack.hasKey("timestamp") ? String.valueOf(ack.getDouble("timestamp")) : "";
    String channelIdentifier = createChannelIdentifier("ChatChannel");
    if (channelIdentifier == null) {
      return;
    }

    try {
      JSONObject ackData = new JSONObject();
      ackData.put("action", "ack");
      ackData.put("messageId", messageId);
      ackData.put("timestamp", timestamp);

      JSONObject jsonMessage = new JSONObject();
      jsonMessage.put("command", "message");
      jsonMessage.put("identifier", channelIdentifier);
      // The ack is sent like a chat message: a JSON string in data, inside a message command on
      // ChatChannel.
      jsonMessage.put("data", ackData.toString());

      String message = jsonMessage.toString();
      webSocket.send(message);
    } catch (JSONException e) {
      Log.e(TAG, "Error sending ack: " + e.getMessage());
    }
  }

  /**
   * Delivers each event to JS listeners through the device event emitter of this module's React
   * context.
   */
  private void sendEvent(String eventName, @Nullable Object params) {
    getReactApplicationContext()
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(eventName, params);
  }

  /**
   * Uses the same type mapping as the loop in onMessage, except that a JSONException here
   * propagates to the caller instead of skipping a single key.
   */
  private WritableMap convertJsonToWritableMap(JSONObject jsonObject) throws JSONException {
    WritableMap writableMap = Arguments.createMap();
    Iterator<String> iterator = jsonObject.keys();
    while (iterator.hasNext()) {
      String key = iterator.next();
      Object value = jsonObject.get(key);
      if (value instanceof String) {
        writableMap.putString(key, (String) value);
      } else if (value instanceof Integer) {
        writableMap.putInt(key, (Integer) value);
      } else if (value instanceof Double) {
        writableMap.putDouble(key, (Double) value);
      } else if (value instanceof Long) {
        writableMap.putDouble(key, ((Long) value).doubleValue());
      } else if (value instanceof Boolean) {
        writableMap.putBoolean(key, (Boolean) value);
      } else if (value instanceof JSONObject) {
        writableMap.putMap(key, convertJsonToWritableMap((JSONObject) value));
      } else if (value instanceof JSONArray) {
        writableMap.putArray(key, convertJsonToWritableArray((JSONArray) value));
      }
    }
    return writableMap;
  }

  /**
   * Works element by element like convertJsonToWritableMap. Null and unsupported elements are
   * skipped, so [1, null, "a"] becomes [1, "a"].
   */
  private WritableArray convertJsonToWritableArray(JSONArray jsonArray) throws JSONException {
    WritableArray writableArray = Arguments.createArray();
    for (int i = 0; i < jsonArray.length(); i++) {
      Object value = jsonArray.get(i);
      if (value instanceof String) {
        writableArray.pushString((String) value);
      } else if (value instanceof Integer) {
        writableArray.pushInt((Integer) value);
      } else if (value instanceof Double) {
        writableArray.pushDouble((Double) value);
      } else if (value instanceof Long) {
        writableArray.pushDouble(((Long) value).doubleValue());
      } else if (value instanceof Boolean) {
        writableArray.pushBoolean((Boolean) value);
      } else if (value instanceof JSONObject) {
        writableArray.pushMap(convertJsonToWritableMap((JSONObject) value));
      } else if (value instanceof JSONArray) {
        writableArray.pushArray(convertJsonToWritableArray((JSONArray) value));
      }
    }
    return writableArray;
  }

}
