// Stand-in for ShareSDK's cn.sharesdk.dingding.friends.Dingding platform: its name.
package cn.sharesdk.dingding.friends;

public class Dingding {
    public static final String NAME = "Dingding";
}
