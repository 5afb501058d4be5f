package net.beltaza.quests;

import java.util.List;

import org.bukkit.Material;

/**
 * A quest template. {@code targetName} is the text shown where the quest's target goes.
 */
record QuestDef(
        String id, boolean weekly, QuestType type, Targets targets,
        long min, long max, int weight, String difficulty,
        String name, List<String> description, Material icon,
        String targetName, Reward reward) {}
