package com.melvilia.gamesdk.util;

import android.content.Context;

/**
 * 资源工具类
 * 提供按名称获取资源id的方法
 */
public class ResourceUtils {
    // id资源
    public static int getId(Context mContext, String name) {
        // Resources are looked up by name in the calling app's package. An unknown name gives 0
        // rather than an error.
        return mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
    }

    // 字符串资源
    public static String getString(Context mContext, String name) {
        // Unlike the other lookups, this one throws Resources.NotFoundException for an unknown
        // name, because 0 is passed to getString.
        return mContext.getResources().getString(mContext.getResources().getIdentifier(name,
                "string", mContext.getPackageName()));
    }

    // 图片
    public static int getDrawable(Context mContext, String name) {
        return mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
    }

    // 界面id
    public static int getLayout(Context mContext, String name) {
        return mContext.getResources().getIdentifier(name, "layout", mContext.getPackageName());
    }

    // 样式
    public static int getStyle(Context mContext, String name) {
        return mContext.getResources().getIdentifier(name, "style", mContext.getPackageName());
    }

    // 颜色
    public static int getColor(Context mContext, String name) {
        return mContext.getResources().getIdentifier(name, "color", mContext.getPackageName());
    }

    // 尺寸
    public static int getDimen(Context mContext, String name) {
        return mContext.getResources().getIdentifier(name, "dimen", mContext.getPackageName());
    }

    // 动画
    public static int getAnim(Context mContext, String name) {
        return mContext.getResources().getIdentifier(name, "anim", mContext.getPackageName());
    }

    // 菜单
    public static int getMenu(Context mContext, String name) {
        return mContext.getResources().getIdentifier(name, "menu", mContext.getPackageName());
    }

}
