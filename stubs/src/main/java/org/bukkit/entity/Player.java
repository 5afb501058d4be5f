// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.command.CommandSender;

/** An online player */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    int getStatistic(Statistic statistic);

    /** A statistic counted per material, such as CRAFT_ITEM. */
    int getStatistic(Statistic statistic, Material material);

    /** Sends the inventory to the client again. */
    void updateInventory();

    void playSound(Location location, String sound, float volume, float pitch);

    boolean canSee(Player player);

    Spigot spigot();

    /** Sends chat components */
    abstract class Spigot {
        public abstract void sendMessage(BaseComponent... components);

        public abstract void sendMessage(ChatMessageType position, BaseComponent... components);
    }
}
