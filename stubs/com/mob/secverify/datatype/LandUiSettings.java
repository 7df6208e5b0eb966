/*
 * Stand-in for Mob SecVerify's LandUiSettings: the look of the landscape authorisation page.
 */
package com.mob.secverify.datatype;

public class LandUiSettings {

    private LandUiSettings() {
    }

    public static class Builder extends SettingsBuilder<Builder> {

        public Builder setNumberOffsetX(int value) {
            return this;
        }

        /**
         * build returns an object that holds none of the values set, unlike the real builder.
         */
        public LandUiSettings build() {
            return new LandUiSettings();
        }
    }
}
