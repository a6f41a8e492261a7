// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: no account is ever authorised here.
package cn.sharesdk.framework;

public class Platform {
    public boolean isAuthValid() {
        return false;
    }

    /** Nothing stored, so nothing to remove. */
    public void removeAccount(boolean removeCookie) {
    }
}
