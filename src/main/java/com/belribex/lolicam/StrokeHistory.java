package com.belribex.lolicam;

import java.util.ArrayList;
import java.util.List;

/**
 * Strokes taken off by undo, most recent on top. redo reads the top with next() and drops it with
 * advance().
 */
public final class StrokeHistory<T> {
    private final List<T> items = new ArrayList<>();

    public void push(T item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    public int size() {
        return items.size();
    }

    public boolean isNextEmpty() {
        return items.isEmpty();
    }

    public T next() {
        return items.get(items.size() - 1);
    }

    public void advance() {
        if (!items.isEmpty()) {
            items.remove(items.size() - 1);
        }
    }
}
