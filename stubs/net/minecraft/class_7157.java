// Stands in for Minecraft's CommandRegistryAccess, handed to command registration and unused by the mod.
package net.minecraft;

public final class class_7157 {
}
