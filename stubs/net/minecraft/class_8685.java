// Stands in for Minecraft's SkinTextures: names the texture a player model wears.
package net.minecraft;

public record class_8685(String texture) {
	static final class_8685 DEFAULT = new class_8685("default");
}
