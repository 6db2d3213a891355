package com.cyrerix.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns dictated text into written text: spoken punctuation becomes marks,
 * and spacing and emoticons are tidied up.
 */
public final class TextNormalizer {

    // Spoken words and their marks. Multi-word phrases and longer words come
    // first so that they are matched before their parts.
    private static final String[][] SPOKEN = {
        {"full stop", "."},
        {"question mark", "?"},
        {"exclamation mark", "!"},
        {"exclamation point", "!"},
        {"new line", "\n"},
        {"sad face", ":-("},
        {"semicolon", ";"},
        {"colon", ":"},
        {"period", "."},
        {"comma", ","},
        {"smiley", ":-)"},
    };

    /**
     * One compiled pattern per SPOKEN entry, at the same index.
     */
    private static final Pattern[] PATTERNS = new Pattern[SPOKEN.length];

    static {
        for (int i = 0; i < SPOKEN.length; i++) {
            // Quote each word and allow one or more spaces between words.
            StringBuilder regex = new StringBuilder("\\b");
            // SPOKEN keys hold single spaces; the regex then accepts any run of spaces between
            // words.
            String[] words = SPOKEN[i][0].split(" ");
            for (int w = 0; w < words.length; w++) {
                if (w > 0) {
                    regex.append(" +");
                }
                regex.append(Pattern.quote(words[w]));
            }
            // Word boundaries at both ends keep "comma" in "commas" and "colon" in "semicolon"
            // from matching.
            regex.append("\\b");
            PATTERNS[i] = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
        }
    }

    private TextNormalizer() {
    }

    /** Replaces spoken punctuation (whole words, any case) with its mark. */
    public static String preprocess(String text) {
        String result = text;
        // Each pattern runs on the previous pass's output, in SPOKEN order.
        for (int i = 0; i < SPOKEN.length; i++) {
            result = PATTERNS[i].matcher(result)
                    .replaceAll(Matcher.quoteReplacement(SPOKEN[i][1]));
        }
        return result;
    }

    /** Fixes spacing around punctuation and newlines, and writes emoticons as :-) and :-(. */
    public static String normalize(String text) {
        String result = text.replaceAll(" +", " ");          // runs of spaces -> one
        // E.g. "a \n b" becomes "a\nb".
        result = result.replaceAll(" ?\n ?", "\n");            // no space beside a newline
        result = result.replaceAll(" ([,.?!;])", "$1");        // no space before punctuation
        // ":-)" is left alone, since its colon is followed by "-".
        result = result.replaceAll(":([)(])", ":-$1");         // :) -> :-)  and  :( -> :-(
        // \A and \z trim only the ends of the whole text, not of each line.
        return result.replaceAll("\\A +| +\\z", "");           // no space at start or end
    }
}
