// Stand-in server for running SKQuests: inventories, the player's pockets and inventory views.
package stubs.server;

import java.util.HashMap;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/** Slots of item stacks (null when empty), with a holder and a title. */
class SInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    final String title;

    SInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack == null || stack.getType().isAir() ? null : stack.clone();
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public void clear() {
        java.util.Arrays.fill(items, null);
    }

    /** Fills similar stacks up to their stack size, then empty slots; returns what did not fit, by argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int max = Math.max(1, stack.getMaxStackSize());
            int rest = stack.getAmount();
            for (int s = 0; s < items.length && rest > 0; s++) {
                ItemStack there = items[s];
                if (there != null && there.isSimilar(stack) && there.getAmount() < max) {
                    int put = Math.min(rest, max - there.getAmount());
                    there.setAmount(there.getAmount() + put);
                    rest -= put;
                }
            }
            for (int s = 0; s < items.length && rest > 0; s++) {
                if (items[s] == null) {
                    items[s] = stack.clone();
                    items[s].setAmount(Math.min(rest, max));
                    rest -= items[s].getAmount();
                }
            }
            if (rest > 0) {
                ItemStack over = stack.clone();
                over.setAmount(rest);
                left.put(i, over);
            }
        }
        return left;
    }

    /** The non-empty slots as lines {@code   slot N: MATERIAL xAMOUNT "name" | lore}. */
    String slots() {
        StringBuilder b = new StringBuilder();
        for (int s = 0; s < items.length; s++) {
            if (items[s] != null) b.append("\n  slot ").append(s).append(": ").append(describe(items[s]));
        }
        return b.toString();
    }

    /** {@code MATERIAL xAMOUNT "name" | lore1 | lore2}, colours stripped, {@code (glow)} when enchanted. */
    static String describe(ItemStack stack) {
        StringBuilder b = new StringBuilder(stack.getType() + " x" + stack.getAmount());
        if (stack.hasItemMeta()) {
            ItemMeta meta = stack.getItemMeta();
            if (meta.hasDisplayName()) b.append(" \"").append(StandInServer.plain(meta.getDisplayName())).append('"');
            if (meta.hasLore()) meta.getLore().forEach(l -> b.append(" | ").append(StandInServer.plain(l)));
            if (meta.hasEnchants()) b.append(" (glow)");
        }
        return b.toString();
    }

    /** The player's own 36 slots. */
    static final class Pocket extends SInventory implements PlayerInventory {
        Pocket(HumanEntity owner) {
            super(owner, 36, "Inventory");
        }

        @Override
        public HumanEntity getHolder() {
            return (HumanEntity) super.getHolder();
        }
    }

    /** What a player looks at: an opened inventory (or the crafting grid) above his pockets. */
    record View(Inventory top, SPlayer player) implements InventoryView {
        @Override
        public Inventory getTopInventory() {
            return top;
        }

        @Override
        public Inventory getBottomInventory() {
            return player.getInventory();
        }

        @Override
        public HumanEntity getPlayer() {
            return player;
        }
    }
}
