/*
 * Callback with two notifications: a changed Integer value, which may be null, and a changed int
 * index.
 */
package app.callbacks;

public interface ValueListener {
    void onValueChanged(Integer value);
    void onIndexChanged(int index);
}
