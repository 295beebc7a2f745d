/*
 * Keeps a display name and a wildcard pattern for subclasses to test text against, and matches a
 * pattern against the whole text by recursion over positions in both.
 */
package ca.syberia.util;

/**
 * A named filter on text; patterns take '*' for any run of characters and '?' for one character.
 */
public abstract class TextFilter {
    private String filter;
    private String name;

    public TextFilter(String filter, String name) {
        this.filter = filter;
        this.name = name;
    }

    public String getFilter() {
        return filter;
    }

    public String toString() {
        return name;
    }

    public abstract boolean accepts(String text);

    public static boolean match(String pat, String text) {
        return match(pat, 0, text, 0);
    }

    private static boolean match(String pat, int p, String text, int t) {
        for (; p < pat.length(); p++, t++) {
            char c = pat.charAt(p);
            // A star tries every split, from matching nothing up to all the remaining text, e.g.
            // "a*c" on "abbc" fails on "bbc" and "bc" and succeeds on "c".
            if (c == '*') {
                for (int ix = t; ix <= text.length(); ix++)
                    if (match(pat, p + 1, text, ix)) return true;
                return false;
            }
            if (t >= text.length() || (c != '?' && c != text.charAt(t))) return false;
        }
        // The pattern succeeds only if it uses up the whole text, so "a?" rejects "abc".
        return t == text.length();
    }
}
