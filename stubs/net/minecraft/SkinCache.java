// Stands in for the client's player skin cache and Mojang's profile and skin servers behind it: skins/<name>.png in the game directory.
package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

public final class SkinCache {
	private final ExecutorService lookups = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "Skin lookup");
		thread.setDaemon(true);
		return thread;
	});

	static Optional<class_8685> find(String name) {
		Path file = Path.of("skins", name + ".png");
		return Files.isRegularFile(file) ? Optional.of(new class_8685(file.toString())) : Optional.empty();
	}

	/** Answers on the lookup thread after a round trip of 100 ms, as the servers would. */
	public CompletableFuture<Optional<Entry>> method_74320(class_9296 profile) {
		return CompletableFuture.supplyAsync(() -> {
			LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(100));
			return find(profile.name()).map(Entry::new);
		}, lookups);
	}

	/** Lets lookups in flight finish, with their callbacks, for at most five seconds. */
	void close() throws InterruptedException {
		lookups.shutdown();
		lookups.awaitTermination(5, TimeUnit.SECONDS);
	}

	public record Entry(class_8685 textures) {
		public class_8685 method_73503() {
			return textures;
		}
	}
}
