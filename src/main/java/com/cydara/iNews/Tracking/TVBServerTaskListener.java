package com.cydara.iNews.Tracking;

/**
 * No-op base class. Subclasses override only the callbacks they need.
 */
public class TVBServerTaskListener {

    public void onStart() {
        // Override to implement your actions
    }

    public void onSuccess(String result) {
        // Override to implement your actions
    }

    public void onError(String error, String log, String msg) {
        // Override to implement your actions
    }
}
