// Stand-in for the QQ connect SDK: the signed-in app and user.
package com.tencent.connect.auth;

public class QQToken {
    public String appId;
    public String openId;
    public String accessToken;
}
