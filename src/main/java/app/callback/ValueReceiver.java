/*
 * A one-method consumer that takes a value of type T and returns nothing.
 */
package app.callback;

public interface ValueReceiver<T> {

    void accept(T t);
}
