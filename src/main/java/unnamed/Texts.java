/*
 * Joins a prefix, a decimal int and a suffix into one string, so "a", 5, "b" gives "a5b".
 */
package unnamed;

public final class Texts {
    private Texts() {
    }

    public static String concat(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }
}
