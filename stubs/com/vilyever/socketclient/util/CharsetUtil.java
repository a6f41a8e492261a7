// Stand-in for AndroidSocketClient's CharsetUtil.
package com.vilyever.socketclient.util;

import java.nio.charset.Charset;

public class CharsetUtil {
    public static byte[] stringToData(String string, String charsetName) {
        return string == null ? null : string.getBytes(Charset.forName(charsetName));
    }
}
