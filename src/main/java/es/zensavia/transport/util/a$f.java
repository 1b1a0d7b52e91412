package es.zensavia.transport.util;

/**
 * Stand-in for the string decoder of this package. The text it decoded is hidden in these
 * sources (every call passes ""), so this stand-in decodes nothing and returns the text it is given.
 */
public final class a$f {

    private a$f() {
    }

    public static String O(String text) {
        return text;
    }
}
