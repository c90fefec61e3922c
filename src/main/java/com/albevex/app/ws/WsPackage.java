/*
 * Registers WebSocketManagerModule with React Native as this package's only native module and adds
 * no view managers. Each createNativeModules call builds a new module, which replaces the module's
 * static instance.
 */
package com.albevex.app.ws;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WsPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.asList(new NativeModule[]{
      new WebSocketManagerModule(reactContext), // Register the WebSocketManager module
    });
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
