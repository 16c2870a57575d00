/*
 * Bridges a native video player into React Native as the view named TVBNVideoPlayer. Each
 * @ReactProp setter receives a value from JavaScript, reads its keys and forwards them to the
 * TVBPlayerWrapperFragment held by the TVBPlayerWrapperLayout view, which owns the player
 * fragment. The playerConfig prop must come first because it creates the player. Some setters
 * check fragment for null and skip until the player exists, while the others assume it already
 * does. Events travel the other way through the layout's emitJSEvnet, and
 * getExportedCustomDirectEventTypeConstants registers each event name so that the JavaScript prop
 * of the same name receives it.
 */
package com.cydara.iNews;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.info.InteractiveLiveInfo;
import com.cydara.media.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class TVBPlayerViewManager extends SimpleViewManager<TVBPlayerWrapperLayout> {

    @Override
    public String getName() {
        // This string is the name JavaScript uses to look up the component, so it must match the
        // JavaScript side exactly.
        return "TVBNVideoPlayer";
    }

    @ReactProp(name = "playerConfig")
    public void setPlayerConfig(TVBPlayerWrapperLayout viewElement, @Nullable ReadableMap playerConfig) {
        if (playerConfig == null) {
            return;
        }
        // The player is built only once per wrapper, and later playerConfig values are ignored.
        // After that, a new stream or title has to come through updatedStream or playNextVideo.
        if (viewElement.wrapperFragment.playerAlreadyCreated()) {
            return;
        }
        String streamUrl = playerConfig.getString("streamURL");
        String playerTitle = playerConfig.getString("playerTitle");
        boolean isLive = playerConfig.getBoolean("isLive");
        boolean isInteractiveLive = playerConfig.getBoolean("isInteractiveLive");
        boolean shouldShowFullscreenBtn = playerConfig.getBoolean("shouldShowFullscreenBtn");
        // The wrapper fragment reads the map again itself, including initialQualityName,
        // initialAudioName, initialSubtitleName and adTag, so the map must carry those keys as
        // well as the ones read here.
        viewElement.wrapperFragment.startPlayerWithConfig(playerConfig);
    }
    
    @ReactProp(name = "updatedQuality")
    public void setUpdatedQuality(TVBPlayerWrapperLayout viewElement, @Nullable ReadableMap config) {
        if (config == null) {
            return;
        }
        String newQualityName = config.getString("qualityName");
        String newStreamUri = config.getString("streamURL");

        // The wrapper fragment keeps the new quality name so that later audio and stream switches
        // reuse it. The player must already exist when this runs.
        viewElement.wrapperFragment.updateQuality(newQualityName, newStreamUri);
    }

    @ReactProp(name = "updatedAudio")
    public void setUpdatedAudio(TVBPlayerWrapperLayout viewElement, @Nullable ReadableMap config) {
        if (config == null) {
            return;
        }
        String newAudioName = config.getString("audioName");
        String newStreamUri = config.getString("streamURL");

        // Audio is switched by loading a different stream URL under the quality name the wrapper
        // fragment has stored.
        viewElement.wrapperFragment.updateAudio(newAudioName, newStreamUri);
    }

    @ReactProp(name = "updatedSubtitle")
    public void setUpdatedSubtitle(TVBPlayerWrapperLayout viewElement, @Nullable ReadableMap config) {
        if (config == null) {
            return;
        }
        String newSubtitleName = config.getString("subtitleName");
        // The url key is optional. When it is absent, null is passed through to the player.
        String newSubtitleUrl = config.hasKey("url") ? config.getString("url") : null;
        viewElement.wrapperFragment.updateSubtitle(newSubtitleName, newSubtitleUrl);
    }

    @ReactProp(name = "interactiveLiveInfo")
    public void setInteractiveLiveInfo(TVBPlayerWrapperLayout viewElement, @Nullable ReadableMap config) {
        if (config == null) {
            return;
        }
        List<InteractiveLiveInfo> infoList = new ArrayList<>();
        // Without validWindowsArr the list stays empty, but errorMsg is still read and sent.
        if (config.hasKey("validWindowsArr")) {
            ReadableArray windowArr = config.getArray("validWindowsArr");
            for (int i = 0; i < windowArr.size(); ++i) {
                String winId = windowArr.getString(i);
                // Each window id in validWindowsArr needs an entry under button whose top, left,
                // width and height are numeric strings. For example, "0.25" parses to 0.25f, while
                // non-numeric text throws NumberFormatException.
                float top = Float.parseFloat(config.getMap("button").getMap(winId).getString("top"));
                float left = Float.parseFloat(config.getMap("button").getMap(winId).getString("left"));
                float width = Float.parseFloat(config.getMap("button").getMap(winId).getString("width"));
                float height = Float.parseFloat(config.getMap("button").getMap(winId).getString("height"));
                infoList.add(new InteractiveLiveInfo(top, left, width, height, winId));
            }

        }
        String errorMessage = config.getString("errorMsg");
        // Interactive-live data that arrives before the player exists is dropped, not queued.
        if (viewElement.wrapperFragment.fragment != null) {
            viewElement.wrapperFragment.fragment.updateUI(VideoPlayerUIComponent.INTERACTIVE_LIVE_UICONTROLLER, infoList, errorMessage);
        }
    }

    @ReactProp(name = "updatedStream")
    public void setUpdatedStream(TVBPlayerWrapperLayout viewElement, @Nullable ReadableMap config) {
        if (config == null) {
            return;
        }
        String newStreamUri = config.getString("streamURL");

        // Only the stream changes here. The wrapper fragment reuses its last stored quality name.
        viewElement.wrapperFragment.updateStream(newStreamUri);
    }

    @ReactProp(name = "playNextVideo")
    public void playNextVideo(TVBPlayerWrapperLayout viewElement, @Nullable ReadableMap config) {
        if (config == null) {
            return;
        }
        String newTitle = config.getString("playerTitle");
        String newStreamUrl = config.getString("streamURL");
        String newQuality = config.getString("qualityName");
        String newAudio = config.getString("audioName");
        String newSubtitleName = config.getString("subtitleName");
        // Unlike updatedSubtitle, this map names its optional subtitle key subtitleUrl rather than
        // url.
        String newSubtitleUrl = config.hasKey("subtitleUrl") ? config.getString("subtitleUrl") : null;
        String newAdTag = config.getString("adTag");
        // The live, interactive-live and fullscreen-button flags are carried over from the
        // previous bundle, so only the fields read here change.
        viewElement.wrapperFragment.playNextVideo(newTitle, newStreamUrl, newQuality, newAudio, newSubtitleName, newSubtitleUrl, newAdTag);
    }

    @ReactProp(name = "orientation")
    public void setOrientation(TVBPlayerWrapperLayout viewElement, @Nullable String orientationState) {
        // The orientation value itself is never read. Any non-null change just reports the current
        // playback position to JavaScript.
        if (orientationState == null) {
            return;
        }
        if (viewElement.wrapperFragment.fragment != null) {
            WritableMap map = Arguments.createMap();
            map.putInt("position", viewElement.wrapperFragment.fragment.getPosition());
            viewElement.wrapperFragment.wrapperLayout.emitJSEvnet("onOrientationChanged", map);
        }
    }

    @ReactProp(name = "playerSizeState")
    public void setPlayerSizeState(TVBPlayerWrapperLayout viewElement, @Nullable ReadableMap configMap) {
        if (configMap == null) {
            return;
        }
        if (viewElement.wrapperFragment.fragment != null) {
            String playerState = configMap.getString("playerSizeState");
            // Any state string containing "mini" collapses the player: it signals a configuration
            // change, hides the settings panel and disables touch. Every other value only
            // re-enables touch and leaves the settings panel as it is.
            if (playerState.contains("mini")) {
                viewElement.wrapperFragment.fragment.onConfigurationChanged(true);
                viewElement.wrapperFragment.fragment.setUIStatus(VideoPlayerUIComponent.SETTING_UICONTROLLER, DisplayStatus.HIDE_SETTING);
                viewElement.wrapperFragment.fragment.setUIStatus(VideoPlayerUIComponent.TOUCH, DisplayStatus.DISABLE_TOUCH);
            } else {
                viewElement.wrapperFragment.fragment.setUIStatus(VideoPlayerUIComponent.TOUCH, DisplayStatus.ENABLE_TOUCH);
            }
            // The position is reported after either branch, so JavaScript learns the playback
            // position at the moment of resizing.
            WritableMap map = Arguments.createMap();
            map.putInt("position", viewElement.wrapperFragment.fragment.getPosition());
            viewElement.wrapperFragment.wrapperLayout.emitJSEvnet("onPlayerSizeStateChanged", map);
        }
    }

    @Override
    protected TVBPlayerWrapperLayout createViewInstance(ThemedReactContext reactContext) {

        String android_id = Util.getAndroidDeviceId(reactContext.getApplicationContext());

        // The cast requires the current activity to be MainActivity, whose fragment manager holds
        // the wrapper fragment that the layout looks up.
        MainActivity currentActivity = (MainActivity) reactContext.getCurrentActivity();
        TVBPlayerWrapperLayout wrapper = new TVBPlayerWrapperLayout(currentActivity, reactContext);
        return wrapper;
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each key here must match a name passed to emitJSEvnet, because only registered names
        // reach a JavaScript prop.
        return MapBuilder.<String, Object>builder()
                .put("onClickSettingBtn", MapBuilder.of("registrationName", "onClickSettingBtn"))
                .put("onClickDismiss", MapBuilder.of("registrationName", "onClickDismiss"))
                .put("onClickFullScreenBtn", MapBuilder.of("registrationName", "onClickFullScreenBtn"))
                .put("onClickQualityChange", MapBuilder.of("registrationName", "onClickQualityChange"))
                .put("onClickAudioChange", MapBuilder.of("registrationName", "onClickAudioChange"))
                .put("onClickSubtitleChange", MapBuilder.of("registrationName", "onClickSubtitleChange"))
                .put("onClickInteractiveLiveBtn", MapBuilder.of("registrationName", "onClickInteractiveLiveBtn"))
                .put("onClickInteractiveLiveItem", MapBuilder.of("registrationName", "onClickInteractiveLiveItem"))
                .put("onSwipeDown", MapBuilder.of("registrationName", "onSwipeDown"))
                .put("onVideoComplete", MapBuilder.of("registrationName", "onVideoComplete"))
                .put("onVideoStart", MapBuilder.of("registrationName", "onVideoStart"))
                .put("onVideoEnd", MapBuilder.of("registrationName", "onVideoEnd"))
                .put("onVideoPlay", MapBuilder.of("registrationName", "onVideoPlay"))
                .put("onVideoPause", MapBuilder.of("registrationName", "onVideoPause"))
                .put("onSeekForward", MapBuilder.of("registrationName", "onSeekForward"))
                .put("onSeekBackward", MapBuilder.of("registrationName", "onSeekBackward"))
                .put("onOrientationChanged", MapBuilder.of("registrationName", "onOrientationChanged"))
                .put("onPlayerSizeStateChanged", MapBuilder.of("registrationName", "onPlayerSizeStateChanged"))
                .put("onVideoAdsDataSendingRequest", MapBuilder.of("registrationName", "onVideoAdsDataSendingRequest"))
                .put("onVideoAdsResponseSuccess", MapBuilder.of("registrationName", "onVideoAdsResponseSuccess"))
                .put("onVideoAdsResponseFail", MapBuilder.of("registrationName", "onVideoAdsResponseFail"))
                .build();
    }
}
