// Stands in for Minecraft's CharacterVisitor: receives each drawn character with its style.
package net.minecraft;

public interface class_5224 {
	boolean accept(int index, class_2583 style, int codePoint);
}
