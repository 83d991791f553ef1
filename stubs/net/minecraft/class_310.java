// Stands in for Minecraft's client (MinecraftClient): the players, the tab list, chat, typed commands and the screen, drawn as text.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

/**
 * Runs a text-only client: the constructor reads the account name and the other players' names,
 * and run() registers client commands, builds the players and tab list, then reads stdin on a
 * daemon thread. Typed lines go to chat or to the command dispatcher. Tasks from execute() run on
 * the loop thread, and draw() prints chat, nametags, tab list, scoreboard and skins with ANSI
 * colours.
 */
public class class_310 {
	private static class_310 instance;

	public class_746 field_1724;
	final List<class_2561> chat = new ArrayList<>();
	private final class_320 session;
	private final List<String> otherNames = new ArrayList<>();
	private final List<class_742> players = new ArrayList<>();
	private final List<class_640> tabList = new ArrayList<>();
	private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
	private final SkinCache skinCache = new SkinCache();
	private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
	private final FabricClientCommandSource source = new FabricClientCommandSource() {
		@Override
		public void sendFeedback(class_2561 message) {
			chat.add(message);
		}

		@Override
		public void sendError(class_2561 message) {
			chat.add(class_2561.method_43470("").method_10852(message).method_27694(style -> style.method_36139(0xFF5555)));
		}
	};
	private int drawnChat;
	private Integer pen;

	/** Takes the launcher's arguments: --username NAME and --players NAME,NAME for the others on the server. */
	public class_310(String[] args) {
		String username = "Player";
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--username")) {
				username = args[i + 1];
			} else if (args[i].equals("--players")) {
				otherNames.addAll(List.of(args[i + 1].split(",")));
			}
		}
		session = new class_320(username);
		instance = this;
	}

	public static class_310 method_1551() {
		return instance;
	}

	public class_320 method_1548() {
		return session;
	}

	public SkinCache method_73362() {
		return skinCache;
	}

	/** Queues the task for the client thread. */
	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** Builds the command tree, joins the world and runs until the end of input. */
	public void run() throws InterruptedException {
		ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
		field_1724 = new class_746(session.method_1676());
		players.add(field_1724);
		otherNames.forEach(name -> players.add(new class_742(name)));
		players.forEach(player -> tabList.add(new class_640(new GameProfile(player.method_5667(), player.name))));

		BlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) {
					lines.add(Optional.of(line));
				}
			} catch (IOException ignored) {
			}
			lines.add(Optional.empty());
		}, "Input");
		reader.setDaemon(true);
		reader.start();
		draw();
		// Unlike the real client, which renders every frame until it closes, this loop waits up to
		// 50 ms for a line, redraws only after input or a task, and stops when stdin ends.
		for (Optional<String> line; (line = lines.poll(50, TimeUnit.MILLISECONDS)) == null || line.isPresent(); ) {
			if (line != null) {
				type(line.get());
			}
			if (runTasks() | line != null) {
				draw();
			}
		}
		skinCache.close();
		runTasks();
		draw();
	}

	private void type(String line) {
		if (!line.startsWith("/")) {
			// The stand-in server sends the chat line back to everyone, under the account name.
			chat.add(class_2561.method_43470("<" + session.method_1676() + "> " + line));
			return;
		}
		try {
			dispatcher.execute(line.substring(1), source);
		} catch (IllegalArgumentException unknown) {
			source.sendError(class_2561.method_43470("Unknown or incomplete command: " + line));
		}
	}

	private boolean runTasks() {
		boolean ran = false;
		for (Runnable task; (task = tasks.poll()) != null; ran = true) {
			task.run();
		}
		return ran;
	}

	/** One frame: new chat lines, nametags, tab list, the local scoreboard name, then each player's skin, local player first. */
	private void draw() {
		StringBuilder screen = new StringBuilder();
		while (drawnChat < chat.size()) {
			screen.append("chat: ").append(render(chat.get(drawnChat++))).append('\n');
		}
		players.forEach(player -> screen.append("nametag: ").append(render(player.method_5476())).append('\n'));
		tabList.forEach(entry -> screen.append("tab: ").append(render(Objects.requireNonNullElseGet(entry.method_2971(),
				() -> class_2561.method_43470(entry.method_2966().name())))).append('\n'));
		screen.append("scoreboard: ").append(render(class_2561.method_43470(field_1724.method_5820()))).append('\n');
		players.forEach(player -> screen.append("skin: ").append(player.method_52814().texture()).append('\n'));
		System.out.print(screen.append("----\n"));
		System.out.flush();
	}

	/** Draws each styled run through the text visitor; a coloured run shows as a 24-bit ANSI colour. */
	private String render(class_2561 text) {
		StringBuilder out = new StringBuilder();
		pen = null;
		visit((class_5250) text, class_2583.EMPTY, out);
		return pen == null ? out.toString() : out.append("\u001b[0m").toString();
	}

	private void visit(class_5250 text, class_2583 parent, StringBuilder out) {
		class_2583 style = text.style.inherit(parent);
		class_5223.method_27479(text.content, style, (index, charStyle, codePoint) -> {
			if (!Objects.equals(charStyle.color, pen)) {
				pen = charStyle.color;
				out.append(pen == null ? "\u001b[0m" : "\u001b[38;2;%d;%d;%dm".formatted(pen >> 16, pen >> 8 & 255, pen & 255));
			}
			out.appendCodePoint(codePoint);
			return true;
		});
		text.siblings.forEach(sibling -> visit((class_5250) sibling, style, out));
	}
}
