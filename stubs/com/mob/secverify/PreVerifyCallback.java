/*
 * Stand-in for Mob SecVerify: the outcome of SecVerify.preVerify.
 */
package com.mob.secverify;

import com.mob.secverify.common.exception.VerifyException;

public interface PreVerifyCallback {

    void onComplete(Void data);

    void onFailure(VerifyException e);
}
