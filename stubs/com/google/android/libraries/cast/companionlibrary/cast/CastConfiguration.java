/*
 * Stand-in for the Cast Companion Library's CastConfiguration, which no registry serves. A Cast
 * device is not rebuilt, so the options the app's CastUtils asks for have nothing to act on: the
 * builder takes them and builds the configuration the stand-in VideoCastManager is set up with.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

public class CastConfiguration {

    private CastConfiguration() {
    }

    public static class Builder {

        public Builder(String applicationId) {
        }

        public Builder enableAutoReconnect() {
            return this;
        }

        public Builder enableCaptionManagement() {
            return this;
        }

        public Builder enableDebug() {
            return this;
        }

        public Builder enableLockScreen() {
            return this;
        }

        public Builder enableWifiReconnection() {
            return this;
        }

        public Builder enableNotification() {
            return this;
        }

        public Builder addNotificationAction(int actionType, boolean shownInCompact) {
            return this;
        }

        public CastConfiguration build() {
            return new CastConfiguration();
        }
    }
}
