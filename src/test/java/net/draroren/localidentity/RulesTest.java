/*
 * Checks the rules the commands rely on from three sides. The name length and character set, and
 * whole-word replacement, are tested through a running client. The tier aliases are tested by
 * calling LocalTierStore directly in the test's own JVM. Saved settings that break those rules are
 * tested by writing the config files before the client starts.
 */
package net.draroren.localidentity;

import static net.draroren.localidentity.GameClient.lastChat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.draroren.localidentity.tier.LocalTier;
import net.draroren.localidentity.tier.LocalTierStore;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on. */
class RulesTest {
	@TempDir
	Path game;

	@Test
	void namesAreOneToSixteenLettersDigitsOrUnderscores() throws Exception {
		String nickError = "[Draroren] Nickname must be 1-16 letters, numbers, or underscores.";
		String skinError = "[Draroren] Skin username must be 1-16 letters, numbers, or underscores.";
		GameClient client = new GameClient(game);
		// Seventeen_chars_1 has 17 characters, one too many, and Al.ex fails on the dot.
		// Sixteen_chars_12 has exactly 16 characters and is accepted.
		client.type("/nick Seventeen_chars_1").await(nickError);
		client.type("/nick Al.ex").await(nickError);
		client.type("/nick Sixteen_chars_12").await("Local nickname set to Sixteen_chars_12.");
		client.type("/skin Seventeen_chars_1").await(skinError);
		client.type("/skin No$ch").await(skinError);
		// The test quits without waiting for the lookup's answer; only the loading line matters,
		// as proof that the name passed the check.
		String screen = client.type("/skin Sixteen_chars_12").quit();

		assertTrue(screen.contains("Loading the current Java skin for Sixteen_chars_12..."), screen);
	}

	@Test
	void theAccountNameIsReplacedAsAWholeWordInAnyCase() throws Exception {
		String screen = new GameClient(game).type("/nick Alex", "STEVE! xsteve steve_ Steves (steve) Steve").quit();

		// Traced word by word: STEVE! and (steve) become Alex because punctuation ends the word.
		// xsteve, steve_ and Steves are kept because a letter or underscore touches them.
		assertEquals("chat: <Alex> Alex! xsteve steve_ Steves (Alex) Alex", lastChat(screen));
	}

	@Test
	void tierAliasesAndRejects() {
		// Case, spaces, underscores and hyphens are all accepted in input. Several aliases map to
		// one mode, so Netherite_Pot becomes nethop and diamond potion becomes pot.
		assertEquals("nethop", LocalTierStore.normalizeGameMode("Netherite_Pot"));
		assertEquals("pot", LocalTierStore.normalizeGameMode("diamond potion"));
		assertEquals("vanilla", LocalTierStore.normalizeGameMode("Overall"));
		assertNull(LocalTierStore.normalizeGameMode("chess"));
		assertEquals("HT3", LocalTierStore.normalizeTier("ht-3"));
		assertEquals("LT5", LocalTierStore.normalizeTier("lt_5"));
		// Tier numbers run only from 1 to 5, and the letters must be HT or LT.
		assertNull(LocalTierStore.normalizeTier("HT6"));
		assertNull(LocalTierStore.normalizeTier("T1"));

		assertTrue(LocalTierStore.set("axe", "lt2"));
		// set stores the normalized tier LT2, together with the icon and colour the store picks
		// for it.
		assertEquals(new LocalTier("axe", "LT2", "\uE711", 0xA0A7B2), LocalTierStore.get());
		// A rejected set returns false and leaves the previous tier in place.
		assertFalse(LocalTierStore.set("axe", "HT0"));
		assertEquals("LT2", LocalTierStore.get().tier());
		// The store is used through static calls in this JVM, so clearing it keeps its state from
		// reaching later tests.
		LocalTierStore.clear();
	}

	@Test
	void invalidSavedSettingsLoadAsDisabled() throws Exception {
		Files.createDirectories(game.resolve("config"));
		// The space in the nickname and the "!" in the skin break the same name rule the commands
		// enforce.
		Files.writeString(game.resolve("config/darkys-local-identity.properties"), "nickname=Al ex\nskin=Notch!\n");
		Files.writeString(game.resolve("config/darkys-local-identity-tier.properties"), "gamemode=chess\ntier=HT1\n");

		// Every invalid saved value loads as off, and nothing in the files leaves the client
		// unable to start.
		String screen = new GameClient(game).type("/nick status", "/skin status", "/tier status").quit();

		assertTrue(screen.contains("chat: [Draroren] Local nickname is disabled.\n"), screen);
		assertTrue(screen.contains("chat: [Draroren] Local skin override is disabled.\n"), screen);
		assertTrue(screen.contains("chat: [Draroren] No local tier is active."), screen);
	}
}
