// Stand-in of Paper's org.bukkit.inventory.PlayerInventory (not the real one).
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {

    ItemStack getHelmet();

    void setHelmet(ItemStack helmet);
}
