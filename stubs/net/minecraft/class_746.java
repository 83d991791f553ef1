// Stands in for Minecraft's ClientPlayerEntity: the local player, whose messages go to chat.
package net.minecraft;

public class class_746 extends class_742 {
	public class_746(String name) {
		super(name);
	}

	public void method_7353(class_2561 message, boolean overlay) {
		class_310.method_1551().chat.add(message);
	}
}
