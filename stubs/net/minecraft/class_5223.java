// Stands in for Minecraft's TextVisitFactory: walks a string's characters into a visitor, skipping § formatting codes.
package net.minecraft;

public final class class_5223 {
	private class_5223() {
	}

	public static boolean method_27479(String text, class_2583 style, class_5224 visitor) {
		return method_27472(text, 0, style, visitor);
	}

	public static boolean method_27472(String text, int startIndex, class_2583 style, class_5224 visitor) {
		for (int i = startIndex; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '§') {
				i++;
			} else if (!visitor.accept(i, style, c)) {
				return false;
			}
		}
		return true;
	}
}
