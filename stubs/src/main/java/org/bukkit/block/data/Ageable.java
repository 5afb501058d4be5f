// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.block.data;

/** Block data with a growth age, such as crops. */
public interface Ageable extends BlockData {
    int getAge();

    void setAge(int age);

    int getMaximumAge();
}
