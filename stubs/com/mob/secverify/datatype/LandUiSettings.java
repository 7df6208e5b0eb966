package com.mob.secverify.datatype;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Mob SecVerify's LandUiSettings: the look of the landscape authorisation page.
 * Only the Builder setters that MobLoginHelper calls; each value is kept by its setter's name.
 */
public class LandUiSettings {

    private final Map<String, Object> values;

    private LandUiSettings(Map<String, Object> values) {
        this.values = values;
    }

    public static class Builder {

        private final Map<String, Object> values = new HashMap<String, Object>();

        private Builder put(String name, Object value) {
            values.put(name, value);
            return this;
        }

        public Builder setAgreementBaseTextColorId(int value) {
            return put("agreementBaseTextColorId", value);
        }

        public Builder setAgreementColorId(int value) {
            return put("agreementColorId", value);
        }

        public Builder setAgreementGravityLeft(boolean value) {
            return put("agreementGravityLeft", value);
        }

        public Builder setAgreementOffsetY(int value) {
            return put("agreementOffsetY", value);
        }

        public Builder setAgreementTextSize(int value) {
            return put("agreementTextSize", value);
        }

        public Builder setBackgroundImgId(int value) {
            return put("backgroundImgId", value);
        }

        public Builder setCheckboxDefaultState(boolean value) {
            return put("checkboxDefaultState", value);
        }

        public Builder setCheckboxImgId(int value) {
            return put("checkboxImgId", value);
        }

        public Builder setCusAgreementNameId1(String value) {
            return put("cusAgreementNameId1", value);
        }

        public Builder setCusAgreementUrl1(String value) {
            return put("cusAgreementUrl1", value);
        }

        public Builder setDialogAlignBottom(boolean value) {
            return put("dialogAlignBottom", value);
        }

        public Builder setDialogHeight(int value) {
            return put("dialogHeight", value);
        }

        public Builder setDialogMaskBackgroundClickClose(boolean value) {
            return put("dialogMaskBackgroundClickClose", value);
        }

        public Builder setDialogTheme(boolean value) {
            return put("dialogTheme", value);
        }

        public Builder setDialogWidth(int value) {
            return put("dialogWidth", value);
        }

        public Builder setFinishActivityTransitionAnim(int enterAnim, int exitAnim) {
            return put("finishActivityTransitionAnim", new int[]{enterAnim, exitAnim});
        }

        public Builder setFullScreen(boolean value) {
            return put("fullScreen", value);
        }

        public Builder setLoginBtnHeight(int value) {
            return put("loginBtnHeight", value);
        }

        public Builder setLoginBtnImgId(int value) {
            return put("loginBtnImgId", value);
        }

        public Builder setLoginBtnOffsetY(int value) {
            return put("loginBtnOffsetY", value);
        }

        public Builder setLoginBtnTextId(String value) {
            return put("loginBtnTextId", value);
        }

        public Builder setLoginBtnWidth(int value) {
            return put("loginBtnWidth", value);
        }

        public Builder setLogoHidden(boolean value) {
            return put("logoHidden", value);
        }

        public Builder setNavCloseImgHidden(boolean value) {
            return put("navCloseImgHidden", value);
        }

        public Builder setNumberColorId(int value) {
            return put("numberColorId", value);
        }

        public Builder setNumberOffsetX(int value) {
            return put("numberOffsetX", value);
        }

        public Builder setNumberSizeId(int value) {
            return put("numberSizeId", value);
        }

        public Builder setSloganOffsetY(int value) {
            return put("sloganOffsetY", value);
        }

        public Builder setSloganTextColor(int value) {
            return put("sloganTextColor", value);
        }

        public Builder setSloganTextSize(int value) {
            return put("sloganTextSize", value);
        }

        public Builder setSwitchAccHidden(boolean value) {
            return put("switchAccHidden", value);
        }

        public Builder setTranslateAnim(boolean value) {
            return put("translateAnim", value);
        }

        public LandUiSettings build() {
            return new LandUiSettings(new HashMap<String, Object>(values));
        }
    }
}
