// Stands in for Minecraft's Style: only the colour; a text without one takes its parent's.
package net.minecraft;

public final class class_2583 {
	public static final class_2583 EMPTY = new class_2583(null);
	final Integer color;

	private class_2583(Integer color) {
		this.color = color;
	}

	public class_2583 method_36139(int rgb) {
		return new class_2583(rgb);
	}

	class_2583 inherit(class_2583 parent) {
		return color == null ? parent : this;
	}
}
