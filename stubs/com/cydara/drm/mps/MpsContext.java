// Stand-in for the MPS DRM SDK's context: configures a NexPlayer for MPS and answers its licence requests, always
// refusing them (there is no licence server or key here).
package com.cydara.drm.mps;

import android.content.Context;
import android.provider.Settings;

import com.lanlaza.nexplayerengine.NexPlayer;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MpsContext {
    private static final MpsContext INSTANCE = new MpsContext();

    private String mLicenseStore;
    private boolean mDownloadMode;
    private boolean mOfflineMode;

    public static MpsContext getInstance() {
        return INSTANCE;
    }

    /** Stable per device: derived from the Android id, in a separate space for set-top boxes. */
    public static String getDeviceId(Context context, boolean isStb) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(((isStb ? "stb:" : "mps:") + androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public NexConfiguration newNexConfiguration(Context context) {
        return new NexConfiguration();
    }

    public MpsResult configureNex(final NexConfiguration configuration) {
        if (configuration.player == null || configuration.identity == null) {
            return new MpsResult(MpsResult.NOT_CONFIGURED, "a NexPlayer and a client identity are required");
        }
        configuration.player.setDrmListener(new NexPlayer.IDrmListener() {
            @Override
            public boolean onLicenseRequest(NexPlayer player, String keyUri) {
                if (configuration.adapter != null) {
                    configuration.adapter.didReceiveLicenseResponse(new MpsResult(MpsResult.LICENSE_REFUSED,
                            "licence refused for " + configuration.identity.username + " (" + configuration.appKind + ")"), null);
                }
                return false;
            }
        });
        return new MpsResult(MpsResult.OK, "configured for " + configuration.appKind);
    }

    public void setLicenseStore(String path) {
        mLicenseStore = path;
    }

    public void setDownloadMode(boolean downloadMode) {
        mDownloadMode = downloadMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        mOfflineMode = offlineMode;
    }

    public static class NexConfiguration {
        private MpsClientIdentity identity;
        private NexPlayer player;
        private MpsAppKind appKind;
        private boolean customDeviceId;
        private MpsNexAdapter adapter;

        public NexConfiguration withClientIdentity(MpsClientIdentity value) {
            identity = value;
            return this;
        }

        public NexConfiguration withNexPlayer(NexPlayer value) {
            player = value;
            return this;
        }

        public NexConfiguration withAppKind(MpsAppKind value) {
            appKind = value;
            return this;
        }

        public NexConfiguration useCustomDeviceId(boolean value) {
            customDeviceId = value;
            return this;
        }

        public NexConfiguration withNexAdapter(MpsNexAdapter value) {
            adapter = value;
            return this;
        }
    }
}
