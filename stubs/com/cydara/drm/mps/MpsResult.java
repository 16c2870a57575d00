// Stand-in for the MPS DRM SDK's result of a call: code 0 is OK.
package com.cydara.drm.mps;

public class MpsResult {
    public static final int OK = 0;
    public static final int LICENSE_REFUSED = 1;
    public static final int NOT_CONFIGURED = 2;

    private final int mCode;
    private final String mMessage;

    public MpsResult(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public boolean isOk() {
        return mCode == OK;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return "MpsResult{" + mCode + ", " + mMessage + "}";
    }
}
