// Stand-in for the MPS DRM SDK's app kind a licence is asked for.
package com.cydara.drm.mps;

public enum MpsAppKind {
    MyTVSuper, MyTV4_0, GOTV
}
