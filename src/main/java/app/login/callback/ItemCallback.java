/*
 * Contract for receiving an item's bound data and integer state changes.
 */
package app.login.callback;

public interface ItemCallback<T> {
    void onDataBound(T data);
    void onItemStateChanged(int state);
}
