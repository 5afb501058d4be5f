// Stand-in server for running SKQuests: a player, printing what he sees and hears.
package stubs.server;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** A player; online while {@link #online}. Output lines are tagged with his name. */
final class SPlayer extends SEntity.Mob implements Player {
    private final StandInServer server;
    private final String name;
    volatile boolean online;
    volatile boolean op;
    volatile GameMode mode = GameMode.SURVIVAL;
    /** Permissions set by the host action perm, by lower-case name. */
    final Map<String, Boolean> perms = new ConcurrentHashMap<>();
    /** Statistics by name, or name:MATERIAL for those counted per material. */
    final Map<String, Integer> stats = new ConcurrentHashMap<>();
    private final SInventory.Pocket pockets = new SInventory.Pocket(this);
    private final SInventory crafting = new SInventory(this, 5, "Crafting");
    /** The opened inventory, or null. */
    private volatile Inventory top;
    /** The menu as last printed, to print it again only when it changed. */
    private String shown;

    SPlayer(StandInServer server, String name, UUID id) {
        super(EntityType.PLAYER, id, new Location(server.world("world"), 0.5, 64, 0.5));
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.permits(this, permission);
    }

    @Override
    public void sendMessage(String message) {
        server.print("chat " + name, message);
    }

    @Override
    public GameMode getGameMode() {
        return mode;
    }

    /**
     * Counts only what the host actions walk and craft add; every other statistic stays 0.
     */
    @Override
    public int getStatistic(Statistic statistic) {
        return stats.getOrDefault(statistic.name(), 0);
    }

    @Override
    public int getStatistic(Statistic statistic, Material material) {
        return stats.getOrDefault(statistic.name() + ":" + material.name(), 0);
    }

    /**
     * An empty body in this stub; no client holds a copy of the inventory to refresh.
     */
    @Override
    public void updateInventory() {
    }

    /**
     * Every player sees every other; hiding players is not modelled here.
     */
    @Override
    public boolean canSee(Player player) {
        return true;
    }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
        server.print("[sound " + name + "] " + sound + " " + volume + " " + pitch);
    }

    // ===== Inventories =====

    @Override
    public PlayerInventory getInventory() {
        return pockets;
    }

    /**
     * Opening and closing raise no InventoryOpenEvent or InventoryCloseEvent here, unlike Bukkit,
     * so an open cannot be cancelled and close listeners never run.
     */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (top != null) closeInventory();
        top = inventory;
        shown = null;
        return getOpenInventory();
    }

    @Override
    public void closeInventory() {
        if (top == null) return;
        top = null;
        shown = null;
        server.print("[close " + name + "]");
    }

    @Override
    public SInventory.View getOpenInventory() {
        return new SInventory.View(top == null ? crafting : top, this);
    }

    /** Prints the open menu when it was opened or changed since last printed. */
    void showMenu() {
        if (!(top instanceof SInventory menu)) return;
        String now = "[menu " + name + "] " + StandInServer.plain(menu.title) + " (" + menu.getSize() / 9 + " rows)" + menu.slots();
        if (!now.equals(shown)) server.print(now);
        shown = now;
    }

    // ===== Chat components =====

    @Override
    public Player.Spigot spigot() {
        return new Player.Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                Set<String> actions = new LinkedHashSet<>();
                for (BaseComponent c : components) actions(c, actions);
                String text = BaseComponent.toLegacyText(components);
                if (actions.isEmpty()) SPlayer.this.sendMessage(text);
                else server.print("click " + name, text + "  (" + String.join("; ", actions) + ")");
            }

            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                if (position == ChatMessageType.ACTION_BAR) server.print("actionbar " + name, BaseComponent.toLegacyText(components));
                else sendMessage(components);
            }
        };
    }

    /** {@code click: COMMAND, hover: TEXT} of a component and its extras. */
    private static void actions(BaseComponent c, Set<String> into) {
        ClickEvent click = c.getClickEvent();
        HoverEvent hover = c.getHoverEvent();
        if (click != null || hover != null) {
            StringBuilder b = new StringBuilder();
            if (click != null) b.append("click: ").append(click.getValue());
            if (hover != null) {
                b.append(click != null ? ", " : "").append("hover: ");
                for (Content content : hover.getContents()) {
                    if (!(content instanceof Text t)) continue;
                    Object v = t.getValue();
                    b.append(v instanceof BaseComponent[] parts ? BaseComponent.toPlainText(parts)
                            : v instanceof BaseComponent one ? one.toPlainText() : StandInServer.plain(String.valueOf(v)));
                }
            }
            into.add(b.toString().replace("\n", " | "));
        }
        if (c.getExtra() != null) c.getExtra().forEach(e -> actions(e, into));
    }
}
