/*
 * Scans the inserted text one code point at a time. At the first emoji it starts a copy of
 * everything before it and from then on appends only non-emoji code points. When no emoji is found
 * it returns null, so nothing is built for ordinary input.
 */
package com.veldatix.sdk.ygcommonlibs.ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps emoji out of an EditText: typed or pasted emoji are dropped, all other text stays.
 */
public class EmojiExcludeFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; ) {
            // Walking by code point keeps a surrogate pair together, so an emoji above 0xFFFF is
            // tested and dropped whole.
            int codePoint = Character.codePointAt(source, i);
            int length = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                if (kept == null) {
                    // For "a😀b" the copy starts as "a", the emoji is skipped and b is appended
                    // below, giving "ab".
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                // Appending by the code point's char count copies both halves of a surrogate pair.
                kept.append(source, i, i + length);
            }
            i += length;
        }
        // null keeps the source as it is
        return kept;
    }

    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)   // pictographs, emoticons, flags
                || (codePoint >= 0x2600 && codePoint <= 0x27BF) // symbols and dingbats
                || (codePoint >= 0x2300 && codePoint <= 0x23FF) // technical symbols
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF) // arrows, stars and squares
                || (codePoint >= 0xE0020 && codePoint <= 0xE007F) // tag letters of flags
                || codePoint == 0x200D || codePoint == 0x20E3 || codePoint == 0xFE0F;
    }
}
