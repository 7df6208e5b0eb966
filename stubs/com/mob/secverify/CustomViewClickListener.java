/*
 * Stand-in for Mob SecVerify: told when a view added through CustomUIRegister is clicked.
 */
package com.mob.secverify;

import android.view.View;

public interface CustomViewClickListener {

    void onClick(View view);
}
