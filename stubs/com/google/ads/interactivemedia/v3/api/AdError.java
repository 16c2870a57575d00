// Stand-in: IMA SDK's ad error (old v3 API): a code and a message.
package com.google.ads.interactivemedia.v3.api;

/**
 * Unlike IMA's AdError, this stub has no error type, only a code.
 */
public class AdError extends Exception {
    private final AdErrorCode errorCode;

    AdError(AdErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public AdErrorCode getErrorCode() {
        return errorCode;
    }

    public int getErrorCodeNumber() {
        return errorCode.number;
    }

    public enum AdErrorCode {
        VIDEO_PLAY_ERROR(400),
        VAST_LINEAR_ASSET_MISMATCH(403),
        FAILED_TO_REQUEST_ADS(1005),
        UNKNOWN_AD_RESPONSE(1010);

        final int number;

        AdErrorCode(int number) {
            this.number = number;
        }
    }
}
