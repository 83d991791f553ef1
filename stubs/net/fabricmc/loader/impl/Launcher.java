// Stands in for Fabric Loader's launcher: reads fabric.mod.json, applies the mixin configs with the real Mixin library, runs the client entrypoints and starts the client.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Loads the game, the mod and the Fabric API stand-ins itself, child-first, passing each class's bytes through
 * Mixin's transformer; everything else comes from the parent.
 */
public final class Launcher extends ClassLoader {
	private static final String[] GAME_PACKAGES = { "net.minecraft.", "net.draroren.", "net.fabricmc.fabric." };
	static Launcher gameLoader;

	private final IMixinTransformer transformer;

	private Launcher(IMixinTransformer transformer) {
		super(Launcher.class.getClassLoader());
		this.transformer = transformer;
	}

	/** Arguments go to the client: --username NAME [--players NAME,NAME]. */
	public static void main(String[] args) throws Exception {
		JsonObject mod;
		try (Reader reader = new InputStreamReader(Launcher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
			mod = JsonParser.parseReader(reader).getAsJsonObject();
		}

		System.setProperty("mixin.service", MixinService.class.getName());
		MixinBootstrap.init();
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		for (JsonElement config : mod.getAsJsonArray("mixins")) {
			Mixins.addConfiguration(config.getAsString());
		}
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		gameLoader = new Launcher(MixinService.transformerFactory.createTransformer());

		Class<?> clientClass = gameLoader.loadClass("net.minecraft.class_310");
		Object client = clientClass.getConstructor(String[].class).newInstance((Object) args);
		// Entrypoints run here, after the client object has been constructed. In Fabric Loader
		// they run from inside the client's constructor.
		for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
			((ClientModInitializer) gameLoader.loadClass(entrypoint.getAsString()).getConstructor().newInstance()).onInitializeClient();
		}
		clientClass.getMethod("run").invoke(client);
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		boolean game = false;
		for (String prefix : GAME_PACKAGES) {
			game |= name.startsWith(prefix);
		}
		if (!game) {
			return super.loadClass(name, resolve);
		}
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			if (loaded == null) {
				byte[] bytes = transformer.transformClassBytes(name, name, readClass(name));
				loaded = defineClass(name, bytes, 0, bytes.length);
			}
			return loaded;
		}
	}

	static byte[] readClass(String name) throws ClassNotFoundException {
		try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
			if (in == null) {
				throw new ClassNotFoundException(name);
			}
			return in.readAllBytes();
		} catch (IOException exception) {
			throw new ClassNotFoundException(name, exception);
		}
	}
}
