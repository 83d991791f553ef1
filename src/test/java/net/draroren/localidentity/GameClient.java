package net.draroren.localidentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Starts the README's stand-in client as Steve, with Bob on the server, in a game folder of its own; types into
 * it and reads its screen.
 */
final class GameClient {
	private final Process process;
	private final Writer input;
	private final StringBuffer screen = new StringBuffer();
	private final Thread reader;
	private int seen;

	GameClient(Path gameDir) throws IOException {
		process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"),
				"net.fabricmc.loader.impl.Launcher", "--username", "Steve", "--players", "Bob")
				.directory(gameDir.toFile())
				.redirectError(ProcessBuilder.Redirect.INHERIT)
				.start();
		input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
		reader = new Thread(() -> {
			try (Reader out = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
				for (int c; (c = out.read()) >= 0; ) {
					screen.append((char) c);
				}
			} catch (IOException ignored) {
			}
		});
		reader.start();
	}

	GameClient type(String... lines) throws IOException {
		for (String line : lines) {
			input.write(line + "\n");
		}
		input.flush();
		return this;
	}

	/** Waits until the screen shows the text after what the previous wait found. */
	GameClient await(String text) throws InterruptedException {
		long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		int at;
		while ((at = screen.indexOf(text, seen)) < 0) {
			assertTrue(System.nanoTime() < deadline, "The screen never showed " + text + ":\n" + screen);
			Thread.sleep(10);
		}
		seen = at + text.length();
		return this;
	}

	/** Ends the input and returns all the client drew once it has exited. */
	String quit() throws Exception {
		input.close();
		assertTrue(process.waitFor(30, TimeUnit.SECONDS), "The client did not exit:\n" + screen);
		reader.join();
		assertEquals(0, process.exitValue(), screen.toString());
		return screen.toString();
	}

	/** The chat line the client drew last. */
	static String lastChat(String screen) {
		return screen.substring(screen.lastIndexOf("chat: ")).lines().findFirst().orElseThrow();
	}

	/** The frame the client drew last. */
	static String lastFrame(String screen) {
		String[] frames = screen.split("----\n");
		return frames[frames.length - 1];
	}
}
