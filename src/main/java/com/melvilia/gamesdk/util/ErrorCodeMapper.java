/*
 * Turns a textual error code into an int, and anything that is not a number becomes UNKNOWN_CODE.
 */
package com.melvilia.gamesdk.util;

/**
 * 文本错误码转 int
 */
public class ErrorCodeMapper {

    /**
     * Returned for a code that is not a number (or null).
     */
    public static final int UNKNOWN_CODE = -1;

    public static int toInt(String code) {
        try {
            // " 1003 " trims to 1003. A null code fails on trim and is caught.
            return Integer.parseInt(code.trim());
        } catch (Exception e) {
            return UNKNOWN_CODE;
        }
    }
}
