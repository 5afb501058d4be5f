// Stand-in of the PlaceholderAPI API for SKQuests.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

/** Answers the placeholders {@code %identifier_params%}. */
public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether it stays registered over a reload of PlaceholderAPI. */
    public boolean persist() { return false; }

    /** The value of the params for the player (who may be null); null leaves the placeholder. */
    public String onRequest(OfflinePlayer player, String params) { return null; }

    public boolean register() { return PlaceholderAPI.registerExpansion(this); }
}
