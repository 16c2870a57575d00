/*
 * Lists the store fronts and looks one up from a string. Matching ignores case, so "gotv" and
 * "GoTV" both give GOTV.
 */
package com.cydara.media.enums;

/**
 * Store front the app is sold under. It decides the MPS app kind.
 */
public enum StoreFront {
    MYTV_SUPER, MYTV4_0, GOTV;

    /**
     * Matches a constant by name, ignoring case. Null or an unknown name gives null.
     */
    public static StoreFront getStoreFront(String value) {
        if (value != null) {
            for (StoreFront storeFront : values()) {
                if (storeFront.name().equalsIgnoreCase(value)) {
                    return storeFront;
                }
            }
        }
        return null;
    }
}
