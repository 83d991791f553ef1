// Stands in for Minecraft's Text: every text here is a literal with a style and appended siblings.
package net.minecraft;

public interface class_2561 {
	static class_5250 method_43470(String content) {
		return new class_5250(content);
	}
}
