// Stand-in of the Bukkit API for SKQuests.
package org.bukkit;

import java.util.Locale;

/**
 * Materials: blocks and items. A constant without argument is both a block and an item, {@code 'b'}
 * marks a block without an item form, {@code 'i'} an item that is no block. Stack sizes follow
 * from the name. New names go in anywhere.
 */
public enum Material implements Keyed {
    // air, fluids, technical blocks
    AIR, CAVE_AIR('b'), VOID_AIR('b'), WATER('b'), LAVA('b'), FIRE('b'), BARRIER, BEDROCK, SPAWNER, PISTON,
    STICKY_PISTON, PISTON_HEAD('b'), MOVING_PISTON('b'), TNT, HOPPER,
    // stone and soil
    STONE, DEEPSLATE, COBBLED_DEEPSLATE, COBBLESTONE, DIRT, GRASS_BLOCK, CLAY, SAND, SANDSTONE, GRAVEL, ICE,
    OBSIDIAN, NETHERRACK, SOUL_SAND, END_STONE,
    // wood
    OAK_LOG, SPRUCE_LOG, BIRCH_LOG, JUNGLE_LOG, ACACIA_LOG, DARK_OAK_LOG, MANGROVE_LOG, CHERRY_LOG,
    STRIPPED_OAK_LOG, STRIPPED_SPRUCE_LOG, STRIPPED_BIRCH_LOG, STRIPPED_JUNGLE_LOG, STRIPPED_ACACIA_LOG,
    STRIPPED_DARK_OAK_LOG, OAK_WOOD, STRIPPED_OAK_WOOD, CRIMSON_STEM, WARPED_STEM, OAK_LEAVES, SPRUCE_LEAVES,
    BIRCH_LEAVES, JUNGLE_LEAVES, OAK_SAPLING, OAK_PLANKS, SPRUCE_PLANKS, OAK_SLAB, OAK_STAIRS, OAK_SIGN,
    // ores and their blocks
    COAL_ORE, DEEPSLATE_COAL_ORE, IRON_ORE, DEEPSLATE_IRON_ORE, COPPER_ORE, DEEPSLATE_COPPER_ORE, GOLD_ORE,
    DEEPSLATE_GOLD_ORE, REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE, LAPIS_ORE, DEEPSLATE_LAPIS_ORE, DIAMOND_ORE,
    DEEPSLATE_DIAMOND_ORE, EMERALD_ORE, DEEPSLATE_EMERALD_ORE, NETHER_GOLD_ORE, NETHER_QUARTZ_ORE, ANCIENT_DEBRIS,
    IRON_BLOCK, GOLD_BLOCK, DIAMOND_BLOCK, EMERALD_BLOCK,
    // plants, crop blocks and their item forms
    SUGAR_CANE, CACTUS, KELP, MELON, PUMPKIN, WHEAT, CARROTS('b'), POTATOES('b'), BEETROOTS('b'), NETHER_WART,
    COCOA('b'), SWEET_BERRY_BUSH('b'), MELON_STEM('b'), PUMPKIN_STEM('b'), WHEAT_SEEDS('i'), CARROT('i'),
    POTATO('i'), BEETROOT('i'), COCOA_BEANS('i'), SWEET_BERRIES('i'), MELON_SLICE('i'),
    // glass, containers, work blocks
    GLASS, GLASS_PANE, WHITE_WOOL, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE,
    RED_STAINED_GLASS_PANE, CHEST, ENDER_CHEST, BARREL, CRAFTING_TABLE, FURNACE, BEACON, TORCH, CAKE, PLAYER_HEAD,
    // materials
    COAL('i'), CHARCOAL('i'), RAW_IRON('i'), RAW_GOLD('i'), RAW_COPPER('i'), IRON_INGOT('i'), GOLD_INGOT('i'),
    COPPER_INGOT('i'), NETHERITE_INGOT('i'), DIAMOND('i'), EMERALD('i'), REDSTONE('i'), LAPIS_LAZULI('i'),
    QUARTZ('i'), STICK('i'), STRING('i'), LEATHER('i'), BONE('i'), GUNPOWDER('i'), SLIME_BALL('i'),
    ENDER_PEARL('i'), BLAZE_ROD('i'), SPIDER_EYE('i'), ROTTEN_FLESH('i'), NETHER_STAR('i'),
    EXPERIENCE_BOTTLE('i'), PAPER('i'), BOOK('i'), ENCHANTED_BOOK('i'), EGG('i'), SNOWBALL('i'), BOWL('i'),
    GRAY_DYE('i'), LIME_DYE('i'),
    // food
    APPLE('i'), GOLDEN_APPLE('i'), ENCHANTED_GOLDEN_APPLE('i'), GOLDEN_CARROT('i'), BREAD('i'), BAKED_POTATO('i'),
    BEEF('i'), COOKED_BEEF('i'), CHICKEN('i'), COOKED_CHICKEN('i'), COD('i'), COOKED_COD('i'), SALMON('i'),
    COOKED_SALMON('i'), TROPICAL_FISH('i'), PUFFERFISH('i'), DRIED_KELP('i'),
    // tools, weapons, armour
    WOODEN_PICKAXE('i'), STONE_PICKAXE('i'), IRON_PICKAXE('i'), IRON_AXE('i'), IRON_SHOVEL('i'), IRON_SWORD('i'),
    DIAMOND_PICKAXE('i'), DIAMOND_AXE('i'), DIAMOND_SHOVEL('i'), DIAMOND_SWORD('i'), NETHERITE_PICKAXE('i'),
    NETHERITE_SWORD('i'), LEATHER_BOOTS('i'), IRON_HELMET('i'), IRON_CHESTPLATE('i'), IRON_LEGGINGS('i'),
    IRON_BOOTS('i'), DIAMOND_HELMET('i'), DIAMOND_CHESTPLATE('i'), DIAMOND_LEGGINGS('i'), DIAMOND_BOOTS('i'),
    BOW('i'), ARROW('i'), TRIDENT('i'), SHEARS('i'), FLINT_AND_STEEL('i'), FISHING_ROD('i'), CLOCK('i'),
    MINECART('i'), BUCKET('i'), WATER_BUCKET('i'), LAVA_BUCKET('i');

    /** {@code 'b'} block only, {@code 'i'} item only, {@code ' '} both. */
    private final char kind;

    Material() {
        this(' ');
    }

    Material(char kind) {
        this.kind = kind;
    }

    public boolean isItem() {
        return kind != 'b';
    }

    public boolean isBlock() {
        return kind != 'i';
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    /** 1 for tools, armour and the like, 16 for pearls, eggs, snowballs, signs and buckets, else 64. */
    public int getMaxStackSize() {
        String name = name();
        if (name.matches(".*_(PICKAXE|AXE|SHOVEL|HOE|SWORD|HELMET|CHESTPLATE|LEGGINGS|BOOTS|BUCKET|BOAT|STEW)"
                + "|FISHING_ROD|BOW|TRIDENT|SHEARS|FLINT_AND_STEEL|ENCHANTED_BOOK|MINECART|CAKE")) {
            return 1;
        }
        return name.matches("ENDER_PEARL|EGG|SNOWBALL|BUCKET|.*_SIGN") ? 16 : 64;
    }

    @Override
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }

    /**
     * The material of a name as Bukkit matches it: an optional {@code minecraft:} prefix, case
     * ignored, blanks as underscores; null when there is none.
     */
    public static Material matchMaterial(String name) {
        String plain = name.startsWith("minecraft:") ? name.substring(10) : name;
        try {
            return valueOf(plain.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
