// Stand-in for the MoEngage SDK (not served by any registry here): holds the configuration the app
// builds; it sends nothing.
package com.moengage.core;

import android.app.Application;

import com.moengage.core.config.NotificationConfig;

public final class MoEngage {
    private static MoEngage defaultInstance;

    private final Builder builder;

    private MoEngage(Builder builder) {
        this.builder = builder;
    }

    /**
     * In this stub this only stores the instance in a static field, while the real MoEngage SDK
     * starts its initialisation from this call.
     */
    public static void initialiseDefaultInstance(MoEngage moEngage) {
        defaultInstance = moEngage;
    }

    public static MoEngage getDefaultInstance() {
        return defaultInstance;
    }

    public String getAppId() {
        return builder.appId;
    }

    public static final class Builder {
        private final Application application;
        private final String appId;
        private DataCenter dataCenter = DataCenter.DATA_CENTER_1;
        private NotificationConfig notificationConfig;

        public Builder(Application application, String appId) {
            this.application = application;
            this.appId = appId;
        }

        public Builder setDataCenter(DataCenter dataCenter) {
            this.dataCenter = dataCenter;
            return this;
        }

        public Builder configureNotificationMetaData(NotificationConfig config) {
            this.notificationConfig = config;
            return this;
        }

        public MoEngage build() {
            return new MoEngage(this);
        }
    }
}
