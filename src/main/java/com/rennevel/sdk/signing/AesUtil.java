/*
 * Decrypts Base64 text with AES in ECB mode and PKCS7 padding, using the key string's raw bytes as
 * the key; any failure is printed and yields null.
 */
package com.rennevel.sdk.signing;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    public static String decrypt(String src, String strKey) {
        String strResult = null;
        try {
	        // Key bytes use the platform default charset.
	        Key key = makeKey(strKey.getBytes());
	        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
	        cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] dst = cipher.doFinal(Base64.decode(src.getBytes(), Base64.DEFAULT));
			strResult = new String(dst);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return strResult;
    }

    private static Key makeKey(byte[] keyStr) {
        return new SecretKeySpec(keyStr, "AES");
    }
}
