/*
 * Lets an object report whether it can be cancelled.
 */
package app.dialog;

public interface Cancelable {

    boolean isCancelable();

}
