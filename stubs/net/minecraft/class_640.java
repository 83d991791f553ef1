// Stands in for Minecraft's PlayerListEntry: a tab-list entry with the player's profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
	private final GameProfile profile;

	public class_640(GameProfile profile) {
		this.profile = profile;
	}

	public GameProfile method_2966() {
		return profile;
	}

	/** The stand-in server sets no display name of its own, so the tab list shows the profile name. */
	public class_2561 method_2971() {
		return null;
	}
}
