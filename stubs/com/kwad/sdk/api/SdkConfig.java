// Stand-in for the KS ad SDK's SdkConfig (not served): the app id and name given at init.
package com.kwad.sdk.api;

public class SdkConfig {
    String appId;
    String appName;

    public static class Builder {
        private final SdkConfig config = new SdkConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public SdkConfig build() {
            return config;
        }
    }
}
