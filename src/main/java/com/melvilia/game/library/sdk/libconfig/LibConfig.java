/*
 * Integer pay-type codes: PAY_TYPE_ALI is 1, PAY_TYPE_WX is 2.
 */
package com.melvilia.game.library.sdk.libconfig;

public class LibConfig {
	//微信充值
	public static final int PAY_TYPE_WX = 2;
	//支付宝充值
	public static final int PAY_TYPE_ALI = 1;

}
