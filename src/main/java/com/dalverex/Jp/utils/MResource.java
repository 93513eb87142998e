/*
 * Looks up a resource id by type and name in the app's own package; getIdentifier returns 0 when
 * nothing matches.
 */
package com.dalverex.Jp.utils;

import android.content.Context;

/**
 * 按名字查找应用包里的资源 id
 */
public class MResource {
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
