// Stand-in: React Native's NoSuchKeyException, thrown when a map lacks the key read.
package com.facebook.react.bridge;

public class NoSuchKeyException extends RuntimeException {
    public NoSuchKeyException(String msg) {
        super(msg);
    }
}
