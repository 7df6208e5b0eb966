/*
 * Stand-in for the maker's phone-login helper: the tokens of a Mob one-key verify, handed to
 * DyMobApi.getPhoneNum.
 */
package com.melvilia.mobhelper.openapi;

public class DyMobVerifyResult {

    private String opToken;
    private String token;

    /**
     * getPhoneNum works from the tokens alone, so the operator is not kept.
     */
    public void setOperator(String operator) {
    }

    public void setOpToken(String opToken) {
        this.opToken = opToken;
    }

    public void setToken(String token) {
        this.token = token;
    }

    String getOpToken() {
        return opToken;
    }

    String getToken() {
        return token;
    }
}
