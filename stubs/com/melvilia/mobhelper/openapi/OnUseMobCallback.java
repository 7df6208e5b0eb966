/*
 * Stand-in for the maker's phone-login helper: whether one-key login can be used (1 yes, 0 no).
 */
package com.melvilia.mobhelper.openapi;

public interface OnUseMobCallback {

    void onUseCallback(int use);
}
