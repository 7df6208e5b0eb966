package com.mob.secverify;

import android.view.View;

/**
 * Stand-in for Mob SecVerify: told when a view added through CustomUIRegister is clicked.
 */
public interface CustomViewClickListener {

    void onClick(View view);
}
