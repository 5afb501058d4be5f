// Stand-in server for running SKQuests: entities (mobs and dropped items).
package stubs.server;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;

/** An entity: type, UUID, location and persistent data. */
class SEntity implements Entity {
    private final EntityType type;
    private final UUID id;
    /** Replaced by the host actions walk, look and world. */
    volatile Location at;
    private final PersistentDataContainer data = new PersistentDataContainer();

    SEntity(EntityType type, UUID id, Location at) {
        this.type = type;
        this.id = id;
        this.at = at;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    /**
     * Built from the enum name rather than a translated name, so ZOMBIE_VILLAGER gives "Zombie
     * villager".
     */
    @Override
    public String getName() {
        String name = type.name().toLowerCase(java.util.Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @Override
    public Location getLocation() {
        return at;
    }

    @Override
    public World getWorld() {
        return at.getWorld();
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** A mob; its killer is set by the host actions kill and pvp. */
    static class Mob extends SEntity implements LivingEntity {
        volatile Player killer;

        Mob(EntityType type, UUID id, Location at) {
            super(type, id, at);
        }

        @Override
        public Player getKiller() {
            return killer;
        }
    }

    static final class Drop extends SEntity implements Item {
        private final ItemStack stack;

        Drop(Location at, ItemStack stack) {
            super(EntityType.ITEM, UUID.randomUUID(), at);
            this.stack = stack;
        }

        @Override
        public ItemStack getItemStack() {
            return stack;
        }
    }
}
