/*
 * Callback that receives the adapter position of a tapped list row.
 */
package tended.tended.utils;

public interface PositionListener {
    void onPositionClick(int position);
}
