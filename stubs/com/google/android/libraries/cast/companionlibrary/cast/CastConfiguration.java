/*
 * Stand-in for the Cast Companion Library's CastConfiguration, which no registry serves. It keeps
 * the receiver application id and the options the app's CastUtils asks for; the stand-in
 * VideoCastManager is set up with it.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import java.util.ArrayList;
import java.util.List;

public class CastConfiguration {

    private final String mApplicationId;
    private final List<String> mFeatures;
    private final List<Integer> mNotificationActions;

    private CastConfiguration(Builder builder) {
        mApplicationId = builder.mApplicationId;
        mFeatures = builder.mFeatures;
        mNotificationActions = builder.mNotificationActions;
    }

    public static class Builder {
        private final String mApplicationId;
        private final List<String> mFeatures = new ArrayList<String>();
        private final List<Integer> mNotificationActions = new ArrayList<Integer>();

        public Builder(String applicationId) {
            mApplicationId = applicationId;
        }

        public Builder enableAutoReconnect() {
            mFeatures.add("auto_reconnect");
            return this;
        }

        public Builder enableCaptionManagement() {
            mFeatures.add("caption_management");
            return this;
        }

        public Builder enableDebug() {
            mFeatures.add("debug");
            return this;
        }

        public Builder enableLockScreen() {
            mFeatures.add("lock_screen");
            return this;
        }

        public Builder enableWifiReconnection() {
            mFeatures.add("wifi_reconnection");
            return this;
        }

        public Builder enableNotification() {
            mFeatures.add("notification");
            return this;
        }

        /**
         * Actions that show in the notification; shownInCompact keeps one in the compact view.
         */
        public Builder addNotificationAction(int actionType, boolean shownInCompact) {
            mNotificationActions.add(actionType);
            return this;
        }

        public CastConfiguration build() {
            return new CastConfiguration(this);
        }
    }
}
