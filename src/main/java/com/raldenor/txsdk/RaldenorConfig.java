/*
 * Global static settings: a test-server switch and a CDN URL, both off or empty by default.
 */
package com.raldenor.txsdk;

public class RaldenorConfig {
    // true: 进入测试服
    public static boolean isDebugSvrLink = false;
    public static String cdnUrl = "";
}
