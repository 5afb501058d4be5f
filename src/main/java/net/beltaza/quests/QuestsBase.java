/*
 * Base plugin class that fixes the enable order: settings.yml is loaded, the economy bridge is
 * created and hooked, and then the subclass's start runs. Startup is only told about the plugin
 * when start completes without an exception. The message helpers read messages.<key> from
 * whichever config is current.
 */
package net.beltaza.quests;

import java.util.Map;

import net.beltaza.quests.lib.SKModule;
import net.beltaza.quests.lib.config.ConfigFile;
import net.beltaza.quests.lib.economy.EconomyHook;
import net.beltaza.quests.lib.platform.Startup;
import net.beltaza.quests.lib.text.Text;

import org.bukkit.command.CommandSender;

/**
 * Hält Config und Economy-Brücke. Subklassen überschreiben
 * {@link #start()} und {@link #stop()} statt {@code onEnable/onDisable}.
 */
public abstract class QuestsBase extends SKModule {

    /**
     * Volatile because reloadConfigFile swaps the instance that message, text and config() read.
     */
    private volatile ConfigFile config;

    /** Die Economy-Brücke, vor {@link #start()} angelegt und eingehängt. */
    private EconomyHook economy;

    /** Plugin-spezifischer Aufbau. Config und Economy sind dann schon da. Ein Fehler deaktiviert das Plugin. */
    protected abstract void start() throws Exception;

    /** Aufräumen beim Deaktivieren. Default: nichts. */
    protected void stop() {
    }

    @Override
    public final void onEnable() {
        // Loaded before the economy and start, so start can rely on config().
        this.config = load();

        this.economy = new EconomyHook(this);
        economy.hook();

        try {
            start();
            // Erst nach vollständigem Start melden.
            Startup.melde(this);
        } catch (Exception e) {
            // Any exception from start, checked or not, logs the config path, prints the stack
            // trace and disables the plugin, skipping the startup report.
            getLogger().severe("Startup failed - check plugins/" + getName() + "/"
                    + config.realPath());
            e.printStackTrace();
            disableSelf();
        }
    }

    @Override
    public final void onDisable() {
        stop();
    }

    /** Lädt die {@code settings.yml}. */
    private ConfigFile load() {
        return new ConfigFile(this, "settings.yml").load(true, "difficulties");
    }

    /** Die Config. Erst nach dem Aktivieren gültig. */
    protected ConfigFile config() {
        return config;
    }

    /** Die Economy-Brücke. Erst nach dem Aktivieren gültig. */
    protected EconomyHook economy() {
        return economy;
    }

    /** Config neu laden nach extern editierter settings.yml. */
    protected void reloadConfigFile() {
        this.config = load();
    }

    /** Der Chat-Präfix samt Farbcodes. Leer ohne einen in der settings.yml. */
    protected String prefix() {
        String value = config.yaml().getString("prefix", "");
        return value == null ? "" : value;
    }

    /**
     * Schickt die Meldung {@code messages.<key>} mit vorangestelltem Präfix. Fehlt die Meldung
     * oder ist sie leer, wird nichts gesendet.
     *
     * @param context die Platzhalterwerte, die in die Meldung eingesetzt werden
     */
    public void message(CommandSender sender, String key, Map<String, String> context) {
        // The prefix is joined before placeholder substitution, so placeholders inside the prefix
        // are replaced too, and Text.chat runs last.
        String message = config.yaml().getString("messages." + key, "");
        if (message == null || message.isEmpty()) {
            return;
        }
        sender.sendMessage(Text.chat(
                Text.apply(prefix() + message, context)));
    }

    /** {@link #message(CommandSender, String, Map)} ohne Werte. */
    public void message(CommandSender sender, String key) {
        message(sender, key, Map.of());
    }

    /** Die Meldung {@code messages.<key>} mit eingesetzten Werten, ohne Präfix und ungesendet. */
    String text(String key, Map<String, String> context) {
        String message = config.yaml().getString("messages." + key, "");
        // Gives an empty string rather than null when the key is missing.
        return message == null ? "" : Text.apply(message, context);
    }

}
