/*
 * Supplies a key string on demand; DatabaseHelper keeps one replaceable instance.
 */
package com.selmetix.db;

public interface IKeyGenerator {

    public String generateKey();

}
