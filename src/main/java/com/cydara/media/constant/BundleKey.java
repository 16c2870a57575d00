/*
 * Declares only public static final String constants, each a key name. Code that stores a value
 * and code that reads it back must use the same constant, because lookups match the exact string,
 * case included, and a value written under one key is invisible under any other.
 */
package com.cydara.media.constant;

public class BundleKey {
    public static final String VMX_ENV = "vmx_env";
    public static final String STORE_PATH = "store_path";
    public static final String PREVIEW = "preview";
    public static final String SUBTITLE = "subtitle";
    public static final String AUDIO_CHANNEL = "audio_channel_list";
    public static final String DRM_TYPE = "drm_type";
    /**
     * The constant name and its string value are spelled differently; stored entries are found
     * only under the value, so the value, not the name, is what must stay unchanged.
     */
    public static final String STORE_FRONT = "STORE_FONT";
    public static final String TITLE = "title";
    public static final String VIDEO_PATH = "video_path";
    public static final String CHAPTER_MARK_LIST = "chapter_mark_list";
    /**
     * BREAK_POINT_LIST and USHAPE_VOD_BREAK_POINT_LIST are separate keys, so a list stored under
     * one is not found under the other.
     */
    public static final String BREAK_POINT_LIST = "break_point_list";
    public static final String USHAPE_VOD_BREAK_POINT_LIST = "ushape_vod_break_point_list";
    public static final String ADTAG = "ad_tag";
    public static final String PREROLL_AD_TAG = "preroll_ad_tag";
    public static final String ADROLL_SEQUENCE_LIST = "adroll_sequence_list";
    public static final String PROGRAMME_NAME = "programme_name";
    public static final String EPISODE_NUMBER = "episode_number";
    public static final String EPISODE_NAME = "episode_name";
    public static final String NEXT_EPISODE_NAME = "next_episode_name";
    public static final String NEXT_EPISODE_THUMBNAIL_URL = "next_episode_thumbnail_url";
    public static final String DEFAULT_DUBBING = "default_dubbing";
    public static final String DEFAULT_SUBTITLE = "default_subtitle";
    public static final String DEFAULT_QUALITY = "default_quality";
    public static final String IS_TTML = "is_ttml";
    public static final String SUBTITLE_LANGUAGE = "subtitle_language";
    public static final String AUDIO_LANGUAGE = "audio_language";
    public static final String PLAY_MODE = "play_mode";
    public static final String OFFLINE = "offline";
    public static final String LIVE_EVENT_START_TIME = "live_event_start_time";
    public static final String IS_LIVE = "is_live";
    public static final String START_TIME = "start_time";
    public static final String DURATION = "duration";
    public static final String IS_DRM = "is_drm";
    public static final String ENABLE_LIVEAD = "enable_livead";
    /**
     * The value mixes upper and lower case exactly as written; a reader using an all-lowercase
     * form would find nothing.
     */
    public static final String IMAPPID = "imaPpid";
    public static final String IS_FROM_PUSH = "is_from_push";
    public static final String UUID = "uuid";
    public static final String BOSS_ID = "boss_id";
    /**
     * This group and the one starting at ENABLE_CONVIVA each hold seven keys with matching parts:
     * ENABLE, TEST, ASSET_NAME, VIEWER_ID, CUSTOMER_KEY, PLAYER_NAME and TAGS, and each value
     * carries its group's own prefix.
     */
    public static final String ENABLE_YOUBORA = "enable_youbora";
    public static final String TEST_YOUBORA = "test_youbora";
    public static final String YOUBORA_ASSET_NAME = "youbora_asset_name";
    public static final String YOUBORA_VIEWER_ID = "youbora_viewer_id";
    public static final String YOUBORA_CUSTOMER_KEY = "youbora_customer_key";
    public static final String YOUBORA_PLAYER_NAME = "youbora_player_name";
    public static final String YOUBORA_TAGS = "youbora_tags";
    /**
     * Declared in a different order from the group above, though the seven parts match one to one.
     */
    public static final String ENABLE_CONVIVA = "enable_conviva";
    public static final String CONVIVA_PLAYER_NAME = "conviva_player_name";
    public static final String TEST_CONVIVA = "test_conviva";
    public static final String CONVIVA_ASSET_NAME = "conviva_asset_name";
    public static final String CONVIVA_VIEWER_ID = "conviva_viewer_id";
    public static final String CONVIVA_CUSTOMER_KEY = "conviva_customer_key";
    public static final String CONVIVA_TAGS = "conviva_tags";
    public static final String SOFTWARE_DECODE = "software_decode";
    public static final String HLS_VERSION = "hls_version";
    public static final String WATERMARK_ENABLE = "watermark_enable";
    public static final String WATERMARK_INTERVAL = "watermark_interval";
    public static final String GESTURE_FLING_MIN_VELOCITY = "gesture_fling_min_velocity";
    public static final String MEMBER_ID = "member_id";
    public static final String MEMBER_TOKEN = "member_token";
    public static final String VR_MODE = "vr_mode";                                 // Whether it's in VR-mode or not.
    /**
     * From here through USHAPE_INTERVAL every value starts with "ushape_", as does
     * USHAPE_VOD_BREAK_POINT_LIST above.
     */
    public static final String USHAPE_MODE = "ushape_mode";                         // Which u-shape mode are we in?
    public static final String USHAPE_ADUNIT  = "ushape_adunit";
    public static final String USHAPE_BUNDLE  = "ushape_bundle";
    public static final String USHAPE_TEMPLATE  = "ushape_template";
    public static final String USHAPE_DISPLAY_TIME  = "ushape_display_time";
    public static final String USHAPE_AD_API  = "ushape_ad_api";
    public static final String USHAPE_INTERVAL = "ushape_interval";
    public static final String BLOCK_MIRRORING_LIST = "block_mirroring_list";
    public static final String LIVE_MR_ADTAG = "live_mr_adtag";
    public static final String SHARE_ENABLE = "share_enable";                    //Share button enabled or not
    public static final String HEARTBEAT_ENABLE = "heartbeat_enable";
}
