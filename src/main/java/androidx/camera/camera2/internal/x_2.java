package androidx.camera.camera2.internal;

/**
 * Static string helpers that several classes share: the text of a toString and a joined
 * identifier.
 */
public final class x_2 {
    private x_2() {
    }

    /**
     * prefix, the number and suffix: e(3, "SetCurrentPosition(position=", ")") gives
     * "SetCurrentPosition(position=3)".
     */
    public static String e(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /**
     * Appends the three parts to builder and returns the whole text.
     */
    public static String i(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }
}
