/*
 * Hosts the video player as a child fragment and translates between the React view manager and the
 * player. startPlayerWithConfig builds a settings Bundle with getVodBundle, creates the player
 * through VideoPlayerFactory and places it in fl_player_container; until then fragment is null.
 * getVodBundle also stores the live, interactive and fullscreen flags and the quality and subtitle
 * names in fields, which later update calls reuse instead of receiving them again. Player
 * callbacks arrive through the two listener interfaces this class implements, and the handled ones
 * become named events sent through wrapperLayout.
 */
package com.cydara.iNews;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerAction;
import com.cydara.media.enums.VideoPlayerTrackingType;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.fragment.BaseVideoPlayerFragment;
import com.cydara.media.fragment.VideoPlayerFactory;
import com.cydara.media.util.Util;
import com.cydara.media.view.controller.impl.LanlaZaPlayerUIController;

import java.util.ArrayList;
import java.util.HashMap;

public class TVBPlayerWrapperFragment extends Fragment implements BaseVideoPlayerFragment.TvbPlayerLifeCycleListener, BaseVideoPlayerFragment.TvbPlayerTrackingController {
    /**
     * Null until startPlayerWithConfig runs. playerAlreadyCreated tests exactly this, and most
     * methods here use it without a null check.
     */
    public BaseVideoPlayerFragment fragment;
    /**
     * Set by the TVBPlayerWrapperLayout constructor. Every event sent to JavaScript goes through
     * it.
     */
    public TVBPlayerWrapperLayout wrapperLayout;
    /**
     * These fields are rewritten on every getVodBundle call. qualityName is also set by
     * updateQuality, and subtitleName by updateSubtitle.
     */
    boolean isLive;
    String qualityName;
    String subtitleName;
    boolean isInteractiveLive;
    boolean shouldShowFullscreenBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tvb_player_wrapper, container, false);
        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
		// Switches the fullscreen button between its landscape and portrait display states. This
		// assumes the player fragment already exists when the configuration changes.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fragment.setUIStatus(VideoPlayerUIComponent.FULL_SCREEN_BUTTON, DisplayStatus.FULL_SCREEN_LANDSCAPE);
		} else {
            fragment.setUIStatus(VideoPlayerUIComponent.FULL_SCREEN_BUTTON, DisplayStatus.NON_FULL_SCREEN_PORTRAIT);
		}
		super.onConfigurationChanged(newConfig);
    }
    
    @Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

    public void startPlayerWithConfig(ReadableMap playerConfig) {
        // The factory is initialised for the mobile device type before any player instance is
        // requested.
        VideoPlayerFactory.init(VideoPlayerFactory.DeviceType.MOBILE);
        String streamUrl = playerConfig.getString("streamURL");
        String playerTitle = playerConfig.getString("playerTitle");
        boolean isLive = playerConfig.getBoolean("isLive");
        boolean isInteractiveLive = playerConfig.getBoolean("isInteractiveLive");
        String qualityName = playerConfig.getString("initialQualityName");
        String audioName = playerConfig.getString("initialAudioName");
        String subtitleName = playerConfig.getString("initialSubtitleName");
        // A missing initialSubtitleUrl becomes an empty string, which getVodBundle treats like
        // null and leaves out of the bundle.
        String subtitleUrl = playerConfig.hasKey("initialSubtitleUrl") ? playerConfig.getString("initialSubtitleUrl") : "";
        String adTagUrl = playerConfig.getString("adTag");
        boolean shouldShowFullscreenBtn = playerConfig.getBoolean("shouldShowFullscreenBtn");

        // The player is created as plain (no DRM) with a 1080p quality type. The two this
        // arguments register this class for lifecycle callbacks and for tracking callbacks.
        fragment = VideoPlayerFactory.getPlayerInstance(null, false, 
                    VideoPlayerFactory.DrmType.PLAIN, VideoPlayerFactory.QualityType.QUALITY_1080P, false,
                    getVodBundle(streamUrl, playerTitle, isLive, isInteractiveLive, qualityName, audioName, subtitleName, subtitleUrl, adTagUrl, shouldShowFullscreenBtn), this, this);

        // replace swaps out any fragment already in the container. commit is asynchronous, so the
        // player view appears only once the transaction runs.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_player_container, fragment).commit();
    }

    public void updateQuality(String newQualityName, String newStreamUri) {
        this.qualityName = newQualityName;
        fragment.changeQuality(newQualityName, newStreamUri);
    }

    public void updateAudio(String newAudioName, String newStreamUri) {
        fragment.changeVideoChannelTitle(newAudioName);
        // The channel title is updated first, then the stream is reloaded under the stored quality
        // name.
        fragment.changeQuality(qualityName, newStreamUri);
    }

    public void updateSubtitle(String newSubtitleName, String newSubtitleUrl) {
        this.subtitleName = newSubtitleName;
        fragment.changeSubtitle(newSubtitleName, newSubtitleUrl);
    }

    public void updateStream(String newStreamUri) {
        fragment.changeQuality(qualityName, newStreamUri);
    }

    public boolean playerAlreadyCreated() {
        return fragment != null;
    }

    public void playNextVideo(String newTitle, String newVideoUrl, String newQuality, String newAudio, String newSubtitle, String newSubtitleUrl, String newAdTag) {
        // The title is updated in the visible UI directly and is also carried in the new bundle.
        fragment.updateUI(VideoPlayerUIComponent.TITLE, newTitle);
        fragment.updateVideo(getVodBundle(newVideoUrl, newTitle, isLive, isInteractiveLive, newQuality, newAudio, newSubtitle, newSubtitleUrl, newAdTag, shouldShowFullscreenBtn));
    }

    private Bundle getVodBundle(String streamUrl, String title, boolean isLive, boolean isInteractive, String qualityName, String audioName, String subtitleName, String subtitleUrl, String adTag, boolean shouldShowFullscreenBtn){
        String UUID = Util.str_uuid;
        Bundle bundle = new Bundle();
        bundle.putString("video_path", streamUrl);
        // Playback always starts at 0, including for videos started by playNextVideo.
        bundle.putInt("start_time", 0);
        bundle.putString("title", title);
        // Because these assignments happen on every bundle build, the most recent bundle decides
        // which flags playNextVideo and the status callbacks reuse.
        this.isLive = isLive;
        bundle.putBoolean("is_live", isLive);
        bundle.putBoolean("is_drm", false);
        this.isInteractiveLive = isInteractive;
        bundle.putBoolean("enable_livead", false);
        this.shouldShowFullscreenBtn = shouldShowFullscreenBtn;
        bundle.putSerializable("drm_type", VideoPlayerFactory.DrmType.PLAIN);
        bundle.putBoolean("preview", false);
        bundle.putBoolean("is_from_push", false);
        bundle.putIntegerArrayList("break_point_list", new ArrayList<>());
        bundle.putIntegerArrayList("adroll_sequence_list",null);
        this.qualityName = qualityName;
        bundle.putString("default_quality", qualityName);
        bundle.putString("default_dubbing", audioName);
        bundle.putString("member_token", "MEMBER_TOKEN_PLACEHOLDER");
        bundle.putString("member_id", "12345678");
        bundle.putString("uuid", UUID);
        bundle.putBoolean("watermark_enable", false);
        bundle.putBoolean("heartbeat_enable", false);
        bundle.putInt("hls_version", 4);
        bundle.putString("audio_language", "zh");
        this.subtitleName = subtitleName;
        bundle.putString("default_subtitle", subtitleName);
        // A null or empty subtitle URL leaves the subtitle key out of the bundle entirely instead
        // of storing an empty value.
        if ((subtitleUrl != null) && (!subtitleUrl.equals("")))
        bundle.putString("subtitle", subtitleUrl);
        bundle.putBoolean("enable_conviva", true);
        bundle.putBoolean("test_conviva", true);
        bundle.putString("conviva_player_name", "mytv_super_android");
        bundle.putString("conviva_customer_key", "CONVIVA_CUSTOMER_KEY_PLACEHOLDER");
        bundle.putString("conviva_viewer_id", "CONVIVA_VIEWER_ID_PLACEHOLDER");
        HashMap<String, Object> tags = new HashMap<>();
        tags.put("videoId", "000000");
        tags.put("deviceId", "12345678");
        tags.put("master", "0");
        bundle.putSerializable("conviva_tags", tags);
        bundle.putStringArray("block_mirroring_list", new String[]{"mps"});
        bundle.putString("ad_tag", adTag);
        bundle.putInt("vr_mode", 0);
        return bundle;
    }

    @Override
    public void onTvbPlayerChangeStatus(BaseVideoPlayerFragment.PlayerStatus playerStatus, Object... object) {
        WritableMap map = Arguments.createMap();
        // The position is read for every status, even ones that emit nothing, so statuses other
        // than the five handled below are ignored.
        map.putInt("position", fragment.getPosition());
        if (playerStatus == BaseVideoPlayerFragment.PlayerStatus.MAIN_VIDEO_COMPLETION) {
            wrapperLayout.emitJSEvnet("onVideoComplete", map);
        } else if (playerStatus == BaseVideoPlayerFragment.PlayerStatus.MAIN_VIDEO_START) {
            // Visibility is applied when the main video starts, so each started video reflects the
            // flags from the bundle it was built with.
            fragment.setViewVisibility(LanlaZaPlayerUIController.PlayerUIControllerViewEvent.INTERACTIVE_LIVE , isInteractiveLive ? View.VISIBLE : View.GONE);
            wrapperLayout.emitJSEvnet("onVideoStart", map);
            // This only hides the fullscreen button; nothing in this class makes it visible again.
            if (!shouldShowFullscreenBtn) {
                fragment.setViewVisibility(LanlaZaPlayerUIController.PlayerUIControllerViewEvent.FULL_SCREEN , View.GONE);
            }
        } else if (playerStatus == BaseVideoPlayerFragment.PlayerStatus.MAIN_VIDEO_END) {
            wrapperLayout.emitJSEvnet("onVideoEnd", map);
        } else if (playerStatus == BaseVideoPlayerFragment.PlayerStatus.MAIN_VIDEO_PLAY) {
            wrapperLayout.emitJSEvnet("onVideoPlay", map);
        } else if (playerStatus == BaseVideoPlayerFragment.PlayerStatus.MAIN_VIDEO_PAUSE) {
            wrapperLayout.emitJSEvnet("onVideoPause", map);
        }
    }

    @Override
    public void onTvbPlayerError(BaseVideoPlayerFragment.PlayerStatus playerError, Object... object) {
        
    }

    @Override
    public void onTvbPlayerShareToSocialNetwork(Object... object) {
        
    }

    @Override
    public void doTvbPlayerPageImpressionTracking(Object... object) {
        
    }

    @Override
    public void doTvbPlayerClickEventTracking(Object... object) {
        
    }

    @Override
    public void doTvbPlayerVideoTracking(Object... object) {
        
    }

    @Override
    public void onTvbPlayerAction(BaseVideoPlayerFragment.PlayerAction playerAction, Object... object) {
        // Only the close and seek actions send the playback position; the other button events send
        // no payload.
        if (playerAction.equals(VideoPlayerAction.CLOSE_BUTTON_CLICKED)) {
            WritableMap map = Arguments.createMap();
            map.putInt("position", fragment.getPosition());
            wrapperLayout.emitJSEvnet("onClickDismiss", map);
        } else if (playerAction.equals(VideoPlayerAction.SETTING_BUTTON_CLICKED)) {
            wrapperLayout.emitJSEvnet("onClickSettingBtn", null);
        } else if (playerAction.equals(VideoPlayerAction.FULL_SCREEN_BUTTON_CLICKED)) {
            wrapperLayout.emitJSEvnet("onClickFullScreenBtn", null);
        } else if (playerAction.equals(VideoPlayerAction.SHOW_QUALITY_SELECTION)) {
            wrapperLayout.emitJSEvnet("onClickQualityChange", null);
        } else if (playerAction.equals(VideoPlayerAction.SHOW_VIDEO_CHANNEL_SELECTION)) {
            wrapperLayout.emitJSEvnet("onClickAudioChange", null);
        } else if (playerAction.equals(VideoPlayerAction.SHOW_SUBTITLE_SELECTION)) {
            wrapperLayout.emitJSEvnet("onClickSubtitleChange", null);
        } else if (playerAction.equals(VideoPlayerAction.INTERACTIVE_LIVE_BUTTON_CLICKED)) {
            wrapperLayout.emitJSEvnet("onClickInteractiveLiveBtn", null);
        } else if (playerAction.equals(VideoPlayerAction.INTERACTIVE_LIVE_ITEM_CLICKED)) {
            WritableMap map = Arguments.createMap();
            // The player passes the chosen window id as the first extra argument. It is forwarded
            // as winId, matching the ids supplied through interactiveLiveInfo.
            map.putString("winId", object[0].toString());
            wrapperLayout.emitJSEvnet("onClickInteractiveLiveItem", map);
        } else if (playerAction.equals(VideoPlayerAction.FLING_DOWN)) {
            wrapperLayout.emitJSEvnet("onSwipeDown", null);
        } else {
            // Actions not matched above land here. Only the two seek actions emit an event, and
            // all others are ignored.
            WritableMap map = Arguments.createMap();
            map.putInt("position", fragment.getPosition());
            if (playerAction.equals(VideoPlayerAction.SEEKBAR_FORWARD_DETECTED)) {
                wrapperLayout.emitJSEvnet("onSeekForward", map);
            } else if (playerAction.equals(VideoPlayerAction.SEEKBAR_BACKWARD_DETECTED)) {
                wrapperLayout.emitJSEvnet("onSeekBackward", map);
            }
        }
    }

    @Override
    public void doTvbInStreamAdTracking(BaseVideoPlayerFragment.TrackingType trackingType, Object... object) {
        if (trackingType.equals(VideoPlayerTrackingType.IN_STREAM_ADS_DATA_REQUEST)) {
            wrapperLayout.emitJSEvnet("onVideoAdsDataSendingRequest", null);
        } else if (trackingType.equals(VideoPlayerTrackingType.IN_STREAM_ADS_DATA_RESPONSE)) {
            // The response callback's first extra argument is read as a Boolean success flag: true
            // emits the success event and false the failure event.
            if ((Boolean) object[0]) {
                wrapperLayout.emitJSEvnet("onVideoAdsResponseSuccess", null);
            } else {
                wrapperLayout.emitJSEvnet("onVideoAdsResponseFail", null);
            }
        }
    }

}
