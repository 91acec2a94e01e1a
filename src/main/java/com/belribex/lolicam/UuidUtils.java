package com.belribex.lolicam;

import java.util.UUID;

public final class UuidUtils {

    /**
     * The canonical text form of the UUID: 36 lower-case characters, with the hyphens.
     */
    public static String format(UUID uuid) {
        return uuid.toString();
    }
}
