// Stand-in for the TapTap login SDK's access token; not the vendor's code.
package com.taptap.sdk;

public class AccessToken {
    public String kid;
    public String access_token;
    public String mac_key;
}
