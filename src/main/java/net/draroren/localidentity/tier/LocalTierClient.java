/*
 * Registers a client /tier command that sets, clears or shows the tier held in LocalTierStore, and
 * persists that choice to a properties file. The file is loaded before the command is registered,
 * so a saved tier is already active when any command runs. Each change updates the store first and
 * then saveConfig writes the store's state, and every reply goes through sendMessage.
 */
package net.draroren.localidentity.tier;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class LocalTierClient implements ClientModInitializer {
	/**
	 * Prepended to every message sent by sendMessage.
	 */
	private static final String PREFIX = "§8[§5Draroren§8] §f";
	/**
	 * Relative path, resolved against the working directory; loadConfig and saveConfig both use
	 * it.
	 */
	private static final Path CONFIG = Path.of("config", "darkys-local-identity-tier.properties");

	@Override
	public void onInitializeClient() {
		loadConfig();

		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
				ClientCommandManager.literal("tier")
						.executes(context -> {
							showStatus();
							return 1;
						})
						.then(ClientCommandManager.argument("gamemode", StringArgumentType.word())
								.then(ClientCommandManager.argument("tier", StringArgumentType.word())
										.executes(context -> {
											String rawGameMode = StringArgumentType.getString(context, "gamemode");
											String rawTier = StringArgumentType.getString(context, "tier");
											// Both values are checked here so each bad one gets
											// its own message; for example "Netherite-Pot" becomes
											// "netheritepot" and then nethop, and "ht-3" becomes
											// HT3.
											String gameMode = LocalTierStore.normalizeGameMode(rawGameMode);
											String tier = LocalTierStore.normalizeTier(rawTier);

											if (gameMode == null) {
												sendMessage("Unknown gamemode. Use §daxe, mace, nethop, pot, smp, sword, uhc, or vanilla§f.");
												// Returning 0 reports failure to the command
												// dispatcher, and neither the store nor the file is
												// changed.
												return 0;
											}

											if (tier == null) {
												sendMessage("Unknown tier. Use §dHT1/LT1 through HT5/LT5§f.");
												return 0;
											}

											// set normalizes these already canonical values again,
											// which leaves them unchanged, so the call succeeds
											// and its boolean result is not needed.
											LocalTierStore.set(gameMode, tier);
											saveConfig();
											sendMessage("Your local tier is now §d" + gameMode + " " + tier + "§f.");
											return 1;
										})))
						.then(ClientCommandManager.literal("clear").executes(context -> {
							LocalTierStore.clear();
							saveConfig();
							sendMessage("Your local tier was cleared.");
							return 1;
						}))
						.then(ClientCommandManager.literal("off").executes(context -> {
							LocalTierStore.clear();
							saveConfig();
							sendMessage("Your local tier was cleared.");
							return 1;
						}))
						.then(ClientCommandManager.literal("status").executes(context -> {
							showStatus();
							return 1;
						}))
		));
	}

	private static void showStatus() {
		LocalTier tier = LocalTierStore.get();

		if (tier == null) {
			sendMessage("No local tier is active. Use §d/tier <gamemode> <tier>§f.");
			return;
		}

		sendMessage("Current local tier: §d" + tier.gameMode() + " " + tier.tier() + "§f.");
	}

	private static void loadConfig() {
		// With no file the store stays empty.
		if (!Files.isRegularFile(CONFIG)) {
			return;
		}

		Properties properties = new Properties();

		try (InputStream stream = Files.newInputStream(CONFIG)) {
			properties.load(stream);
			// A missing key defaults to an empty string, which normalizes to null, so set rejects
			// the pair and the store stays empty; an unknown saved value is dropped in the same
			// way.
			LocalTierStore.set(properties.getProperty("gamemode", ""), properties.getProperty("tier", ""));
		} catch (IOException ignored) {
		}
	}

	private static void saveConfig() {
		try {
			// Creates the config directory on the first save.
			Files.createDirectories(CONFIG.getParent());
			Properties properties = new Properties();
			LocalTier tier = LocalTierStore.get();

			// With no active tier the file is written without keys, and loadConfig later reads
			// that back as no tier.
			if (tier != null) {
				properties.setProperty("gamemode", tier.gameMode());
				properties.setProperty("tier", tier.tier());
			}

			// Truncation stops leftover bytes from an earlier, longer file from following the new
			// content.
			try (OutputStream stream = Files.newOutputStream(CONFIG, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) {
				properties.store(stream, "Draroren's Local Identity tier settings");
			}
		} catch (IOException ignored) {
		}
	}

	private static void sendMessage(String message) {
		class_310 minecraft = class_310.method_1551();

		// Nothing is shown when method_1551 returns null or its field_1724 is null.
		if (minecraft != null && minecraft.field_1724 != null) {
			minecraft.field_1724.method_7353(class_2561.method_43470(PREFIX + message), false);
		}
	}
}
