// Stand-in for Paper's PlayerInventory. Stand-in players carry no items, so there is nothing to clear.
package org.bukkit.inventory;

public class PlayerInventory {
    public void clear() {
    }
}
