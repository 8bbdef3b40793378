// Stand-in of Paper's com.destroystokyo.paper.event.player.PlayerArmorChangeEvent (not the real one).
package com.destroystokyo.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerArmorChangeEvent extends PlayerEvent {

    private final SlotType slotType;

    /**
     * Drops oldItem and newItem, which Paper's event keeps.
     */
    public PlayerArmorChangeEvent(Player player, SlotType slotType, ItemStack oldItem, ItemStack newItem) {
        super(player);
        this.slotType = slotType;
    }

    public SlotType getSlotType() {
        return slotType;
    }

    public enum SlotType {
        HEAD
    }
}
