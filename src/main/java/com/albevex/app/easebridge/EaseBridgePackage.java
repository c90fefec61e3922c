/*
 * Registers the app's native bridge with React Native. It supplies three native modules (bridge,
 * event and message) to the React context and contributes no custom views.
 */
package com.albevex.app.easebridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EaseBridgePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds fresh module instances around the given context. EaseEventModule's
        // constructor also stores that context in its static field.
        return Arrays.<NativeModule>asList(
                new EaseBridgeModule(reactContext),
                new EaseEventModule(reactContext),
                new EaseMessageModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native UI components are exposed.
        return Collections.emptyList();
    }
}
