// Stand-in of Floodgate's org.geysermc.floodgate.api.InstanceHolder (not the real one): the real
// set(...) also takes the platform's link, event bus, injector and handlers, which the stand-in has not.
package org.geysermc.floodgate.api;

public final class InstanceHolder {

    private static FloodgateApi api;

    private InstanceHolder() {
    }

    public static FloodgateApi getApi() {
        return api;
    }

    public static boolean set(FloodgateApi floodgateApi) {
        api = floodgateApi;
        return true;
    }
}
