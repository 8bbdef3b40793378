// Stand-in of Paper's org.bukkit.permissions.PermissionAttachmentInfo (not the real one): one node and its value.
package org.bukkit.permissions;

public class PermissionAttachmentInfo {

    private final String permission;
    private final boolean value;

    public PermissionAttachmentInfo(Permissible permissible, String permission, PermissionAttachment attachment, boolean value) {
        this.permission = permission;
        this.value = value;
    }

    public String getPermission() {
        return permission;
    }

    public boolean getValue() {
        return value;
    }
}
