// Stand-in for the MPS DRM SDK's video usage of a client identity.
package com.cydara.drm.mps;

public enum MpsVideoUsage {
    Playback
}
