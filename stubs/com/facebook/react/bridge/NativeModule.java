// Stand-in: React Native's NativeModule, a Java module JS reaches by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
