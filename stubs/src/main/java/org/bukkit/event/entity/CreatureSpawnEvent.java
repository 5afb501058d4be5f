// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

/** A creature spawns, for a reason. */
public class CreatureSpawnEvent extends EntityEvent implements Cancellable {
    private final SpawnReason reason;
    private boolean cancelled;

    public CreatureSpawnEvent(LivingEntity entity, SpawnReason reason) {
        super(entity);
        this.reason = reason;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public SpawnReason getSpawnReason() { return reason; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    /**
     * Only some reasons exist here; Bukkit's SpawnReason also has others, such as LIGHTNING and
     * BUILD_SNOWMAN.
     */
    public enum SpawnReason {
        NATURAL, JOCKEY, CHUNK_GEN, SPAWNER, TRIAL_SPAWNER, EGG, SPAWNER_EGG, DISPENSE_EGG, BUILD_IRONGOLEM,
        BREEDING, SLIME_SPLIT, REINFORCEMENTS, INFECTION, RAID, PATROL, COMMAND, CUSTOM, DEFAULT
    }
}
