/*
 * Keeps the single active tier in a static field and turns free-form input into canonical game
 * mode and tier codes. set normalizes both inputs, rejects the pair if either is unknown, and
 * otherwise stores a new LocalTier whose icon and color come from the canonical values. get
 * returns that object, or null before any successful set or after clear.
 */
package net.draroren.localidentity.tier;

import java.util.Locale;

public final class LocalTierStore {
	/**
	 * volatile makes a replacement by set or clear visible to other threads, and a LocalTier is
	 * swapped in whole rather than changed field by field.
	 */
	private static volatile LocalTier current;

	private LocalTierStore() {
	}

	public static LocalTier get() {
		return current;
	}

	public static boolean set(String rawGameMode, String rawTier) {
		String gameMode = normalizeGameMode(rawGameMode);
		String tier = normalizeTier(rawTier);

		if (gameMode == null || tier == null) {
			// A rejected pair leaves the previous tier in place rather than clearing it.
			return false;
		}

		current = new LocalTier(gameMode, tier, iconFor(gameMode), colorFor(tier));
		return true;
	}

	public static void clear() {
		current = null;
	}

	public static String normalizeGameMode(String rawGameMode) {
		if (rawGameMode == null) {
			return null;
		}

		// Case, hyphens, underscores and spaces are ignored, so "Diamond Pot" becomes "diamondpot"
		// and maps to pot; unknown or null input gives null.
		String value = rawGameMode.toLowerCase(Locale.ROOT).replace("-", "").replace("_", "").replace(" ", "");

		return switch (value) {
			case "axe" -> "axe";
			case "mace" -> "mace";
			case "nethop", "nethpot", "netheritepot", "netheritepotion" -> "nethop";
			case "pot", "potion", "diamondpot", "diamondpotion" -> "pot";
			case "smp" -> "smp";
			case "sword" -> "sword";
			case "uhc" -> "uhc";
			case "vanilla", "overall" -> "vanilla";
			default -> null;
		};
	}

	public static String normalizeTier(String rawTier) {
		if (rawTier == null) {
			return null;
		}

		// Same cleanup but upper-cased, and the cleaned value itself is returned, so "lt_5" gives
		// LT5.
		String value = rawTier.toUpperCase(Locale.ROOT).replace("-", "").replace("_", "").replace(" ", "");

		return switch (value) {
			case "HT1", "LT1", "HT2", "LT2", "HT3", "LT3", "HT4", "LT4", "HT5", "LT5" -> value;
			default -> null;
		};
	}

	private static String iconFor(String gameMode) {
		return switch (gameMode) {
			case "sword" -> "\uE716";
			case "axe" -> "\uE711";
			case "pot" -> "\uE714";
			case "nethop" -> "\uE713";
			case "smp" -> "\uE715";
			case "uhc" -> "\uE717";
			case "mace" -> "\uE712";
			case "vanilla" -> "\uE718";
			default -> "";
		};
	}

	/**
	 * The tier code is already canonical here, so each of the ten codes gets its own listed RGB
	 * value.
	 */
	private static int colorFor(String tier) {
		return switch (tier) {
			case "HT1" -> 0xE8BA3A;
			case "LT1" -> 0xD5B355;
			case "HT2" -> 0xC4D3E7;
			case "LT2" -> 0xA0A7B2;
			case "HT3" -> 0xF89F5A;
			case "LT3" -> 0xC67B42;
			case "HT4" -> 0x81749A;
			case "LT4" -> 0x655B79;
			case "HT5" -> 0x8F82A8;
			case "LT5" -> 0x655B79;
			default -> 0xD3D3D3;
		};
	}
}
