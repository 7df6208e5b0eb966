/*
 * Holds the host addresses for the user center, payment center and two upload environments, with
 * one string key constant for each host.
 */
package com.melvilia.gamesdk.config;

/**
 * 配置host的环境
 *
 */
public class HostConfig {
    //环境
    public String userHost;
    public String payHost;
    public String uploadHost1;
    public String uploadHost2;

    //用户中心环境
    public static final String USER_HOST_KEY = "user_host";
    //支付中心环境
    public static final String PAY_HOST_KEY = "pay_host";
    public static final String UPLOAD_HOST_1_KEY = "upload_host_1";
    public static final String UPLOAD_HOST_2_KEY = "upload_host_2";

}
