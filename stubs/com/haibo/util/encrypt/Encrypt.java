// Stand-in for com.haibo.util.encrypt.Encrypt from the maker's haiboutil.jar (not published): the same
// encoding as cn.org.ralrivel.sms.MeipHttpConnection.encode (GB2312 bytes, Base64).
package com.haibo.util.encrypt;

import java.nio.charset.Charset;
import java.util.Base64;

public class Encrypt {
    public static String encode(String s) {
        if (s == null)
            return null;
        return Base64.getEncoder().encodeToString(s.getBytes(Charset.forName("GB2312")));
    }
}
