/*
 * Dialog fragment variant that reports type 2 and can take its settings from a Bundle passed at
 * construction.
 */
package com.belribex.lolicam;

import android.os.Bundle;

public final class TypedFragment extends BaseDialogFragment {
    public TypedFragment(Bundle args) {
        super.readArguments(args);
    }

    public TypedFragment() {
    }

    @Override
    public final int getType() {
        return 2;
    }

    @Override
    public final void readArguments(Bundle args) {
        super.readArguments(args);
    }
}
