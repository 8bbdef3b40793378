// Stand-in of ViaVersion's com.viaversion.viaversion.api.ViaAPI (not the real one): the project looks up
// getPlayerVersion by reflection on the object's own class, so nothing is declared here.
package com.viaversion.viaversion.api;

public interface ViaAPI<T> {
}
