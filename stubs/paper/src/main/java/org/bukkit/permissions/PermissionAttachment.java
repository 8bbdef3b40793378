// Stand-in of Paper's org.bukkit.permissions.PermissionAttachment (not the real one): only the type of
// PermissionAttachmentInfo's attachment; the stand-in grants permissions without attachments.
package org.bukkit.permissions;

public class PermissionAttachment {

    private PermissionAttachment() {
    }
}
