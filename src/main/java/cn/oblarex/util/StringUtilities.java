package cn.oblarex.util;

/**
 * String helpers.
 */
public final class StringUtilities {

    private StringUtilities() {
    }

    /**
     * Replaces every literal occurrence of words in src with replacement (no pattern syntax).
     * A null src gives null; a null replacement counts as "".
     */
    public static String replaceWordsAll(String src, String words, String replacement) {
        if (src == null || words == null || words.length() == 0) {
            return src;
        }
        return src.replace(words, replacement == null ? "" : replacement);
    }
}
