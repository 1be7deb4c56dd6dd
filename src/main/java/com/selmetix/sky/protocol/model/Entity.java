package com.selmetix.sky.protocol.model;

/**
 * 键值对，可作 Map 的键
 */
public class Entity<K, V> {
    private final K k;
    private final V v;

    public Entity(K k, V v) {
        this.k = k;
        this.v = v;
    }

    public K getK() {
        return k;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Entity)) {
            return false;
        }
        Entity<?, ?> other = (Entity<?, ?>) o;
        return (k == null ? other.k == null : k.equals(other.k))
                && (v == null ? other.v == null : v.equals(other.v));
    }

    @Override
    public int hashCode() {
        return (k == null ? 0 : k.hashCode()) * 31 + (v == null ? 0 : v.hashCode());
    }
}
