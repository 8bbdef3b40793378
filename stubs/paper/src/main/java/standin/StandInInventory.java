/*
 * Stand-in server (not Paper): an inventory of item slots with a title; a player's own inventory also
 * holds the helmet.
 */
package standin;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StandInInventory implements PlayerInventory {

    private final InventoryHolder holder;
    private final ItemStack[] items;
    final Component title;
    private ItemStack helmet;

    StandInInventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        // Keeps the given object itself; Paper copies the stack, so later edits to it don't reach
        // the inventory.
        items[index] = item;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ItemStack getHelmet() {
        return helmet;
    }

    @Override
    public void setHelmet(ItemStack helmet) {
        this.helmet = helmet;
    }
}
