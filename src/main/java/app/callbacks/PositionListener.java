/*
 * Callback that receives a new int position through onPositionChanged.
 */
package app.callbacks;

public interface PositionListener {
    void onPositionChanged(int position);
}
