/*
 * Stand-in for Mob SecVerify's UiSettings: the look of the portrait authorisation page.
 */
package com.mob.secverify.datatype;

public class UiSettings {

    private UiSettings() {
    }

    public static class Builder extends SettingsBuilder<Builder> {

        public Builder setNumberOffsetY(int value) {
            return this;
        }

        /**
         * build returns an object that holds none of the values set, unlike the real builder.
         */
        public UiSettings build() {
            return new UiSettings();
        }
    }
}
