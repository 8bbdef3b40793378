// Stand-in of Paper's org.bukkit.damage.DamageSource (not the real one): no member is called.
package org.bukkit.damage;

public interface DamageSource {
}
