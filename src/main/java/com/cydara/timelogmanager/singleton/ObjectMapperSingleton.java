/*
 * Shares one lazily created Jackson ObjectMapper. The synchronized getter makes sure concurrent
 * first calls create only one.
 */
package com.cydara.timelogmanager.singleton;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ObjectMapperSingleton {
    private static ObjectMapper mInstance;

    /**
     * Fields of the log sheet that the pojos do not hold are skipped.
     */
    public static synchronized ObjectMapper getInstance() {
        if (mInstance == null) {
            mInstance = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return mInstance;
    }
}
