/*
 * Turns configured target texts into a set of uppercase material or entity-type names for one
 * quest kind, and tests candidates against that set. read trims each entry and sends entries
 * starting with '#' to tag and all others to single; entries that do not resolve are warned about
 * and skipped. An empty name set means "count everything", so a quest whose entries all failed
 * gets a sentinel set that matches nothing. The entries as written are kept separately so first
 * can show them.
 */
package net.beltaza.quests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Tag;
import org.bukkit.entity.EntityType;

/**
 * What a quest counts. Material, entity and tag names are resolved once when the
 * quests are read; entries that name nothing on this server are reported and
 * skipped.
 */
final class Targets {
   /** No targets configured - the quest counts every event of its type. */
   static final Targets ANY = new Targets(Set.of(), List.of());

   /** Uppercase material or entity names. Empty means {@link #ANY}. */
   private final Set<String> names;
   /** The configured entries as written, for operators and the menu. */
   private final List<String> written;

   /**
    * Private, so instances come only from ANY or read.
    */
   private Targets(Set<String> names, List<String> written) {
      this.names = names;
      this.written = written;
   }

   /** Whether this quest should count every target. */
   boolean any() {
      return this.names.isEmpty();
   }

   /** Whether the given material or entity counts. */
   boolean matches(String resolved) {
      // For example, with names {DIAMOND_ORE}, "DIAMOND_ORE" matches and null does not; with no
      // names, everything matches, including null.
      return this.names.isEmpty() || (resolved != null && this.names.contains(resolved));
   }

   /** The uppercase names that count - empty when {@link #any()}. */
   Set<String> names() {
      // Returns the stored set itself; for a quest whose targets all failed it holds the sentinel
      // entry, not nothing.
      return this.names;
   }

   /** The first configured entry, written as configured - drives the menu icon. */
   String first() {
      // Empty text when nothing was written, as for ANY.
      return this.written.isEmpty() ? "" : this.written.get(0);
   }

   /**
    * Resolves configured target texts. Unknown entries are skipped with a warning,
    * so one typo does not take a whole quest out of the rotation - but a quest left
    * with nothing valid matches nothing.
    *
    * <ul>
    *   <li>{@code mine: [DIAMOND_ORE, GOLD_ORE]} - concrete materials.</li>
    *   <li>{@code mine: [#minecraft:diamond_ores]} - a block tag.</li>
    *   <li>{@code kill: [ZOMBIE]} or {@code [minecraft:zombie]} - entities.</li>
    * </ul>
    */
   static Targets read(List<String> configured, QuestType.Kind kind, String owner, Logger log) {
      // A kind of NONE ignores any configured targets.
      if (configured == null || configured.isEmpty() || kind == QuestType.Kind.NONE) {
         return ANY;
      }
      // Insertion order follows the config, and duplicates collapse: [STONE, stone] keeps one
      // STONE.
      Set<String> resolved = new LinkedHashSet<>();
      List<String> written = new ArrayList<>();
      for (String raw : configured) {
         if (raw == null || raw.isBlank()) continue;
         String entry = raw.trim();
         // Every non-blank entry is recorded as written, even one that later fails to resolve.
         written.add(entry);
         // The size before this entry lets the check below see whether a tag added anything.
         int before = resolved.size();
         if (entry.startsWith("#")) {
            tag(entry.substring(1), kind, resolved, owner, log);
         } else {
            String one = single(entry, kind);
            if (one == null) {
               log.warning(owner + ": target '" + entry + "' is not a " + kind.name().toLowerCase(Locale.ROOT) + " on this server - ignored.");
            } else {
               resolved.add(one);
            }
         }
         if (resolved.size() == before && entry.startsWith("#")) {
            log.warning(owner + ": tag '" + entry + "' is empty or unknown on this server - ignored.");
         }
      }
      // An empty set means ANY, so a quest whose every target failed must carry a
      // sentinel instead - it then matches nothing, rather than everything.
      if (resolved.isEmpty()) {
         // written still lists the failed entries, so first reports what was configured.
         return new Targets(Set.of("\0none"), List.copyOf(written));
      }
      return new Targets(Collections.unmodifiableSet(resolved), List.copyOf(written));
   }

   /** One material or entity name, or null when it does not resolve. */
   private static String single(String entry, QuestType.Kind kind) {
      // Lower-cased, since matchMaterial strips only a lower-case "minecraft:" and upper-cases the
      // rest itself, so "diamond_ore" and "MINECRAFT:DIAMOND_ORE" both resolve as DIAMOND_ORE.
      String name = entry.toLowerCase(Locale.ROOT);
      switch (kind) {
         case BLOCK:
         case ITEM:
            Material material = Material.matchMaterial(name);
            if (material == null || material.isAir()) {
               return null;
            }
            // BLOCK rejects materials that are not blocks, such as DIAMOND; ITEM rejects materials
            // that have no item form.
            if (kind == QuestType.Kind.BLOCK && !material.isBlock()) return null;
            if (kind == QuestType.Kind.ITEM && !material.isItem()) return null;
            return material.name();
         case ENTITY:
            EntityType type = entity(entry);
            // Non-living entity types, such as ARROW, are rejected.
            return type == null || !type.isAlive() ? null : type.name();
         default:
            return null;
      }
   }

   /** Resolves an entity by its constant or namespaced name. */
   static EntityType entity(String entry) {
      String text = entry.trim();
      try {
         // The constant name is tried first, for example "zombie" becomes ZOMBIE;
         // "minecraft:zombie" fails here and falls through to the registry lookup.
         return EntityType.valueOf(text.toUpperCase(Locale.ROOT));
      } catch (IllegalArgumentException ignored) {
      }
      NamespacedKey key = NamespacedKey.fromString(text.toLowerCase(Locale.ROOT));
      // fromString gives null for malformed text, and the registry gives null for an unknown key;
      // either way the result is null.
      return key == null ? null : Registry.ENTITY_TYPE.get(key);
   }

   /** Adds the members of a block, item or entity tag. */
   private static void tag(String name, QuestType.Kind kind, Set<String> into, String owner, Logger log) {
      // Lower-cased, and a name with no namespace defaults to minecraft, so "#Diamond_Ores" looks
      // up minecraft:diamond_ores.
      NamespacedKey key = NamespacedKey.fromString(name.trim().toLowerCase(Locale.ROOT));
      if (key == null) {
         log.warning(owner + ": '#" + name + "' is not a tag name.");
         return;
      }
      switch (kind) {
         case BLOCK:
            // These are Bukkit's tag registry names; an unknown tag comes back null and is handled
            // in addAll.
            addAll(Bukkit.getTag("blocks", key, Material.class), into);
            break;
         case ITEM:
            addAll(Bukkit.getTag("items", key, Material.class), into);
            break;
         case ENTITY:
            addAll(Bukkit.getTag("entity_types", key, EntityType.class), into);
            break;
         default:
            break;
      }
   }

   /** Adds the names of a tag's materials or entity types. */
   private static <T extends Keyed> void addAll(Tag<T> tag, Set<String> into) {
      if (tag == null) return; // unknown tag
      for (Keyed value : tag.getValues()) {
         // Constant names are used, the same form single returns, so tag members and plain entries
         // compare equal in matches.
         if (value instanceof Material material) {
            into.add(material.name());
         } else if (value instanceof EntityType type) {
            into.add(type.name());
         }
      }
   }
}
