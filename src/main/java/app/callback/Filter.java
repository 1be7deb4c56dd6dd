/*
 * A one-method test that answers true or false for a value of type T.
 */
package app.callback;

public interface Filter<T> {

    boolean test(T arg);
}
