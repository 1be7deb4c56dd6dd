/*
 * Has a single method, provide, which never returns a string.
 */
package cosmos.stub;

/**
 * 占位实现，调用时抛出 NullPointerException。
 */
public class PlaceholderProvider {

    public String provide() {
        throw null;
    }
}
