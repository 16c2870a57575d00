// Stand-in for the MPS DRM SDK's description of the client a licence would be issued to.
package com.cydara.drm.mps;

public class MpsClientIdentity {
    final String username;

    private MpsClientIdentity(Builder builder) {
        username = builder.username;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static MpsClientIdentity buildFrom(Builder builder) {
        return new MpsClientIdentity(builder);
    }

    public static class Builder {
        private String deviceModel;
        private String systemVersion;
        private String username;
        private MpsVideoUsage mode;

        public Builder withDeviceModel(String value) {
            deviceModel = value;
            return this;
        }

        public Builder withSystemVersion(String value) {
            systemVersion = value;
            return this;
        }

        public Builder withUsername(String value) {
            username = value;
            return this;
        }

        public Builder withMode(MpsVideoUsage value) {
            mode = value;
            return this;
        }
    }
}
