package com.zalrilin.qile.util;

import android.content.Context;

public class GetResource {

    /**
     * 按名字取字符串资源
     */
    public static String getResourceString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(id);
    }
}
