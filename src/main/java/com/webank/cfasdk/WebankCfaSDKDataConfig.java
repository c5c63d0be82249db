/*
 * Holds the settings for one SDK launch as an immutable object built through nested builders. It
 * carries the app id, ticket and URL the launcher requires, an optional environment, and the title
 * bar look. Fields are copied from the builder once in the private constructor, so changing a
 * builder after build() does not alter configs it already produced. A missing TitleBarConfig is
 * replaced with one built from all defaults, so getTitleBarConfig never returns null. The builders
 * do no checks; null required values are only rejected when the config is launched.
 */
package com.webank.cfasdk;

import android.graphics.Color;

public class WebankCfaSDKDataConfig {
    private final String appId;
    private final String appTicket;
    private final String url;
    private final Env env;
    private final TitleBarConfig titleBarConfig;

    /**
     * The only way to get a Builder, since its constructor is private; all of its fields start
     * null.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAppId() {
        return appId;
    }

    public String getAppTicket() {
        return appTicket;
    }

    public Env getEnv() {
        return env;
    }

    public TitleBarConfig getTitleBarConfig() {
        return titleBarConfig;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Leaves out titleBarConfig; env prints through Env.toString, or as "null" when unset.
     */
    @Override
    public String toString() {
        return "WebankCfaSDKDataConfig{" +
                "appId='" + appId + '\'' +
                ", appTicket='" + appTicket + '\'' +
                ", url='" + url + '\'' +
                ", env=" + env +
                '}';
    }

    /**
     * Each constant stores a string equal to its own name.
     */
    public enum CloseButtonLocation {
        LEFT("LEFT"),
        RIGHT("RIGHT");

        private final String location;

        CloseButtonLocation(String location) {
            this.location = location;
        }
    }

    /**
     * Immutable title bar and status bar settings; colors are ARGB ints and the fields ending in
     * Res are drawable resource ids.
     */
    public static class TitleBarConfig {
        private final boolean statusBarDarkFont;
        private final int statusBarColor;
        private final int backgroundColor;
        private final int titleTextColor;
        private final int backButtonDrawableRes;
        private final CharSequence closeText;
        private final int closeTextColor;
        private final int closeDrawableRes;
        private final CloseButtonLocation closeButtonLocation;
        private final boolean isImmersion;

        public boolean isStatusBarDarkFont() {
            return statusBarDarkFont;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public int getBackButtonDrawableRes() {
            return backButtonDrawableRes;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public CloseButtonLocation getCloseButtonLocation() {
            return closeButtonLocation;
        }

        public int getCloseDrawableRes() {
            return closeDrawableRes;
        }

        public CharSequence getCloseText() {
            return closeText;
        }

        public int getCloseTextColor() {
            return closeTextColor;
        }

        public int getStatusBarColor() {
            return statusBarColor;
        }

        public int getTitleTextColor() {
            return titleTextColor;
        }

        public boolean isImmersion() {
            return isImmersion;
        }

        /**
         * Copies every builder field; the close text CharSequence is shared by reference, not
         * copied.
         */
        private TitleBarConfig(Builder builder) {
            statusBarColor = builder.statusBarColor;
            backgroundColor = builder.backgroundColor;
            titleTextColor = builder.titleTextColor;
            backButtonDrawableRes = builder.backButtonDrawableRes;
            closeText = builder.closeText;
            closeTextColor = builder.closeTextColor;
            closeDrawableRes = builder.closeDrawableRes;
            isImmersion = builder.isImmersion;
            closeButtonLocation = builder.closeButtonLocation;
            statusBarDarkFont = builder.statusBarDarkFont;
        }

        public static final class Builder {
            /**
             * Defaults used when a setter is never called: black status bar with dark font, white
             * background, immersion on, close button on the right and close text null.
             */
            private int statusBarColor = Color.BLACK;
            private boolean statusBarDarkFont = true;
            private int backgroundColor = Color.WHITE;
            /**
             * parseColor turns the hex string into an opaque ARGB int, so the default title and
             * close text colors are fully opaque.
             */
            private int titleTextColor = Color.parseColor("#252525");
            private int backButtonDrawableRes = R.drawable.ic_we_icon_arrow_left;
            private CharSequence closeText;
            private int closeTextColor = Color.parseColor("#252525");
            private int closeDrawableRes = R.drawable.ic_we_icon_cross;
            private CloseButtonLocation closeButtonLocation = CloseButtonLocation.RIGHT;
            private boolean isImmersion = true;

            private Builder() {
            }

            /**
             * Each call makes a new config from the current field values, so one builder can
             * produce several independent configs.
             */
            public TitleBarConfig build() {
                return new TitleBarConfig(this);
            }

            public Builder setBackButtonDrawableRes(int backButtonDrawableRes) {
                this.backButtonDrawableRes = backButtonDrawableRes;
                return this;
            }

            public Builder setBackgroundColor(int backgroundColor) {
                this.backgroundColor = backgroundColor;
                return this;
            }

            /**
             * Accepts null; the value is stored exactly as given.
             */
            public Builder setCloseButtonLocation(CloseButtonLocation closeButtonLocation) {
                this.closeButtonLocation = closeButtonLocation;
                return this;
            }

            public Builder setCloseDrawableRes(int closeDrawableRes) {
                this.closeDrawableRes = closeDrawableRes;
                return this;
            }

            public Builder setCloseText(CharSequence closeText) {
                this.closeText = closeText;
                return this;
            }

            public Builder setCloseTextColor(int closeTextColor) {
                this.closeTextColor = closeTextColor;
                return this;
            }

            public Builder setIsImmersion(boolean isImmersion) {
                this.isImmersion = isImmersion;
                return this;
            }

            public Builder setStatusBarColor(int statusBarColor) {
                this.statusBarColor = statusBarColor;
                return this;
            }

            public Builder setStatusBarDarkFont(boolean statusBarDarkFont) {
                this.statusBarDarkFont = statusBarDarkFont;
                return this;
            }

            public Builder setTitleTextColor(int titleTextColor) {
                this.titleTextColor = titleTextColor;
                return this;
            }
        }
    }

    /**
     * The string passed to each constant matches its name, so toString gives the same text as
     * name(), for example "PROD" or "M1".
     */
    public enum Env {
        I("I"),
        K("K"),
        Q("Q"),
        U("U"),

        H("H"),
        M("M"),
        M1("M1"),
        O("O"),
        O2("O2"),
        L("L"),
        B6("B6"),
        Q1("Q1"),

        PROD("PROD");
        private final String env;

        Env(String env) {
            this.env = env;
        }

        /**
         * Overridden so string concatenation, as in the outer toString, prints the stored string.
         */
        @Override
        public String toString() {
            return env;
        }
    }

    /**
     * Every field starts null; launch requires url, appId and appTicket, while env may stay null
     * and titleBarConfig falls back to defaults.
     */
    public static final class Builder {
        private String appId;
        private String appTicket;
        private Env env;
        private TitleBarConfig titleBarConfig;
        private String url;

        private Builder() {
        }

        /**
         * Performs no validation, so a config missing required values is still built.
         */
        public WebankCfaSDKDataConfig build() {
            return new WebankCfaSDKDataConfig(this);
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppTicket(String appTicket) {
            this.appTicket = appTicket;
            return this;
        }

        public Builder setEnv(Env env) {
            this.env = env;
            return this;
        }

        public Builder setTitleBarConfig(TitleBarConfig titleBarConfig) {
            this.titleBarConfig = titleBarConfig;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }
    }

    private WebankCfaSDKDataConfig(Builder builder) {
        appId = builder.appId;
        appTicket = builder.appTicket;
        url = builder.url;
        env = builder.env;
        // Builds a fresh default TitleBarConfig for each config lacking one, so callers reading
        // title bar settings need no null check.
        if (builder.titleBarConfig == null) {
            titleBarConfig = TitleBarConfig.newBuilder().build();
        } else {
            titleBarConfig = builder.titleBarConfig;
        }
    }
}
