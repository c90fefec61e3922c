/*
 * Lets both JavaScript and native code emit named device events back to JavaScript. The module is
 * registered under the name "FTRNNotification". Its constructor stores the React context in a
 * static field, so the static sendEvent works without a module instance. If no module has been
 * constructed, or the JS runtime is not active, events are dropped.
 */
package com.albevex.app.easebridge;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

public class EaseEventModule extends ReactContextBaseJavaModule {
    public static final String REACT_CLASS = "FTRNNotification";
    /**
     * This field is shared across instances, and each new module overwrites it with its own
     * context.
     */
    private static ReactApplicationContext reactContext;

    public EaseEventModule(ReactApplicationContext mContext) {
        super(mContext);
        reactContext = mContext;
    }

    /**
     * Exposes a single fixed constant to JavaScript when the module loads.
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("EXAMPLE_CONSTANT", "example");
        return constants;
    }

    /**
     * Callable from JS. It re-emits the given map as a device event under the given name.
     */
    @ReactMethod
    public void sendEventInJS(String name, ReadableMap map) {
        try {
            Log.d("YC", "sendEventInJS");
            // Events are dropped silently when the catalyst instance is not active, for example
            // during a reload.
            if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
                WritableMap writableMap = Arguments.createMap();
                // Copies the JS-supplied entries into a newly created writable map, which is then
                // emitted.
                writableMap.merge(map);
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(name, writableMap);
            }
        } catch (RuntimeException e) {
            Log.e("YC", "java.lang.RuntimeException:" + e);
        }
    }

    /**
     * Native-side entry point. Any class can push an event to JS without holding the module.
     */
    public static void sendEvent(String name, WritableMap params) {
        try {
            if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(name, params);
            }
        } catch (RuntimeException e) {
            Log.e("YC", "java.lang.RuntimeException:" + e);
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
