// Stand-in of Paper's org.bukkit.event.entity.EntityDeathEvent (not the real one).
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

public class EntityDeathEvent extends EntityEvent {

    /**
     * Drops, source and experience are ignored, unlike Paper.
     */
    public EntityDeathEvent(LivingEntity what, DamageSource damageSource, List<ItemStack> drops, int droppedExp) {
        super(what);
    }
}
