// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** What plugin.yml says: name, version, main class, dependencies, commands and permissions. */
public final class PluginDescriptionFile {
    /**
     * Parses plugin.yml into the fields the getters return; unlike Bukkit, the name is kept as
     * written, with no check of its characters and no spaces turned into underscores.
     */
    private final String name;
    private final String version;
    private final String main;
    private List<String> depend = List.of();
    private List<String> softDepend = List.of();
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final List<Permission> permissions = new ArrayList<>();

    /** A description without commands, for plugins built into the server. */
    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        name = pluginName;
        version = pluginVersion;
        main = mainClass;
    }

    /** Reads plugin.yml; a permission without default is OP's. */
    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Map<?, ?> yaml;
        try {
            yaml = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream) instanceof Map<?, ?> m ? m : Map.of();
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "plugin.yml is not YAML");
        }
        name = text(yaml.get("name"));
        version = text(yaml.get("version"));
        main = text(yaml.get("main"));
        if (name == null || version == null || main == null) {
            throw new InvalidDescriptionException("plugin.yml needs name, version and main");
        }
        // A depend or softdepend that is not a list gives an empty list here, where Bukkit throws
        // InvalidDescriptionException.
        depend = list(yaml.get("depend"));
        softDepend = list(yaml.get("softdepend"));
        if (yaml.get("commands") instanceof Map<?, ?> all) {
            all.forEach((command, body) -> {
                Map<String, Object> values = new LinkedHashMap<>();
                if (body instanceof Map<?, ?> m) m.forEach((k, v) -> values.put(String.valueOf(k), v));
                commands.put(String.valueOf(command), values);
            });
        }
        if (yaml.get("permissions") instanceof Map<?, ?> all) {
            all.forEach((permission, body) -> {
                Object value = body instanceof Map<?, ?> m ? m.get("default") : null;
                PermissionDefault given = value == null ? null : PermissionDefault.getByName(String.valueOf(value));
                permissions.add(new Permission(String.valueOf(permission), given == null ? PermissionDefault.OP : given));
            });
        }
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static List<String> list(Object value) {
        List<String> out = new ArrayList<>();
        if (value instanceof List<?> l) l.forEach(v -> out.add(String.valueOf(v)));
        return out;
    }

    public String getName() { return name; }

    public String getVersion() { return version; }

    public String getMain() { return main; }

    public List<String> getDepend() { return depend; }

    public List<String> getSoftDepend() { return softDepend; }

    /** Command name to its keys: aliases (a string or a list), permission, description, usage. */
    public Map<String, Map<String, Object>> getCommands() { return commands; }

    public List<Permission> getPermissions() { return permissions; }
}
