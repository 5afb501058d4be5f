// Stand-in of the Bukkit API for SKQuests.
package org.bukkit;

/** A player statistic; CRAFT_ITEM is counted per material. */
public enum Statistic {
    WALK_ONE_CM, SPRINT_ONE_CM, CROUCH_ONE_CM, CRAFT_ITEM(Type.ITEM);

    private final Type type;

    Statistic() {
        this(Type.UNTYPED);
    }

    Statistic(Type type) {
        this.type = type;
    }

    /** Whether the statistic takes a material. */
    public Type getType() { return type; }

    public enum Type {
        UNTYPED, ITEM
    }
}
