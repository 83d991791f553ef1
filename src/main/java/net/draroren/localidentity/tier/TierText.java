/*
 * Builds a class_5250 that starts with the active tier's icon, then the tier code and " | " each
 * styled with the tier color, then the original.
 */
package net.draroren.localidentity.tier;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class TierText {
	private TierText() {
	}

	public static class_2561 compose(class_2561 original) {
		LocalTier tier = LocalTierStore.get();

		// With no tier or a null input the original is returned unchanged.
		if (tier == null || original == null) {
			return original;
		}

		class_5250 result = class_2561.method_43470(tier.icon());
		result.method_10852(class_2561.method_43470(tier.tier()).method_27694(style -> style.method_36139(tier.color())));
		result.method_10852(class_2561.method_43470(" | ").method_27694(style -> style.method_36139(tier.color())));
		result.method_10852(original);
		return result;
	}
}
