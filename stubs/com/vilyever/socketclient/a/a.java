// Stand-in for AndroidSocketClient's CharsetUtil (obfuscated as a.a): b = stringToData.
package com.vilyever.socketclient.a;

import java.nio.charset.Charset;

public class a {
    public static byte[] b(String string, String charsetName) {
        return string == null ? null : string.getBytes(Charset.forName(charsetName));
    }
}
