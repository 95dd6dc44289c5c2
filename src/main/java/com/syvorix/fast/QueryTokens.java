package com.syvorix.fast;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Splits names and queries into one-character tokens for the app search, which compares them one
 * by one after lower-casing; a window shorter than the query is padded with a character that no
 * typed character equals.
 */
public final class QueryTokens {
    public static final QueryTokens INSTANCE = new QueryTokens();

    /**
     * A noncharacter: never typed, so a padded position never matches.
     */
    private static final char PADDING = '\uFFFF';

    private QueryTokens() {
    }

    /**
     * "Maps" gives ["M", "a", "p", "s"].
     */
    public static List<String> tokenize(String text) {
        final List<String> tokens = new ArrayList<>(text.length());
        for (int i = 0; i < text.length(); i++) {
            tokens.add(String.valueOf(text.charAt(i)));
        }
        return tokens;
    }

    /** A token's character. */
    private abstract static class TokenChar implements Function1<Object, Character> {
        @Override
        public final Character invoke(Object token) {
            return ((String) token).charAt(0);
        }
    }

    /** The padding character. */
    private abstract static class Padding implements Function0<Character> {
        @Override
        public final Character invoke() {
            return PADDING;
        }
    }

    public static final class QueryTokenChar extends TokenChar {
        public static final QueryTokenChar INSTANCE = new QueryTokenChar();
    }

    public static final class LabelTokenChar extends TokenChar {
        public static final LabelTokenChar INSTANCE = new LabelTokenChar();
    }

    public static final class WindowTokenChar extends TokenChar {
        public static final WindowTokenChar INSTANCE = new WindowTokenChar();
    }

    public static final class LabelPadding extends Padding {
        public static final LabelPadding INSTANCE = new LabelPadding();
    }

    public static final class WindowPadding extends Padding {
        public static final WindowPadding INSTANCE = new WindowPadding();
    }
}
