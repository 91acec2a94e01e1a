/*
 * Each getter lazily creates the byte array for one of six key slots when the context's package
 * name matches one of five known names, stores it in its field and returns that same array on
 * later calls. Slots one, two, three and five are 16 bytes long, slot four is 48 and slot six is
 * 32. For any other package name the field stays null, so the getter returns null and checks again
 * on every call. The two resource methods hand their arguments to the superclass unchanged.
 */
package com.belribex.lolicam;

import android.content.Context;

import java.io.IOException;

// Supplies the key material that belongs to the running app's package name.
public final class PackageKeyProvider extends BaseResourceLoader {
    /**
     * Each key field stays null until its getter first matches a package name.
     */
    private byte[] keyOne;
    /**
     * Kept only for package-name lookups in the getters.
     */
    private Context context;
    private byte[] keyTwo;
    private byte[] keyThree;
    private byte[] keyFour;
    private byte[] keyFive;
    private byte[] keySix;

    public PackageKeyProvider(Context context) {
        this.context = context;
    }

    /**
     * All five branches allocate the same length, so the length depends on the slot and not on the
     * package. Every other getter follows this pattern.
     */
    @Override
    public final byte[] getKeyOne() {
        // The cached array itself is returned, not a copy, so a caller that changes its bytes
        // changes what later calls return.
        if (this.keyOne != null) {
            return this.keyOne;
        }
        if (this.context.getPackageName().equals("com.belribex.lolicam")) {
            this.keyOne = new byte[16];
        } else if (this.context.getPackageName().equals("com.belribex.vapor")) {
            this.keyOne = new byte[16];
        } else if (this.context.getPackageName().equals("com.hithway.belribex")) {
            this.keyOne = new byte[16];
        } else if (this.context.getPackageName().equals("com.belribex.macaronpink")) {
            this.keyOne = new byte[16];
        } else if (this.context.getPackageName().equals("com.cameras.dreamycam")) {
            this.keyOne = new byte[16];
        }
        return this.keyOne;
    }

    @Override
    public final byte[] getKeyTwo() {
        if (this.keyTwo != null) {
            return this.keyTwo;
        }
        if (this.context.getPackageName().equals("com.belribex.lolicam")) {
            this.keyTwo = new byte[16];
        } else if (this.context.getPackageName().equals("com.belribex.vapor")) {
            this.keyTwo = new byte[16];
        } else if (this.context.getPackageName().equals("com.hithway.belribex")) {
            this.keyTwo = new byte[16];
        } else if (this.context.getPackageName().equals("com.belribex.macaronpink")) {
            this.keyTwo = new byte[16];
        } else if (this.context.getPackageName().equals("com.cameras.dreamycam")) {
            this.keyTwo = new byte[16];
        }
        return this.keyTwo;
    }

    @Override
    public final byte[] getKeyThree() {
        if (this.keyThree != null) {
            return this.keyThree;
        }
        if (this.context.getPackageName().equals("com.belribex.lolicam")) {
            this.keyThree = new byte[16];
        } else if (this.context.getPackageName().equals("com.belribex.vapor")) {
            this.keyThree = new byte[16];
        } else if (this.context.getPackageName().equals("com.hithway.belribex")) {
            this.keyThree = new byte[16];
        } else if (this.context.getPackageName().equals("com.belribex.macaronpink")) {
            this.keyThree = new byte[16];
        } else if (this.context.getPackageName().equals("com.cameras.dreamycam")) {
            this.keyThree = new byte[16];
        }
        return this.keyThree;
    }

    @Override
    public final byte[] getKeyFour() {
        if (this.keyFour != null) {
            return this.keyFour;
        }
        if (this.context.getPackageName().equals("com.belribex.lolicam")) {
            // The 48-byte slot is the longest of the six.
            this.keyFour = new byte[48];
        } else if (this.context.getPackageName().equals("com.belribex.vapor")) {
            this.keyFour = new byte[48];
        } else if (this.context.getPackageName().equals("com.hithway.belribex")) {
            this.keyFour = new byte[48];
        } else if (this.context.getPackageName().equals("com.belribex.macaronpink")) {
            this.keyFour = new byte[48];
        } else if (this.context.getPackageName().equals("com.cameras.dreamycam")) {
            this.keyFour = new byte[48];
        }
        return this.keyFour;
    }

    @Override
    public final byte[] getKeyFive() {
        if (this.keyFive != null) {
            return this.keyFive;
        }
        if (this.context.getPackageName().equals("com.belribex.lolicam")) {
            this.keyFive = new byte[16];
        } else if (this.context.getPackageName().equals("com.belribex.vapor")) {
            this.keyFive = new byte[16];
        } else if (this.context.getPackageName().equals("com.hithway.belribex")) {
            this.keyFive = new byte[16];
        } else if (this.context.getPackageName().equals("com.belribex.macaronpink")) {
            this.keyFive = new byte[16];
        } else if (this.context.getPackageName().equals("com.cameras.dreamycam")) {
            this.keyFive = new byte[16];
        }
        return this.keyFive;
    }

    @Override
    public final byte[] getKeySix() {
        if (this.keySix != null) {
            return this.keySix;
        }
        if (this.context.getPackageName().equals("com.belribex.lolicam")) {
            // The 32-byte slot, twice the length of slots one, two, three and five.
            this.keySix = new byte[32];
        } else if (this.context.getPackageName().equals("com.belribex.vapor")) {
            this.keySix = new byte[32];
        } else if (this.context.getPackageName().equals("com.hithway.belribex")) {
            this.keySix = new byte[32];
        } else if (this.context.getPackageName().equals("com.belribex.macaronpink")) {
            this.keySix = new byte[32];
        } else if (this.context.getPackageName().equals("com.cameras.dreamycam")) {
            this.keySix = new byte[32];
        }
        return this.keySix;
    }

    /**
     * Adds nothing to the superclass call; any IOException from it reaches the caller.
     */
    @Override
    public final DataCallbacks.DataItem resolveResource(Context context, String str, int i, int i2) throws IOException {
        return super.resolveResource(context, str, i, i2);
    }

    /**
     * The callback goes to the superclass as is, and any IOException from that call reaches the
     * caller.
     */
    @Override
    public final void fetchResource(Context context, String str, DataCallbacks.Listener callback) throws IOException {
        super.fetchResource(context, str, callback);
    }
}
