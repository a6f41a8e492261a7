// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (a sign-in service): platforms with nothing authorised.
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        // The name is ignored and a new Platform comes back each call, unlike ShareSDK, whose
        // platform depends on the name.
        return new Platform();
    }
}
