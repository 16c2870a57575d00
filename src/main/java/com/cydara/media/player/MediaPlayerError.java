package com.cydara.media.player;

public class MediaPlayerError {
    /**
     * Media (MPS) error start number. Use "MEDIA_ERROR_BASE - errorCode"
     * to get the offset of a similar error code.
     */
    public static final int MEDIA_ERROR_BASE = -1000;
    /**
     * DRM error start number, use DRM_ERROR_BASE. Use "DRM_ERROR_BASE -
     * MediaDrmErrorCode to get similar error code"
     */
    public static final int DRM_ERROR_BASE = -2000;

    /**
     * Heartbeat error start number.
     */
    public static final int HEARTBEAT_ERROR_BASE = -3000;

    /**
     * Connect Time Out Error code
     */
    public static final int CONNECT_TIME_OUT = -1012;
    /**
     * DRM Video Decode time out.
     */
    public static final int DRM_VIDEO_DECODE_TIME_OUT = -2021;

    /**
     * AD not exist, and need to do play main contant.
     */
    public static final int AD_NOT_EXIST = 12303;
    /**
     * Octoshape time out.
     * {@value}
     */
    public static final int ERROR_OCTOSHAPE_TIMEOUT = 10010;
    /**
     * open resource service failed for this Url.
     * {@value}
     */
    public static final int ERROR_OPEN_SRC_FAIL = 10011;

    public static final int UNKNOWN_PLAYER_ERROR = 10900;
    public static final int AUDIOFOCUS_REQUEST_FAILED = 10005;
    public static final int CODEC_NOT_SUPPORT = 10004;
    public static final int EXTERNAL_SCREEN_NOT_SUPPORT = 10006;
    /**
     * PANFRAME_ERROR, ERROR_OCTOSHAPE_TIMEOUT and NEXSTREAM_ERROR_GENERAL all equal 10010, so a
     * 10010 code alone cannot tell them apart.
     */
    public static final int PANFRAME_ERROR = 10010;
    public static final int INITIALIZATION_ERROR_OCTOSHAPE = 10002;
    public static final int INITIALIZATION_ERROR_NATIVE = 10003;

    public static final int STREAMING_ERROR_DOWNLOAD_FAILED = 10011;
    public static final int RECEIVED_DOWNLOAD_FAILED_EVENT = STREAMING_ERROR_DOWNLOAD_FAILED;
    public static final int SUBTITLE_TTML_ERROR = 10008;
    public static final int STREAMING_ERROR_DRM_ERROR = 10021;
    public static final int STREAMING_ERROR_MPS_ERROR = 10022;

    /**
     * Native DRM error prefix.
     */
    public static final int STREAMING_ERROR_NATIVE_DRM_ERROR = 10023;

    public static final int NEXSTREAM_ERROR_API = 10003;

    public static final int NEXSTREAM_ERROR_CONTENT = 100011;

    public static final int NEXSTREAM_ERROR_INTERNAL = 100012;

    public static final int NEXSTREAM_ERROR_AUTH = 100013;

    public static final int NEXSTREAM_ERROR_NETWORK = 100014;


    public static final int NEXSTREAM_ERROR_SYSTEM = 100015;

    public static final int NEXSTREAM_ERROR_GENERAL = 10010;

    public static final int TIME_SHIFT_FAILED = 10007;

    /**
     * Maps a native player error type and code to a player error code.
     *
     * @param type      error type
     * @param exceptoin error code
     * @return the mapped error code
     */
    public static int getNativeErrorCode(int type, int
            exceptoin) {
        int result;
        // This is checked before the ranges, so type 100 with code 0 is always reported as a
        // download failure.
        if (type == 100 && exceptoin == 0) {
            result = RECEIVED_DOWNLOAD_FAILED_EVENT;
        } else if (exceptoin <= MEDIA_ERROR_BASE && exceptoin > DRM_ERROR_BASE) {
            // the mps error Code need to offset to compare
            int temp = MEDIA_ERROR_BASE - exceptoin;
            // The offset is appended as decimal digits, not added. For example, -1005 gives offset
            // 5 and the string "10010" + "5", so the result is 100105. For -1000 the offset is 0,
            // nothing is appended, and the result is 10010.
            result = Integer.parseInt(new
                    StringBuilder().append(MediaPlayerError.PANFRAME_ERROR)
                    .append(temp > 0 ? temp : "").toString());
        } else if (exceptoin <= MediaPlayerError.DRM_ERROR_BASE && exceptoin > MediaPlayerError
                .HEARTBEAT_ERROR_BASE) {
            // the drm error start -2000 to compare
            int tmp = MediaPlayerError.DRM_ERROR_BASE - exceptoin;
            // The DRM range is (-3000, -2000]. For example, -2003 gives offset 3 and the result
            // 100233, while -2000 gives 10023. The largest offset, 999, yields 10023999, which
            // still fits in an int.
            result = Integer.parseInt(new
                    StringBuilder().append(MediaPlayerError.STREAMING_ERROR_NATIVE_DRM_ERROR)
                    .append(tmp > 0 ? tmp : "").toString());
        } else if (exceptoin == MediaPlayerError.HEARTBEAT_ERROR_BASE) {
            // heartbeat error
            result = MediaPlayerError.NEXSTREAM_ERROR_CONTENT;
        } else {
            // Positive codes, zero with a type other than 100, and anything below -3000 all end up
            // here.
            result = MediaPlayerError.UNKNOWN_PLAYER_ERROR;
        }
        return result;
    }
}
