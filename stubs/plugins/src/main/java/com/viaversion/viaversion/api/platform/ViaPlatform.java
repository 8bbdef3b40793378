// Stand-in of ViaVersion's com.viaversion.viaversion.api.platform.ViaPlatform (not the real one).
package com.viaversion.viaversion.api.platform;

import com.viaversion.viaversion.api.ViaAPI;

public interface ViaPlatform<T> {

    ViaAPI<T> getApi();
}
