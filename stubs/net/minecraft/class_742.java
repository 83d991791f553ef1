// Stands in for Minecraft's AbstractClientPlayerEntity: a player on the client, wearing its own skin.
package net.minecraft;

public class class_742 extends class_1657 {
	private final class_8685 skin;

	public class_742(String name) {
		super(name);
		skin = SkinCache.find(name).orElse(class_8685.DEFAULT);
	}

	public class_8685 method_52814() {
		return skin;
	}
}
