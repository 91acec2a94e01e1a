/*
 * Cache variant that keeps its entries in a hash map by key and answers key-presence checks.
 */
package com.belribex.lolicam;

import java.util.HashMap;

public final class KeyIndexedMap<K, V> extends BaseCache<K, V> {
    private HashMap<K, BaseCache.Entry<K, V>> entries = new HashMap<K, BaseCache.Entry<K, V>>();

    public final boolean hasKey(K key) {
        return entries.containsKey(key);
    }

}
