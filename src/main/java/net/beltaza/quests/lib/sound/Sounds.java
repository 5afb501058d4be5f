package net.beltaza.quests.lib.sound;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/** Die Klänge aus einem Config-Abschnitt: Schlüssel -> sound, volume, pitch. */
public final class Sounds {

    private record Sound(String name, float volume, float pitch) {}

    private final Map<String, Sound> sounds = new HashMap<>();

    /** Reads every key of the section; a key without a sound name plays nothing. */
    public Sounds(ConfigurationSection section) {
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            ConfigurationSection entry = section.getConfigurationSection(key);
            String name = entry == null ? null : entry.getString("sound", "");
            if (name == null || name.isBlank()) continue;
            sounds.put(key, new Sound(name.trim(), (float) entry.getDouble("volume", 1.0),
                    (float) entry.getDouble("pitch", 1.0)));
        }
    }

    /** Spielt den Klang des Schlüssels beim Spieler; ein unbekannter Schlüssel spielt nichts. */
    public void play(Player player, String key) {
        Sound sound = sounds.get(key);
        if (sound != null) player.playSound(player.getLocation(), sound.name(), sound.volume(), sound.pitch());
    }
}
