/*
 * Stand-in for Mob SecVerify: the outcome of SecVerify.verify.
 */
package com.mob.secverify;

import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.VerifyResult;

public interface VerifyCallback {

    void onComplete(VerifyResult data);

    /**
     * The user chose another way to log in on the authorisation page.
     */
    void onOtherLogin();

    void onUserCanceled();

    void onFailure(VerifyException e);
}
