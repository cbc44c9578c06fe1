// Stand-in for the WebEngage SDK: the configuration the app builds.
package com.webengage.sdk.android;

/**
 * Holds only the key, unlike the WebEngage SDK's config, which also carries other settings such as
 * debug mode.
 */
public final class WebEngageConfig {
    private final String webEngageKey;

    private WebEngageConfig(String webEngageKey) {
        this.webEngageKey = webEngageKey;
    }

    public String getWebEngageKey() {
        return webEngageKey;
    }

    public static final class Builder {
        private String webEngageKey;

        public Builder setWebEngageKey(String key) {
            this.webEngageKey = key;
            return this;
        }

        public WebEngageConfig build() {
            return new WebEngageConfig(webEngageKey);
        }
    }
}
