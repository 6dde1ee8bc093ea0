package com.melbevio.akhbar360.util;

/**
 * Builds a matching key so that spelling variants of Arabic words produce the same string.
 */
public class SoundexUtil {
    public static String getKey(String text) {
        String key = "";
        // A null text throws here, while an empty text gives an empty key. When the text starts
        // with an alef followed by lam, neither letter reaches the key.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            //normalize 'ا', 'إ', 'أ', 'ى'  >> 'ا', skipped in the first two positions
            if (c == 'ا' || c == 'إ' || c == 'أ' || c == 'ى') {
                if (i > 1)
                    key += 'ا';
                continue;
            }
            //skip ل in the second position
            else if (i == 1 && c == 'ل') {
                continue;
            }
            //normalize 'ه', 'ت', 'ة' >> 'ه'
            else if (c == 'ه' || c == 'ت' || c == 'ة') {
                key += 'ه';
            }
            //normalize 'ض', 'ظ' >> 'ض'
            else if (c == 'ض' || c == 'ظ') {
                key += 'ض';
            }
            //normalize 'ء', 'ئ', 'ؤ', 'و', 'ي' >> 'ء'
            else if (c == 'ء' || c == 'ئ' || c == 'ؤ' || c == 'و' || c == 'ي') {
                key += 'ء';
            } else {
                key += c;
            }

        }
        return key;
    }
}
