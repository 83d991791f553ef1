/*
 * Each test starts a fresh client as Steve in its own temporary game folder, types commands or
 * chat into it as a player would, and then checks three things: the chat lines on its screen, the
 * last frame it drew, and the properties files the mod saved under config. Tests that need a skin
 * lookup first create empty files under skins, then use await, because a lookup answers later on
 * its own thread. quit() returns the whole screen only after the client has exited, so the config
 * files read afterwards are complete.
 */
package net.draroren.localidentity;

import static net.draroren.localidentity.GameClient.lastChat;
import static net.draroren.localidentity.GameClient.lastFrame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each thing a player does with the mod, typed into the started client as the player would. */
class JobsTest {
	/**
	 * The exact prefix drawn before the local player's name while the tier is sword HT1, colour
	 * escapes included, so frames can be matched character for character.
	 */
	private static final String HT1_TAG = "\uE716\u001b[38;2;232;186;58mHT1 | \u001b[0m";

	/**
	 * A new folder for every test, used as the client's working and game directory, so the config
	 * and skins files of one test never reach another.
	 */
	@TempDir
	Path game;

	/**
	 * Throws if the mod never wrote the file, which fails the test as surely as a wrong value
	 * would.
	 */
	private String config(String name) throws Exception {
		return Files.readString(game.resolve("config").resolve(name));
	}

	@Test
	void theModLoads() throws Exception {
		String screen = new GameClient(game).type("/nick status", "/skin status", "/tier status").quit();

		assertTrue(screen.startsWith("[Draroren's Local Identity] Loaded for Minecraft 1.21.11\n"), screen);
		assertTrue(screen.contains("chat: [Draroren] Local nickname is disabled.\n"), screen);
		assertTrue(screen.contains("chat: [Draroren] Local skin override is disabled.\n"), screen);
		assertTrue(screen.contains("chat: [Draroren] No local tier is active. Use /tier <gamemode> <tier>.\n"), screen);
	}

	@Test
	void setANickname() throws Exception {
		// The invalid name is rejected and leaves Alex in place, as the last frame and the saved
		// nickname=Alex show.
		String screen = new GameClient(game).type("/nick Alex", "/nick bad-name!").quit();

		assertTrue(screen.contains("chat: [Draroren] Local nickname set to Alex. It now replaces your name"), screen);
		assertTrue(screen.contains("[Draroren] Nickname must be 1-16 letters, numbers, or underscores."), screen);
		assertTrue(lastFrame(screen).startsWith("nametag: Alex\n"), screen);
		assertTrue(config("darkys-local-identity.properties").contains("nickname=Alex\n"));
	}

	@Test
	void nicknameStatusAndOff() throws Exception {
		String screen = new GameClient(game).type("/nick Alex", "/nick status", "/nick off", "/nick status").quit();

		assertTrue(screen.contains("chat: [Draroren] Current local nickname: Alex\n"), screen);
		// Turning the nickname off redraws the account name Steve at once, and the saved file
		// keeps an empty nickname= line rather than dropping the key.
		assertTrue(screen.contains("chat: [Draroren] Local nickname disabled.\nnametag: Steve\n"), screen);
		assertTrue(screen.contains("chat: [Draroren] Local nickname is disabled.\n"), screen);
		assertTrue(config("darkys-local-identity.properties").contains("nickname=\n"));
	}

	@Test
	void nicknameOnTheLocalPlayer() throws Exception {
		String screen = new GameClient(game).type("/nick Alex").quit();

		// Rows come in order: name tags, tab list, scoreboard, then skins, local player before
		// Bob. Only the local player's rows change, and both skins stay default because this test
		// makes no skins folder.
		assertEquals("""
				nametag: Alex
				nametag: Bob
				tab: Alex
				tab: Bob
				scoreboard: Alex
				skin: default
				skin: default
				""", lastFrame(screen));
	}

	@Test
	void nicknameInRenderedText() throws Exception {
		String screen = new GameClient(game).type("/nick Alex", "hi steve, Steve_2 and Bob").quit();

		// Lower-case "steve" is replaced, but Steve_2 is kept because the underscore makes it part
		// of a longer word, and Bob is never touched.
		assertTrue(screen.contains("chat: <Alex> hi Alex, Steve_2 and Bob\nnametag: Alex\nnametag: Bob\n"), screen);
	}

	@Test
	void borrowASkin() throws Exception {
		// Empty files are enough, since the skin cache in these tests only checks that
		// skins/<name>.png is a regular file.
		Files.createDirectories(game.resolve("skins"));
		Files.createFile(game.resolve("skins/Notch.png"));
		Files.createFile(game.resolve("skins/Bob.png"));
		GameClient client = new GameClient(game);
		// The two awaits must come in this order, because each one searches only past the text the
		// previous wait found.
		client.type("/skin Notch").await("chat: [Draroren] Loading the current Java skin for Notch...\n")
				.await("chat: [Draroren] Local skin changed to Notch. Only you can see it.\n");
		// Nobody has no file, so the lookup finds nothing, and neither this failure nor the
		// rejected name replaces Notch.
		client.type("/skin Nobody").await("[Draroren] No Java account/skin was found for Nobody.");
		client.type("/skin bad-name!").await("[Draroren] Skin username must be 1-16 letters, numbers, or underscores.");

		// Bob keeps his own skins/Bob.png while the local player shows Notch's, so the override is
		// applied only to the local player.
		assertTrue(lastFrame(client.quit()).endsWith("skin: skins/Notch.png\nskin: skins/Bob.png\n"));
		assertTrue(config("darkys-local-identity.properties").contains("skin=Notch\n"));
	}

	@Test
	void skinStatusAndOff() throws Exception {
		Files.createDirectories(game.resolve("skins"));
		Files.createFile(game.resolve("skins/Notch.png"));
		GameClient client = new GameClient(game);
		// Waiting here lets the first lookup answer before the status check, so status reports
		// Notch.
		client.type("/skin Notch").await("Local skin changed to Notch.");
		client.type("/skin status").await("chat: [Draroren] Current local skin: Notch\n");
		// The second lookup is still in flight when the skin is turned off.
		String screen = client.type("/skin Notch", "/skin off").quit();

		// The late answer of the second lookup neither brings Notch back nor posts a chat line
		// after the off reply, so turning off wins over a lookup still in flight.
		assertEquals("chat: [Draroren] Local skin override disabled.", lastChat(screen));
		assertTrue(lastFrame(screen).endsWith("skin: default\nskin: default\n"), screen);
		assertTrue(config("darkys-local-identity.properties").contains("skin=\n"));
	}

	@Test
	void settingsSurviveARestart() throws Exception {
		Files.createDirectories(game.resolve("skins"));
		Files.createFile(game.resolve("skins/Notch.png"));
		// The await makes the lookup answer before the input closes, so the saved file holds
		// skin=Notch when the second client starts.
		new GameClient(game).type("/nick Alex", "/tier sword HT1", "/skin Notch").await("Local skin changed").quit();

		// A second client on the same folder sees only what the first one saved.
		String screen = new GameClient(game).type("/tier status").quit();

		assertTrue(screen.contains("chat: [Draroren] Current local tier: sword HT1.\n"), screen);
		// On restart the saved skin appears in the frame without any loading message.
		assertFalse(screen.contains("Loading the current Java skin"), screen);
		assertEquals("""
				nametag: Alex
				nametag: Bob
				tab: Alex
				tab: Bob
				scoreboard: Alex
				skin: skins/Notch.png
				skin: default
				""", lastFrame(screen));
	}

	@Test
	void setATier() throws Exception {
		// Traced in order: sword HT1 is set, "potion lt-3" becomes pot LT3, clear and status give
		// the cleared and no-tier lines, chess and HT9 give the two unknown replies, uhc HT2 is
		// set, and off clears it.
		String screen = new GameClient(game).type("/tier sword HT1", "/tier potion lt-3", "/tier", "/tier clear",
				"/tier status", "/tier chess HT1", "/tier sword HT9", "/tier uhc HT2", "/tier off").quit();

		assertTrue(screen.contains("chat: [Draroren] Your local tier is now sword HT1.\n"), screen);
		assertTrue(screen.contains("chat: [Draroren] Your local tier is now pot LT3.\n"), screen);
		assertTrue(screen.contains("chat: [Draroren] Current local tier: pot LT3.\n"), screen);
		assertTrue(screen.contains("chat: [Draroren] Your local tier was cleared.\n"), screen);
		assertTrue(screen.contains("chat: [Draroren] No local tier is active. Use /tier <gamemode> <tier>.\n"), screen);
		assertTrue(screen.contains("chat: [Draroren] Unknown gamemode. Use axe, mace, nethop, pot, smp, sword, uhc, or vanilla.\n"), screen);
		assertTrue(screen.contains("chat: [Draroren] Unknown tier. Use HT1/LT1 through HT5/LT5.\n"), screen);
		// off clears exactly as clear does, so the last reply is the cleared line and the saved
		// file keeps no tier= key.
		assertEquals("chat: [Draroren] Your local tier was cleared.", lastChat(screen));
		assertFalse(config("darkys-local-identity-tier.properties").contains("tier="));
	}

	@Test
	void tierTagOnTheLocalPlayer() throws Exception {
		GameClient client = new GameClient(game);
		client.type("/tier sword HT1").await("now sword HT1");
		// The tag is drawn before Steve on both the name tag and the tab rows, while Bob's rows
		// stay plain.
		client.await("nametag: " + HT1_TAG + "Steve\nnametag: Bob\ntab: " + HT1_TAG + "Steve\ntab: Bob\n");
		assertTrue(config("darkys-local-identity-tier.properties").contains("gamemode=sword\n"));

		// The nickname's HEAD hooks return before the tier's RETURN hooks, so no tag shows with a nickname.
		assertTrue(lastFrame(client.type("/nick Alex").quit()).startsWith("nametag: Alex\nnametag: Bob\ntab: Alex\n"));
	}
}
