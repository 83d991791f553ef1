// Stands in for Minecraft's MutableText: a literal string, its style, and the texts appended to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
	final String content;
	final List<class_2561> siblings = new ArrayList<>();
	class_2583 style = class_2583.EMPTY;

	class_5250(String content) {
		this.content = content;
	}

	public class_5250 method_10852(class_2561 sibling) {
		siblings.add(sibling);
		return this;
	}

	public class_5250 method_27694(UnaryOperator<class_2583> styler) {
		style = styler.apply(style);
		return this;
	}
}
