/*
 * Turns picture-in-picture control broadcasts into play or pause calls on the player of the
 * activity held by a static listener.
 */
package com.example.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.example.myapp.MainActivity;
import com.example.myapp.MainActivityPipListener;
import com.example.myapp.PipDelayedRunnable;

public class PipActionReceiver extends BroadcastReceiver {

  static PipListener listener;


  @Override
  public void onReceive(Context context, Intent intent) {
    if (listener == null) return;

    // Assumes the listener is a MainActivityPipListener; any other PipListener would fail this
    // cast.
    MainActivity activity = ((MainActivityPipListener) listener).activity;

    String action = intent.getAction();
    if (action == null) {
      return;
    }
    // Matched by substring, so any action containing the marker counts; the delayed runnable is
    // posted whether or not either matched.
    if (action.contains("PIP_ACTION_PLAY")) {
      activity.videoPlayer.getPlayer().play();
    } else if (action.contains("PIP_ACTION_PAUSE")) {
      activity.videoPlayer.getPlayer().pause();
    }

    Handler h = new Handler();
    h.postDelayed(
      new PipDelayedRunnable(activity), 100
    );

  }


  public static void setListener(PipListener listener) {
    PipActionReceiver.listener = listener;
  }

  public interface PipListener {
  }
}
