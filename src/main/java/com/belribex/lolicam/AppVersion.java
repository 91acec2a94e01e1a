package com.belribex.lolicam;

/**
 * A dotted version name such as "2.3.1", ordered part by part as numbers, so "2.10" is newer than
 * "2.9". A missing part counts as 0 ("2.3" equals "2.3.0"); in a part, only its leading digits
 * count ("1.2-beta" reads as 1.2).
 */
public final class AppVersion implements Comparable<AppVersion> {
    private final int[] parts;

    public AppVersion(String version) {
        String[] texts = version == null ? new String[0] : version.trim().split("\\.");
        parts = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            parts[i] = leadingNumber(texts[i]);
        }
    }

    private static int leadingNumber(String text) {
        int value = 0;
        for (int i = 0; i < text.length() && Character.isDigit(text.charAt(i)); i++) {
            value = value * 10 + (text.charAt(i) - '0');
        }
        return value;
    }

    @Override
    public int compareTo(AppVersion other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }
}
