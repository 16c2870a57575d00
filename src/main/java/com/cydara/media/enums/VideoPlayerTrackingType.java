/*
 * Three tracking points, one per ad step: sending the ad data request, receiving its response, and
 * receiving an ad event response.
 */
package com.cydara.media.enums;

import com.cydara.media.fragment.BaseVideoPlayerFragment;

/**
 * In-stream ad tracking points reported through doTvbInStreamAdTracking.
 */
public enum VideoPlayerTrackingType implements BaseVideoPlayerFragment.TrackingType {
    IN_STREAM_ADS_DATA_REQUEST,
    IN_STREAM_ADS_DATA_RESPONSE,
    IN_STREAM_ADS_EVENT_RESPONSE
}
