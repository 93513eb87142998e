/*
 * Names the page keys that FragmentManager.switchFragment accepts.
 */
package com.raldenor.txsdk.frags;

public class FragmentClassName {
    public static final String XIEYI = "RaldenorXieyiFragment";
}
