/*
 * Supplies TLS pieces for the network code: one shared hostname verifier, and an SSLSocketFactory
 * built from a BKS keystore read from the app's assets together with the trust managers from
 * TrustManagerProvider.
 */
package com.huawei.hms.framework.network.grs.h.g;

import android.content.Context;
import android.content.res.AssetManager;

import com.huawei.hms.framework.network.grs.GrsApp;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import verifier.DefaultHostnameVerifier;
import trust.TrustManagerProvider;
import keystore.BksKeyStore;
import keystore.BksSocketFactory;

public class a_2 {

    /**
     * Created once when the class loads, so every call to a() returns this same instance.
     */
    private static final HostnameVerifier a = new DefaultHostnameVerifier();

    public static HostnameVerifier a() {
        return a;
    }

    public static SSLSocketFactory a(Context context) {
        try {
            // 从品牌对应的assets目录加载BKS证书库
            AssetManager assetManager = context.getAssets();
            // The getBrand("/") result is joined directly to the file name, so any directory
            // separator has to come from that prefix.
            String assetPath = GrsApp.getInstance().getBrand("/") + "grs_sp.bks";
            InputStream sp = assetManager.open(assetPath);

            BksKeyStore bksKeyStore = new BksKeyStore(sp);
            return new BksSocketFactory(bksKeyStore, TrustManagerProvider.provide());
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            // Checked failures, including a missing asset, become an unchecked AssertionError, so
            // callers declare nothing but get an Error that catch (Exception) blocks do not catch.
            throw new AssertionError(e);
        }
    }
}
