// Stand-in of Paper's org.bukkit.Material (not the real one): only the materials the plug-in and the stand-in name.
package org.bukkit;

public enum Material {
    AIR,
    ARROW,
    CARVED_PUMPKIN,
    COMPASS,
    CREEPER_HEAD,
    DRAGON_HEAD,
    EMERALD,
    ENDER_EYE,
    GLASS,
    GRAY_STAINED_GLASS_PANE,
    LODESTONE,
    PIGLIN_HEAD,
    PLAYER_HEAD,
    SKELETON_SKULL,
    SPYGLASS,
    WITHER_SKELETON_SKULL,
    ZOMBIE_HEAD
}
