/*
 * A one-method conversion from a value of type T to a result of type R.
 */
package app.callback;

public interface Mapper<T, R> {

    R apply(T preValue);
}
