/*
 * Stand-in for the setters that Mob SecVerify's UiSettings and LandUiSettings builders share (only
 * those MobLoginHelper calls). The stand-in's plain authorisation page does not use them, so
 * nothing is kept.
 */
package com.mob.secverify.datatype;

/**
 * Every setter ignores its argument and only returns the builder for chaining. No look set through
 * UiSettings.Builder or LandUiSettings.Builder reaches any page, whereas the real SDK's builders
 * keep these values and style the authorisation page from them.
 */
abstract class SettingsBuilder<B extends SettingsBuilder<B>> {

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setFinishActivityTransitionAnim(int enterAnim, int exitAnim) {
        return self();
    }

    public B setAgreementBaseTextColorId(int value) {
        return self();
    }

    public B setAgreementColorId(int value) {
        return self();
    }

    public B setAgreementGravityLeft(boolean value) {
        return self();
    }

    public B setAgreementOffsetY(int value) {
        return self();
    }

    public B setAgreementTextSize(int value) {
        return self();
    }

    public B setBackgroundImgId(int value) {
        return self();
    }

    public B setCheckboxDefaultState(boolean value) {
        return self();
    }

    public B setCheckboxImgId(int value) {
        return self();
    }

    public B setCusAgreementNameId1(String value) {
        return self();
    }

    public B setCusAgreementUrl1(String value) {
        return self();
    }

    public B setDialogAlignBottom(boolean value) {
        return self();
    }

    public B setDialogHeight(int value) {
        return self();
    }

    public B setDialogMaskBackgroundClickClose(boolean value) {
        return self();
    }

    public B setDialogTheme(boolean value) {
        return self();
    }

    public B setDialogWidth(int value) {
        return self();
    }

    public B setFullScreen(boolean value) {
        return self();
    }

    public B setLoginBtnHeight(int value) {
        return self();
    }

    public B setLoginBtnImgId(int value) {
        return self();
    }

    public B setLoginBtnOffsetY(int value) {
        return self();
    }

    public B setLoginBtnTextId(String value) {
        return self();
    }

    public B setLoginBtnWidth(int value) {
        return self();
    }

    public B setLogoHidden(boolean value) {
        return self();
    }

    public B setNavCloseImgHidden(boolean value) {
        return self();
    }

    public B setNumberColorId(int value) {
        return self();
    }

    public B setNumberSizeId(int value) {
        return self();
    }

    public B setSloganOffsetY(int value) {
        return self();
    }

    public B setSloganTextColor(int value) {
        return self();
    }

    public B setSloganTextSize(int value) {
        return self();
    }

    public B setSwitchAccHidden(boolean value) {
        return self();
    }

    public B setTranslateAnim(boolean value) {
        return self();
    }
}
