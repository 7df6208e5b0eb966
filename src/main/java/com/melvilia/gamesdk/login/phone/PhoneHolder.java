/*
 * Holds a single phone string, read and written through a getter and setter.
 */
package com.melvilia.gamesdk.login.phone;

public class PhoneHolder {

    private String phone;

    public String getPhone() {
        return phone;
    }


    public void setPhone(String phone) {
        this.phone = phone;
    }
}
