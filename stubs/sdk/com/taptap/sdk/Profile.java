// Stand-in for the TapTap login SDK's player profile; not the vendor's code.
package com.taptap.sdk;

public class Profile {
    private final String name;
    private final String openid;

    Profile(String name, String openid) {
        this.name = name;
        this.openid = openid;
    }

    public String getName() {
        return name;
    }

    public String getOpenid() {
        return openid;
    }
}
