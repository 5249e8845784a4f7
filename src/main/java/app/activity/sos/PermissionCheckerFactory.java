package app.activity.sos;

public final class PermissionCheckerFactory implements dagger.internal.Factory<PermissionChecker> {
    /**
     * Holder idiom: the single factory is created on first getInstance().
     */
    private static final class InstanceHolder {
        private static final PermissionCheckerFactory instance = new PermissionCheckerFactory();
    }

    public static PermissionCheckerFactory getInstance() {
        return InstanceHolder.instance;
    }


    @Override
    public PermissionChecker get() {
        // Each call returns a new PermissionChecker.
        return newChecker();
    }

    public static PermissionChecker newChecker() {
        return new PermissionChecker();
    }
}
