package com.melvilia.gamesdk.util;

/**
 * Logging is disabled, so messages passed here are never written anywhere.
 */
public class LogUtils {
    // 日志输出已关闭
    public static void log(String tag, String msg) {
    }
}
