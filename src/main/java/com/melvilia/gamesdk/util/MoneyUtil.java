/*
 * Converts amounts between fen (cents) and yuan. formatCents prints cents as yuan with trailing
 * zero decimals dropped, and yuanToFen multiplies yuan by 100.
 */
package com.melvilia.gamesdk.util;

import java.math.BigDecimal;

/**
 * 金额，分转换
 *
 */
public class MoneyUtil {

    /**
     * 将分格式化为元，去掉多余的小数位
     * 如：1400 -> 14
     * 320 -> 3.2
     */
    public static String formatCents(long money) {
        // Zero and negative amounts both give "0".
        if (money <= 0) {
            return "0";
        }

        long centsPart = money % 100;
        if (centsPart == 0) {  //保留整数
            return String.format("%d", money / 100);
        } else if (centsPart % 10 == 0) {  //保留1位小数
            return String.format("%.1f", money / 100.0);
        } else {
            return String.format("%.2f", money / 100.0);  //2位小数类型
        }
    }

    /**
     * 将元转变为分
     */
    public static String yuanToFen(Long money) {
        // A null argument throws on unboxing.
        BigDecimal bd = BigDecimal.valueOf(money);
        BigDecimal value = bd.multiply(new BigDecimal(100));

        return value.toString();
    }
}
