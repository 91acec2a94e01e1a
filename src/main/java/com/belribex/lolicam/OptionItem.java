/*
 * Abstract base for a titled option whose subclasses respond to being selected or deselected.
 */
package com.belribex.lolicam;

public abstract class OptionItem {
    public abstract String getTitle();

    public abstract void setSelected(boolean selected);
}
