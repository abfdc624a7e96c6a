// Part of the SDK server stand-in: checks the sign of a post against the game's app key.
package com.veldatix.sdk.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

class Signs {

    /**
     * The SDK signs MD5(service + appid + data + key), or MD5(appid + service + data + key) in the
     * old API, over the data as JSON text. Some calls post their text values with non-ASCII
     * characters written as \\uXXXX escapes, so the data is also tried with those written back.
     */
    static boolean verify(Map<String, String> form, String appKey) {
        String sign = form.get("sign");
        String service = form.containsKey("service") ? form.get("service") : "";
        String appId = form.get("appid");
        String data = form.get("data") == null ? "" : form.get("data");
        for (String text : new String[]{data, unescapeNonAscii(data)}) {
            if (md5(service + appId + text + appKey).equals(sign) || md5(appId + service + text + appKey).equals(sign)) {
                return true;
            }
        }
        return false;
    }

    private static String unescapeNonAscii(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u') {
                int code = Integer.parseInt(text.substring(i + 2, i + 6), 16);
                if (code >= 0x80) {
                    result.append((char) code);
                    i += 5;
                    continue;
                }
            }
            result.append(c);
            if (c == '\\' && i + 1 < text.length()) {
                result.append(text.charAt(++i));
            }
        }
        return result.toString();
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
