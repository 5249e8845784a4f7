// Stand-in for the vendor DFU library uk.co.jalvibex.dfu, which no registry serves: only the
// members the app calls. Tells the app whether a firmware update is running.
package uk.co.jalvibex.dfu;

public final class DfuOrchestrator {
    private static volatile boolean serviceActive = false;

    private DfuOrchestrator() {
    }

    /**
     * True from the start of an update run in AbstractDfuService until it ends.
     */
    public static boolean isServiceActive() {
        return serviceActive;
    }

    static void setServiceActive(boolean active) {
        serviceActive = active;
    }
}
