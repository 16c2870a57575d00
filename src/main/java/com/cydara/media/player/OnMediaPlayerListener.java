/*
 * Callback interface through which a player reports preparation, seeks, completion, errors,
 * surface and size changes, resume and preview start or stop; most methods pass the reporting
 * AdaptivePlayer, so one listener can serve several players.
 */
package com.cydara.media.player;

public interface OnMediaPlayerListener {

    void onVideoResume();

    void onSeekError(AdaptivePlayer basePlayer);

    void onSeekStart(AdaptivePlayer basePlayer);

    void onSeekComplete(AdaptivePlayer basePlayer);

    void onPrepared(AdaptivePlayer adaptivePlayer);

    void onError(AdaptivePlayer adaptivePlayer, int what, int extra, int streamingError);

    void onCodedError(AdaptivePlayer adaptivePlayer, int what, int extra);

    void onDRMError(AdaptivePlayer adaptivePlayer, int what, int extra);

    void onSurfaceCreated();

    void onSizeChanged();

    void onCompletion(AdaptivePlayer adaptivePlayer);

    void onPreViewStarted(AdaptivePlayer adaptivePlayer, long maxPreviewDuration);

    void onPreViewStopped(AdaptivePlayer adaptivePlayer, long maxPreviewDuration);


}
