// Stand-in of Paper's org.bukkit.metadata.MetadataValue (not the real one).
package org.bukkit.metadata;

public interface MetadataValue {

    boolean asBoolean();
}
