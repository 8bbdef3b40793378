// Stand-in of Paper's org.bukkit.event.inventory.ClickType (not the real one): the clicks the stand-in console makes.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT,
    RIGHT,
    SHIFT_RIGHT
}
