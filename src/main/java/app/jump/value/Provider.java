/*
 * Supplies a value of type T on demand through get.
 */
package app.jump.value;

public interface Provider<T> {

    T get();
}
