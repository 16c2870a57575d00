// Stand-in for the MPS DRM SDK's callback interface for licence answers and preview ends.
package com.cydara.drm.mps;

public interface MpsNexAdapter {
    void didReceiveLicenseResponse(MpsResult result, MpsLicenseShadow licenseShadow);

    void willFinishPreviewing(long durationMs);
}
