/*
 * MD5 helper in which sign and hash both return the 32-character lower-case hex digest of the
 * text's UTF-8 bytes.
 */
package com.rennevel.sdk.signing;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名：MD5 摘要，小写十六进制
 */
public class RequestSigner {

    public static String sign(String text) {
        return hash(text);
    }

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255 so that %02x pads it to two digits;
                // for example, byte -1 gives "ff" and 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 must exist on every Java platform, so this only turns a checked exception into
            // an unchecked one.
            throw new RuntimeException(e);
        }
    }
}
