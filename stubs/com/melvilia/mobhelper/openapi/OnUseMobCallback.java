package com.melvilia.mobhelper.openapi;

/**
 * Stand-in for the maker's phone-login helper: whether one-key login can be used (1 yes, 0 no).
 */
public interface OnUseMobCallback {

    void onUseCallback(int use);
}
