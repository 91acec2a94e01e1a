package com.belribex.lolicam;

public final class FileCleaner {

    /**
     * Makes a name safe to use as one file or asset name: every character other than a letter, a
     * digit, '.', '_' or '-' becomes '_', so "pen/1 a.png" gives "pen_1_a.png".
     */
    public static String sanitize(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
