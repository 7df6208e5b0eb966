/*
 * Stand-in for the maker's phone-login helper: the phone number a verify result stands for.
 */
package com.melvilia.mobhelper.openapi;

public interface OnPhoneCallback {

    void onSuccess(String phone);

    void onFailure(int code, String msg);
}
