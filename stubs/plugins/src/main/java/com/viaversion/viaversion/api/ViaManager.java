// Stand-in of ViaVersion's com.viaversion.viaversion.api.ViaManager (not the real one).
package com.viaversion.viaversion.api;

import com.viaversion.viaversion.api.platform.ViaPlatform;

public interface ViaManager {

    ViaPlatform<?> getPlatform();
}
