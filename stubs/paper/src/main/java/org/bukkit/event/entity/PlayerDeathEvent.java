// Stand-in of Paper's org.bukkit.event.entity.PlayerDeathEvent (not the real one).
package org.bukkit.event.entity;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityDeathEvent {

    /**
     * Only the player is kept; Paper also stores message and experience.
     */
    public PlayerDeathEvent(Player player, DamageSource damageSource, List<ItemStack> drops, int droppedExp, int newExp,
                            int newTotalExp, int newLevel, Component deathMessage, boolean showDeathMessages) {
        super(player, damageSource, drops, droppedExp);
    }

    public Player getEntity() {
        return (Player) entity;
    }
}
