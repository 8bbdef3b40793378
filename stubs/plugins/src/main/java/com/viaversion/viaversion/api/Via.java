// Stand-in of ViaVersion's com.viaversion.viaversion.api.Via (not the real one): init may be called
// again, as every in-process stand-in server start sets its own manager.
package com.viaversion.viaversion.api;

public final class Via {

    private static ViaManager manager;

    private Via() {
    }

    @SuppressWarnings("rawtypes")
    public static ViaAPI getAPI() {
        if (manager == null) throw new IllegalStateException("No ViaVersion stand-in runs (start with --with ViaVersion)");
        return manager.getPlatform().getApi();
    }

    public static void init(ViaManager viaManager) {
        manager = viaManager;
    }
}
