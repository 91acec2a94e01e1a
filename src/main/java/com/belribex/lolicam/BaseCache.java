package com.belribex.lolicam;

/**
 * Base of the key-indexed caches such as KeyIndexedMap.
 */
public abstract class BaseCache<K, V> {

    public static class Entry<K, V> {
    }
}
