// Stand-in of Paper's org.bukkit.permissions.Permissible (not the real one).
package org.bukkit.permissions;

import java.util.Set;

public interface Permissible {

    boolean hasPermission(String name);

    Set<PermissionAttachmentInfo> getEffectivePermissions();
}
