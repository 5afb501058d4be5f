package net.beltaza.quests.lib.platform;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Helfer rund um die Spieler auf dem Server. */
public final class Players {

    private Players() {
    }

    /** The names of the online players the sender can see; the console sees all. */
    public static List<String> visibleNames(CommandSender sender) {
        Player viewer = sender instanceof Player player ? player : null;
        List<String> names = new ArrayList<>();
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (viewer == null || viewer.canSee(online)) names.add(online.getName());
        }
        return names;
    }
}
