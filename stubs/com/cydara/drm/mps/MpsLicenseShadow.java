// Stand-in for the MPS DRM SDK's copy of a granted licence's terms.
package com.cydara.drm.mps;

public class MpsLicenseShadow {
    private final Long mPreviewDuration;

    public MpsLicenseShadow(Long previewDuration) {
        mPreviewDuration = previewDuration;
    }

    /** Preview length in ms, null when the licence is not a preview. */
    public Long previewDuration() {
        return mPreviewDuration;
    }
}
