// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

/** A living entity dies. */
public class EntityDeathEvent extends EntityEvent {
    public EntityDeathEvent(LivingEntity entity) {
        super(entity);
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }
}
