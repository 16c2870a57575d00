// Stand-in: IMA SDK's content progress provider interface (old v3 API), implemented by the app.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
