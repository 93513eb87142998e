/*
 * Loads key/value settings from the bundled init_config.properties file into one static Properties
 * shared by the process.
 */
package com.raldenor.txsdk;

import android.content.Context;

import com.raldenor.txsdk.utils.MyLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 assets/init_config.properties 中的配置
 */
public class InitConfig {
    private static final Properties settings = new Properties();

    /**
     * A missing or unreadable file is only logged, leaving whatever settings were loaded before,
     * or none.
     */
    public static void load(Context context) {
        try (InputStream in = context.getAssets().open("init_config.properties")) {
            settings.load(in);
        } catch (IOException e) {
            MyLogger.e("读取配置失败: " + e.getMessage());
        }
    }

    /**
     * An absent key gives "" rather than null.
     */
    public static String getSetting(String key) {
        return settings.getProperty(key, "");
    }
}
