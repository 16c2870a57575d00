/*
 * Hosts the Flutter UI and bridges it to a native video player. Creation installs the
 * picture-in-picture listener read by PipActionReceiver and runs a fragment transaction for any
 * player fragment kept under its tag; engine setup registers two platform view factories and
 * channel handlers. Picture-in-picture changes are stored in a flag and passed to the player, and
 * onDestroy reads that flag.
 */
package com.example.myapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.myapp.channel.NativeChannelRegistrar;
import com.example.player.PipActionReceiver;
import com.example.player.PlayerViewFactory;
import com.example.player.VideoPlayerController;
import com.cydara.iNews.R;

import d.d.a.c.c.b.p;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class MainActivity extends FlutterFragmentActivity {

    /**
     * May stay null; the callbacks below check it before use.
     */
    public VideoPlayerController videoPlayer;
    private boolean inPictureInPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().getRootView().setBackgroundResource(R.color.inews_launch_bg);

        // Must come before any picture-in-picture broadcast, since PipActionReceiver ignores
        // broadcasts while its static listener is null.
        PipActionReceiver.setListener(new MainActivityPipListener(this));

        Context context = getApplicationContext();

        new p(context).a().f(new ActivityCallback(this));

        // player fragments restored from an earlier instance
        Fragment videoPlayerFragment = q().X("TAG_VIDEO_PLAYER");
        // Each tag is looked up separately, so either, both or neither fragment may be handled; a
        // missing one is skipped.
        if (videoPlayerFragment != null) {
            FragmentTransaction ft = q().h();
            ft.j(videoPlayerFragment);
            ft.h();
        }
        Fragment audioPlayerFragment = q().X("TAG_AUDIO_PLAYER");
        if (audioPlayerFragment != null) {
            FragmentTransaction ft = q().h();
            ft.j(audioPlayerFragment);
            ft.h();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only logs the app link bundle and its nested extras; if the outer bundle is absent, both
        // are null and logBundle returns at once.
        Bundle targetUrlData = intent.getBundleExtra("al_applink_data");
        Bundle targetUrlExtra = targetUrlData == null ? null : targetUrlData.getBundle("extras");

        logBundle("targetUrlData", targetUrlData);
        logBundle("targetUrlExtra", targetUrlExtra);
    }

    void logBundle(String tag, Bundle b) {
        if (b == null) {
            return;
        }
        // Key and value are joined with no separator, so key "id" with value 5 logs as
        // "targetUrlData bundle: id5".
        for(String s : b.keySet()) {
            Log.d("AppCheck", tag + " bundle: " + s + b.get(s));
        }
    }

    public FlutterEngine getEngine() {
        return D();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only when the activity is destroyed while in picture-in-picture does it leave that mode,
        // free the player and finish; otherwise the player is left as is.
        if (videoPlayer != null && inPictureInPicture) {
            videoPlayer.exitPictureInPicture();
            videoPlayer.release();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        inPictureInPicture = isInPictureInPictureMode;

        if (videoPlayer == null) return;
        if (!isInPictureInPictureMode) {
            videoPlayer.exitPictureInPicture();
        } else {
            videoPlayer.enterPictureInPicture(this);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void s(FlutterEngine flutterEngine) {
        super.s(flutterEngine);

        PlatformViewRegistry registry = flutterEngine.m().J();
        registry.registerViewFactory("and-tvb-player", new PlayerViewFactory(this));
        registry.registerViewFactory("com-tvb-teadsview", new d.b.c.c_2());

        new d.b.b.e_2(this, flutterEngine.g().j());

        new NativeChannelRegistrar(this, flutterEngine.g().j());
    }
}
