// Stand-in of Paper's org.bukkit.metadata.Metadatable (not the real one).
package org.bukkit.metadata;

import java.util.List;

public interface Metadatable {

    List<MetadataValue> getMetadata(String metadataKey);
}
