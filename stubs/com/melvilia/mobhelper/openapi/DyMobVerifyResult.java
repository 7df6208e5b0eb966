package com.melvilia.mobhelper.openapi;

/**
 * Stand-in for the maker's phone-login helper: the tokens of a Mob one-key verify, handed to
 * DyMobApi.getPhoneNum.
 */
public class DyMobVerifyResult {

    private String operator;
    private String opToken;
    private String token;

    public void setOperator(String operator) {
        this.operator = operator;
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
