/*
 * Both hooks default to no-ops, so subclasses override only the outcome they need.
 */
package tended.tended.bluetooth;

public abstract class WriteCallback {
    public void onSuccess() {}
    public void onFailure() {}
}
