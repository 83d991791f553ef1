/*
 * Holds one normalized game mode and tier code together with the icon string and RGB color derived
 * from them.
 */
package net.draroren.localidentity.tier;

public record LocalTier(String gameMode, String tier, String icon, int color) {
}
