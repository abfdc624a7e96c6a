/*
 * Escapes text one character at a time so that only ASCII remains in the output.
 */
package com.veldatix.sdk.ygcommonlibs.utils;

/**
 * Text for JSON values sent as ASCII.
 */
public class StringHelper {

    /**
     * Writes each character outside ASCII as a \\uXXXX escape and a backslash as two; null stays
     * null.
     */
    public static String getUnicodeString(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                result.append("\\\\");
            } else if (c < 0x80) {
                result.append(c);
            } else {
                result.append(String.format("\\u%04x", (int) c));
            }
        }
        return result.toString();
    }
}
