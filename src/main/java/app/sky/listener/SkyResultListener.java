/*
 * Data listener that adds a result code and cost callback; it does nothing by default.
 */
package app.sky.listener;

public interface SkyResultListener extends SkyDataListener {
    default void onSkyResult(int code, int cost) {
    }
}
