/*
 * Bridges a chat WebSocket, opened with OkHttp, to React Native JavaScript. JS calls socketConnect
 * with a URL, a bearer token and an optional session key, and each new socket subscribes to
 * ChatChannel once it opens. Incoming JSON frames are either server pings or payloads under
 * "message". A ping stamps lastPingTime and reschedules a delayed liveness check on the
 * main-thread handler; a payload is converted to a WritableMap and emitted as a device event
 * chosen by its type. Outgoing chat messages and acks are wrapped in command envelopes with the
 * same channel identifier, and the stored connection fields let later calls reconnect with the
 * last credentials.
 */
package com.albevex.app.easebridge;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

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

/**
 * The constructor stores each new module in a static field, so native code can reach the latest
 * one through getInstance.
 */
public class WebSocketManagerModule extends ReactContextBaseJavaModule {
  
  private static final String TAG = "YC";
  
  /**
   * Set by socketConnect; subscribeToChannel, sendMessage and sendAck call send on it with no null
   * check, so a connect must come first.
   */
  private WebSocket webSocket;
  /**
   * The last connect arguments are kept so reconnectWebSocket can repeat the connect; onFailure
   * may clear sessionKey, and a reconnect then omits it.
   */
  private String url;
  private String token;
  private String sessionKey;
  
  /**
   * Wall-clock millis of the last server ping; 0 means no ping has arrived, which every staleness
   * check treats as not connected.
   */
  private long lastPingTime = 0L;
  /**
   * The handler is bound to the main looper, so the delayed liveness check runs on the UI thread
   * even though pings arrive on OkHttp's thread.
   */
  private Handler reconnectHandler;
  private Runnable reconnectRunnable;
  /**
   * Example: a ping at t=100000 and a check at t=131000 give a gap of 31000, which is over 30000,
   * so the connection counts as stale.
   */
  private static final long PING_TIMEOUT = 30000L; 
  
  private static WebSocketManagerModule instance = null;

  /**
   * Returns null before any module is built and after onCatalystInstanceDestroy.
   */
  public static WebSocketManagerModule getInstance() {
    return instance;
 }

  public WebSocketManagerModule(ReactApplicationContext reactContext) {
    super(reactContext);
    instance = this;
    reconnectHandler = new Handler(Looper.getMainLooper());
  }

  @Override
  public void onCatalystInstanceDestroy() {
     super.onCatalystInstanceDestroy();
     // The socket and its pending liveness check end with the instance.
     socketDisconnect();
     instance = null;
  }

  @Override
  public String getName() {
    return "WebSocketManagerModule";
  }
  

  @ReactMethod
  public void sayHello(Callback callback) {
    callback.invoke("Hello, world!");
  }
  
  @ReactMethod
  public void ensureConnection(Callback callback) {
     // The callback gets true only when a ping arrived within PING_TIMEOUT. Otherwise a reconnect
     // is started and false is sent, which means a connect was begun, not that it failed.
     long currentTime = System.currentTimeMillis();
     if (lastPingTime > 0 && currentTime - lastPingTime > PING_TIMEOUT) {
       Log.d(TAG, "Connection stale, reconnecting...");
       reconnectWebSocket();
       callback.invoke(false);
     } else if (lastPingTime > 0) {
       callback.invoke(true);
     } else {
       reconnectWebSocket();
       callback.invoke(false);
     }
  }
  
  /**
   * This is ensureConnection without the callback, used by the delayed liveness check; a recent
   * ping leaves the socket alone.
   */
  private void ensureConnectionInternal() {
     long currentTime = System.currentTimeMillis();
     if (lastPingTime > 0 && currentTime - lastPingTime > PING_TIMEOUT) {
       Log.d(TAG, "Connection stale, reconnecting...");
       reconnectWebSocket();
     } else if (lastPingTime == 0) {
       reconnectWebSocket();
    }
  }
  
  @ReactMethod
  public void socketConnect(String url, String token, String sessionKey) {
    // The arguments are stored before the URL is built, so a later reconnect repeats them exactly.
    this.url = url;
    this.token = token;
    this.sessionKey = sessionKey;
    
    Log.d(TAG, "socketConnect: " + url);
    
    StringBuilder urlBuilder = new StringBuilder(url);
    
    boolean hasQueryParams = url.contains("?");
    boolean hasSessionKey = sessionKey != null && !sessionKey.isEmpty();
    
    // Example: a base B with no '?' and key k gives B?session_key=k&client_type=android, while a
    // base already holding '?' gets '&' before session_key. The key is appended as given, with no
    // URL encoding.
    if (hasSessionKey) {
      urlBuilder.append(hasQueryParams ? "&" : "?")
             .append("session_key=")
             .append(sessionKey);
      // Once any parameter is present, client_type must follow with '&'.
      hasQueryParams = true;
      Log.d(TAG, "Using session key");
    }
    
    urlBuilder.append(hasQueryParams ? "&" : "?")
           .append("client_type=android");
    
    String finalUrl = urlBuilder.toString();
    // The session key is redacted from the logged URL
    Log.d(TAG, "Final WebSocket URL: " + (hasSessionKey ? finalUrl.replace(sessionKey, "***") : finalUrl));

    // A read timeout of 0 turns off OkHttp's read timeout, so an idle long-lived socket is not
    // dropped by the client; liveness is judged from pings instead. A new client is built on every
    // connect.
    OkHttpClient client = new OkHttpClient.Builder()
      .readTimeout(0, TimeUnit.MILLISECONDS)
      .build();

    Request.Builder requestBuilder = new Request.Builder()
       .url(finalUrl);
    
    // A null or empty token sends no Authorization header, but reconnectWebSocket still needs a
    // non-null token to run.
    if (token != null && !token.isEmpty()) {
       requestBuilder.addHeader("Authorization", "Bearer " + token);
       Log.d(TAG, "Token added to Authorization header");
    }
    
    Request request = requestBuilder.build();

    // A reconnect replaces the socket: the old one is closed, so its listener stops delivering.
    if (webSocket != null) {
       webSocket.close(1000, "Reconnecting");
    }
    // newWebSocket returns at once and connects in the background; the listener's callbacks run on
    // OkHttp's threads.
    webSocket = client.newWebSocket(request, new WebSocketListener() {
       @Override
       public void onOpen(WebSocket webSocket, Response response) {
          Log.d(TAG, "WebSocket connected");
          // This runs on every open, reconnects included, so each new socket subscribes again.
          subscribeToChannel("ChatChannel");
       }

       @Override
       public void onMessage(WebSocket webSocket, String text) {
        try {
          // Text that is not a JSON object throws and is caught below, so the frame is logged and
          // dropped.
          JSONObject receivedData = new JSONObject(text);
          
          // Each ping refreshes the liveness check scheduled a minute later
          if ("ping".equals(receivedData.optString("type"))) {
             lastPingTime = System.currentTimeMillis();
             
             reconnectHandler.removeCallbacks(reconnectRunnable);
             
             reconnectRunnable = new Runnable() {
                @Override
                public void run() {
                  ensureConnectionInternal();
                }
             };
             
             // Each ping replaces the pending check, so it fires only after 60000 ms with no ping.
             // By then the gap is over PING_TIMEOUT, so ensureConnectionInternal always
             // reconnects.
             reconnectHandler.postDelayed(reconnectRunnable, 60000L);
             return;
          }
          
          // A frame with no object under "message" produces no event.
          JSONObject messageObj = receivedData.optJSONObject("message");
          if (messageObj != null) {
             Log.d(TAG, "message: " + messageObj.toString());
             
             String messageType = messageObj.optString("type");
             
             WritableMap eventParams = Arguments.createMap();
             
             // Every top-level field is copied into eventParams. Nulls and other types match no
             // branch and are left out, and longs become doubles, so values above 2^53 lose
             // precision.
             Iterator<String> keys = messageObj.keys();
             while (keys.hasNext()) {
               String key = keys.next();
               try {
                 Object value = messageObj.get(key);
                 if (value instanceof String) {
                   eventParams.putString(key, (String) value);
                 } else if (value instanceof Integer) {
                   eventParams.putInt(key, (Integer) value);
                 } else if (value instanceof Double) {
                   eventParams.putDouble(key, (Double) value);
                 } else if (value instanceof Long) {
                   eventParams.putDouble(key, ((Long) value).doubleValue());
                 } else if (value instanceof Boolean) {
                   eventParams.putBoolean(key, (Boolean) value);
                 } else if (value instanceof JSONObject) {
                   eventParams.putMap(key, convertJsonToWritableMap((JSONObject) value));
                 } else if (value instanceof JSONArray) {
                   eventParams.putArray(key, convertJsonToWritableArray((JSONArray) value));
                 }
               } catch (JSONException e) {
                 Log.e(TAG, "Error converting JSON to WritableMap: " + e.getMessage());
               }
             }
             
             // Only the "chat" and "cmd" types are emitted; any other type is dropped after
             // conversion.
             if ("chat".equals(messageType)) {
               Log.d(TAG, "Received chat message: " + messageObj);
               WritableMap params = Arguments.createMap();
               params.putMap("message", eventParams);
               sendEvent("DidReceiveChatMessage", params);
                
                
             } else if ("cmd".equals(messageType)) {
                String action = messageObj.optString("action");
                
                
                // All three action branches emit the same DidReceiveCMDMessage event with the same
                // params and differ only in what they log.
                if ("message_updated".equals(action)) {
                   Log.d(TAG, "message_updated data: " + messageObj);
                   WritableMap params = Arguments.createMap();
                   params.putMap("message", eventParams);
                   sendEvent("DidReceiveCMDMessage", params);
                } else if ("session_created".equals(action)) {
                   Log.d(TAG, "=== Session Created Event ===");
                   Log.d(TAG, "session_created data: " + messageObj);
                   WritableMap params = Arguments.createMap();
                   params.putMap("message", eventParams);
                   sendEvent("DidReceiveCMDMessage", params);
                } else {
                   WritableMap params = Arguments.createMap();
                   params.putMap("message", eventParams);
                   sendEvent("DidReceiveCMDMessage", params);
                }
             }
          }
        } catch (Exception e) {
          Log.e(TAG, "Error parsing message: " + e.getMessage());
        }
     }

     @Override
     public void onMessage(WebSocket webSocket, ByteString bytes) {
       // Binary frames reach JS as a Base64 string rather than a map.
       String base64Data = bytes.base64();
       sendEvent("DidReceiveBinaryMessage", base64Data);
     }

     @Override
     public void onFailure(WebSocket webSocket, Throwable t, Response response) {
       Log.e(TAG, "WebSocket error: " + t.getMessage());
       
       String errorMsg = t.getMessage();
       // The match is case-sensitive and checks the three substrings. On a match the session key
       // is cleared, so the next reconnect connects without session_key; no reconnect is started
       // here.
       if (errorMsg != null && (
           errorMsg.contains("unauthorized") || 
           errorMsg.contains("session") || 
           errorMsg.contains("rejected"))) {
         Log.d(TAG, "Authentication error detected, clearing session key");
       
         WebSocketManagerModule.this.sessionKey = null;
       }
       
       // JS always gets a string, and a null failure message becomes "Unknown error".
       sendEvent("DidReceiveErrorMessage", errorMsg != null ? errorMsg : "Unknown error");
     }
    });
  }

  public void reconnectWebSocket() {
    // Does nothing until socketConnect has stored a URL and a non-null token. The reconnect goes
    // through socketConnect, which closes the current socket first.
    if (this.url != null && this.token != null) {
       Log.d(TAG, "Reconnecting web socket...");
       socketConnect(this.url, this.token, this.sessionKey);
    }
  }
  

  /**
   * Example: "ChatChannel" gives the string {"channel":"ChatChannel"}. Each command carries this
   * identifier as an escaped string, not as a nested object. Returns null on JSONException, and
   * every caller then sends nothing.
   */
  private String createChannelIdentifier(String channelName) {
     try {
        JSONObject channelObj = new JSONObject();
        channelObj.put("channel", channelName);
        return channelObj.toString();
     } catch (JSONException e) {
        Log.e(TAG, "Error creating channel identifier: " + e.getMessage());
        return null;
     }
  }
  
  @ReactMethod
  public void subscribeToChannel(String channelName) {
     String identifier = createChannelIdentifier(channelName);
     if (identifier == null) return;
     
     try {
        JSONObject commandObj = new JSONObject();
        commandObj.put("command", "subscribe");
        commandObj.put("identifier", identifier);
        
        String commandStr = commandObj.toString();
        Log.d(TAG, "Subscribing with payload: " + commandStr);
        // Uses the field, which holds the socket from the latest connect.
        webSocket.send(commandStr);
     } catch (JSONException e) {
        Log.e(TAG, "Error creating subscribe payload: " + e.getMessage());
     }
  }
  

  @ReactMethod
  public void socketDisconnect() {
     // The pending liveness check would reconnect: it is dropped, and the next connect's pings
     // schedule it again.
     reconnectHandler.removeCallbacks(reconnectRunnable);
     if (webSocket != null) {
       // After the close, the field still refers to the closed socket until the next
       // socketConnect.
       webSocket.close(1000, "Disconnecting");
     }
  }
  

  @ReactMethod
  public void sendMessage(String message) {
    Log.d(TAG, "sendMessage: " + message);
    
    try {
      // The message must be a JSON object string; otherwise the JSONException is logged and
      // nothing is sent or echoed.
      JSONObject messageObj = new JSONObject(message);
      String text = messageObj.optString("text");
      
      // Messages prefixed with "echoLocal:" are mirrored back locally with sender and receiver swapped
      if (text != null && text.startsWith("echoLocal:")) {
        String senderId = messageObj.optString("senderId");
        String receiverId = messageObj.optString("receiverId");
        // optBoolean gives false for a missing key, so a message without isOutgoing echoes back
        // with isOutgoing true.
        boolean isOutgoing = !messageObj.optBoolean("isOutgoing");
        
        // Parsing the raw string again leaves messageObj unchanged while the copy is swapped.
        JSONObject newMessageObj = new JSONObject(message);
        newMessageObj.put("senderId", receiverId);
        newMessageObj.put("receiverId", senderId);
        newMessageObj.put("isOutgoing", isOutgoing);
        
        // JS takes a map, in the shape of a received chat message.
        WritableMap echoParams = Arguments.createMap();
        echoParams.putMap("message", convertJsonToWritableMap(newMessageObj));
        sendEvent("DidReceiveChatMessage", echoParams);
        return;
      }
      
      String identifier = createChannelIdentifier("ChatChannel");
      if (identifier == null) return;
      
      JSONObject dataObj = new JSONObject();
      dataObj.put("command", "message");
      dataObj.put("identifier", identifier);
      // The caller's JSON is sent as a string under "data", not as a nested object.
      dataObj.put("data", message);
      
      String dataStr = dataObj.toString();
      
      long currentTime = System.currentTimeMillis();
      // A stale connection is reconnected, and the send is retried 5000 ms later on the main
      // thread through whatever socket the field holds then. With no ping yet, the else branch
      // sends at once.
      if (lastPingTime > 0 && currentTime - lastPingTime > PING_TIMEOUT) {
        Log.d(TAG, "Connection stale, reconnecting...");
        reconnectWebSocket();
        
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
           webSocket.send(dataStr);
        }, 5000L);
      } else {
        webSocket.send(dataStr);
      }
    } catch (JSONException e) {
      Log.e(TAG, "Error sending message: " + e.getMessage());
    }
  }
  

  @ReactMethod
  public void sendAck(ReadableMap params) {
     Log.d(TAG, "sendAck: " + params);
     
     String serverMessageId = params.getString("serverMessageId");
     // The timestamp is sent as the text of a double, so 1500 becomes "1500.0" and 12345678
     // becomes "1.2345678E7". A missing key gives an empty string.
     String timestamp = params.hasKey("timestamp") ? String.valueOf(params.getDouble("timestamp")) : "";
     
     String identifier = createChannelIdentifier("ChatChannel");
     if (identifier == null) return;
     
     try {
        JSONObject ackObj = new JSONObject();
        ackObj.put("action", "ack");
        ackObj.put("messageId", serverMessageId);
        ackObj.put("timestamp", timestamp);
        
        JSONObject dataObj = new JSONObject();
        dataObj.put("command", "message");
        dataObj.put("identifier", identifier);
        // The ack is serialized into "data", using the same envelope as sendMessage.
        dataObj.put("data", ackObj.toString());
        
        String ackStr = dataObj.toString();
        Log.d(TAG, "Sending ack payload: " + ackStr);
        webSocket.send(ackStr);
     } catch (JSONException e) {
        Log.e(TAG, "Error sending ack: " + e.getMessage());
     }
  }
  

  private void sendEvent(String eventName, Object params) {
     // Events reach JS listeners through the device event emitter, and params may be a map or a
     // plain string.
     getReactApplicationContext()
       .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
       .emit(eventName, params);
  }
  

  /**
   * Converts recursively with the same type mapping as onMessage, skipping nulls. Unlike
   * onMessage, a failing key throws out of the whole conversion.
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
  

  private WritableArray convertJsonToWritableArray(JSONArray jsonArray) throws JSONException {
     WritableArray writableArray = Arguments.createArray();
     
     // Null and unsupported elements are skipped, so indices can shift: [1,null,2] becomes [1,2].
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
