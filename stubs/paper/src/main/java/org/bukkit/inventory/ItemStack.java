// Stand-in of Paper's org.bukkit.inventory.ItemStack (not the real one): a material and its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /** A copy of the meta (fresh when none was set); null for air, as in Paper. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta == null ? new standin.StandInItemMeta() : ((standin.StandInItemMeta) meta).copy();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : ((standin.StandInItemMeta) itemMeta).copy();
        return true;
    }
}
