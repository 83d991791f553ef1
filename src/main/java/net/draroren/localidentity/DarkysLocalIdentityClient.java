/*
 * Keeps a client-side nickname and skin override, saves both to a properties file, and registers
 * "nick" and "skin" client commands. It reaches every game, loader and command class reflectively
 * by name. Startup sets the config path, loads saved values, registers the commands, then starts a
 * silent skin lookup if a skin name was saved. Commands write the volatile static fields, clear
 * the caches derived from them, and save the config. A counter numbers each skin lookup so only
 * the newest result is applied, and the public static getters expose the current state to callers.
 */
package net.draroren.localidentity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;

/**
 * All state is static; the instance exists only so the loader can call onInitializeClient.
 */
public final class DarkysLocalIdentityClient implements ClientModInitializer {
    /**
     * Rule for nicknames, skin names and saved values: 1 to 16 ASCII letters, digits or
     * underscores. "Steve_01" passes, while "a-b", a 17-character name and the empty string fail.
     */
    private static final Pattern VALID_NAME = Pattern.compile("[A-Za-z0-9_]{1,16}");
    /**
     * Id of the newest skin request. Each lookup takes a fresh id, and its callback drops the
     * result unless the counter still holds that id; "skin off" bumps it to cancel pending
     * lookups.
     */
    private static final AtomicLong SKIN_REQUEST = new AtomicLong();

    /**
     * The empty string means disabled. It is never null, because it is only assigned validated
     * names or "".
     */
    private static volatile String nickname = "";
    /**
     * Set by loadConfig before any lookup runs, so it can name a skin while skinOverride is still
     * null.
     */
    private static volatile String skinName = "";
    /**
     * Texture object from the last successful lookup, or null when no override applies.
     */
    private static volatile Object skinOverride;
    /**
     * Text object built lazily from nickname; nulled whenever nickname changes so the next
     * getNicknameText rebuilds it.
     */
    private static volatile Object cachedText;
    /**
     * Whole-word pattern for the account name stored in usernamePatternFor; rebuilt when the
     * account name differs or the pattern was cleared.
     */
    private static volatile Pattern usernamePattern;
    private static volatile String usernamePatternFor = "";
    /**
     * Assigned once at startup; while null, loadConfig and saveConfig return without touching
     * disk.
     */
    private static Path configPath;

    /**
     * The config path must be set before loadConfig and saveConfig can work. The startup lookup
     * passes a null source and no feedback, so failures stay silent. Any throwable is caught, so
     * one failing step skips the later steps without failing the loader.
     */
    @Override
    public void onInitializeClient() {
        try {
            configPath = findConfigPath();
            loadConfig();
            registerCommands();
            if (!skinName.isEmpty()) {
                loadSkinAsync(skinName, null, false);
            }
            System.out.println("[Draroren's Local Identity] Loaded for Minecraft 1.21.11");
        } catch (Throwable throwable) {
            System.err.println("[Draroren's Local Identity] Startup error: " + rootMessage(throwable));
            throwable.printStackTrace();
        }
    }

    public static String getNickname() {
        return nickname;
    }

    /**
     * Returns null when the nickname is off or the text cannot be built. A failed build is not
     * cached, so the next call tries again.
     */
    public static Object getNicknameText() {
        final String value = nickname;
        if (value.isEmpty()) {
            return null;
        }

        final Object existing = cachedText;
        if (existing != null) {
            return existing;
        }
        try {
            final Object created = literalText(value);
            cachedText = created;
            return created;
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * Returns the input unchanged when it is null or empty, the nickname is off, the account name
     * is unknown, or the account already equals the nickname ignoring case. With account "Alex"
     * and nickname "Bob", "alex joined" becomes "Bob joined" and "[Alex]" becomes "[Bob]".
     * "Alexander" is left alone because a word character follows the match.
     */
    public static String replaceLocalUsername(String value) {
        final String localNickname = nickname;
        if (value == null || value.isEmpty() || localNickname.isEmpty()) {
            return value;
        }

        final String account = currentAccountName();
        if (account.isEmpty() || account.equalsIgnoreCase(localNickname)) {
            return value;
        }

        Pattern pattern = usernamePattern;
        if (pattern == null || !account.equals(usernamePatternFor)) {
            // Match the account name only as a whole word, case-insensitively
            pattern = Pattern.compile("(?i)(?<![A-Za-z0-9_])" + Pattern.quote(account) + "(?![A-Za-z0-9_])");
            usernamePatternFor = account;
            usernamePattern = pattern;
        }
        // quoteReplacement makes '$' and '\' in the nickname literal rather than group references.
        return pattern.matcher(value).replaceAll(Matcher.quoteReplacement(localNickname));
    }

    public static Object getSkinOverride() {
        return skinOverride;
    }

    /**
     * Compares by identity against field_1724 of the class_310 object returned by method_1551.
     * Returns false for null or on any reflective failure.
     */
    public static boolean isLocalPlayer(Object entity) {
        if (entity == null) {
            return false;
        }
        try {
            final Class<?> clientClass = Class.forName("net.minecraft.class_310");
            final Object client = clientClass.getMethod("method_1551").invoke(null);
            final Object localPlayer = clientClass.getField("field_1724").get(client);
            return entity == localPlayer;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reads the entry's profile through method_2966, takes its UUID through profileId, and
     * compares it with method_5667 of the local player. Returns false if there is no local player,
     * the id is not a UUID, or anything throws.
     */
    public static boolean isLocalPlayerEntry(Object entry) {
        if (entry == null) {
            return false;
        }
        try {
            final Object profile = entry.getClass().getMethod("method_2966").invoke(entry);
            final UUID entryId = profileId(profile);
            final Object localPlayer = localPlayer();
            if (localPlayer == null || entryId == null) {
                return false;
            }
            final Object localId = localPlayer.getClass().getMethod("method_5667").invoke(localPlayer);
            return entryId.equals(localId);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Same lookup as isLocalPlayer, but the reflective exceptions reach the caller.
     */
    private static Object localPlayer() throws ReflectiveOperationException {
        final Class<?> clientClass = Class.forName("net.minecraft.class_310");
        final Object client = clientClass.getMethod("method_1551").invoke(null);
        return clientClass.getField("field_1724").get(client);
    }

    /**
     * Returns "" on any failure, including a null session, whose NullPointerException is caught. A
     * null name also becomes "" through Objects.toString.
     */
    private static String currentAccountName() {
        try {
            final Class<?> clientClass = Class.forName("net.minecraft.class_310");
            final Object client = clientClass.getMethod("method_1551").invoke(null);
            final Object session = clientClass.getMethod("method_1548").invoke(client);
            return Objects.toString(session.getClass().getMethod("method_1676").invoke(session), "");
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Implements the registration callback with a dynamic proxy. Object methods are answered
     * directly so the proxy behaves sanely in hash-based collections. Any other call with at least
     * one argument treats args[0] as the command dispatcher.
     */
    private static void registerCommands() throws Exception {
        final Class<?> callbackClass = Class.forName(
                "net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback"
        );
        final Object event = callbackClass.getField("EVENT").get(null);
        final Object callback = Proxy.newProxyInstance(
                callbackClass.getClassLoader(),
                new Class<?>[] { callbackClass },
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return switch (method.getName()) {
                            case "toString" -> "DarkysLocalIdentityCommandCallback";
                            case "hashCode" -> System.identityHashCode(proxy);
                            case "equals" -> proxy == args[0];
                            default -> null;
                        };
                    }
                    if (args != null && args.length >= 1) {
                        buildCommands(args[0]);
                    }
                    return null;
                }
        );
        invokeOneArg(event, "register", callback);
    }

    /**
     * Builds two trees: nick and skin, each taking a username word, "off" or "status". Brigadier
     * chooses a matching literal child over the argument, so "off" and "status" typed in lower
     * case never reach the username handlers.
     */
    private static void buildCommands(Object dispatcher) throws Exception {
        final Object nickCommand = literal("nick");
        addChild(nickCommand, executes(argument("username"), context -> {
            final String target = readStringArgument(context, "username");
            // readStringArgument returns "" when it fails, which fails VALID_NAME, so a failed
            // read reports an error instead of clearing the nickname.
            if (!VALID_NAME.matcher(target).matches()) {
                sendError(context, "Nickname must be 1-16 letters, numbers, or underscores.");
                return 0;
            }
            nickname = target;
            // Clearing both caches makes the text and the replacement pattern rebuild on their
            // next use.
            cachedText = null;
            usernamePattern = null;
            saveConfig();
            sendFeedback(context, "Local nickname set to " + target + ". It now replaces your name across rendered client text, including chat.");
            return 1;
        }));
        addChild(nickCommand, executes(literal("off"), context -> {
            nickname = "";
            cachedText = null;
            usernamePattern = null;
            saveConfig();
            sendFeedback(context, "Local nickname disabled.");
            return 1;
        }));
        addChild(nickCommand, executes(literal("status"), context -> {
            sendFeedback(context, nickname.isEmpty()
                    ? "Local nickname is disabled."
                    : "Current local nickname: " + nickname);
            return 1;
        }));
        register(dispatcher, nickCommand);

        final Object skinCommand = literal("skin");
        addChild(skinCommand, executes(argument("username"), context -> {
            final String target = readStringArgument(context, "username");
            if (!VALID_NAME.matcher(target).matches()) {
                sendError(context, "Skin username must be 1-16 letters, numbers, or underscores.");
                return 0;
            }
            sendFeedback(context, "Loading the current Java skin for " + target + "...");
            // The command returns 1 at once; success or failure is reported later through the
            // captured source.
            loadSkinAsync(target, commandSource(context), true);
            return 1;
        }));
        addChild(skinCommand, executes(literal("off"), context -> {
            // Bumping the counter makes any lookup still in flight discard its result, so a late
            // reply cannot restore the skin after it was turned off.
            SKIN_REQUEST.incrementAndGet();
            skinOverride = null;
            skinName = "";
            saveConfig();
            sendFeedback(context, "Local skin override disabled.");
            return 1;
        }));
        addChild(skinCommand, executes(literal("status"), context -> {
            sendFeedback(context, skinName.isEmpty()
                    ? "Local skin override is disabled."
                    : "Current local skin: " + skinName);
            return 1;
        }));
        register(dispatcher, skinCommand);
    }

    /**
     * The id is taken before anything else, so even a lookup that fails to start supersedes
     * earlier ones. A class_9296 is built from the name through method_74889 and passed to
     * method_74320 on the object from method_73362, which must return a CompletableFuture. The
     * completion handler hops to the client thread. State changes and a save happen only on
     * success. On failure skinName keeps its old value, so a saved name stays in the config for
     * the next start.
     */
    private static void loadSkinAsync(String target, Object commandSource, boolean showFeedback) {
        final long requestId = SKIN_REQUEST.incrementAndGet();
        try {
            final Class<?> clientClass = Class.forName("net.minecraft.class_310");
            final Object client = clientClass.getMethod("method_1551").invoke(null);
            final Class<?> profileNameClass = Class.forName("net.minecraft.class_9296");
            final Object profileName = profileNameClass.getMethod("method_74889", String.class).invoke(null, target);
            final Object skinCache = clientClass.getMethod("method_73362").invoke(client);
            final Object completionStage = skinCache.getClass()
                    .getMethod("method_74320", profileNameClass)
                    .invoke(skinCache, profileName);
            // The pattern match also rejects a null result, reporting it as invalid.
            if (!(completionStage instanceof CompletableFuture<?> future)) {
                throw new IllegalStateException("Minecraft skin cache returned an invalid result.");
            }
            future.whenComplete((Object resolved, Throwable failure) -> runOnClientThread(() -> {
                // A newer request or "skin off" supersedes this result
                if (requestId != SKIN_REQUEST.get()) {
                    return;
                }
                if (failure != null) {
                    if (showFeedback && commandSource != null) {
                        sendErrorToSource(commandSource, "Could not load skin for " + target + ": " + rootMessage(failure));
                    }
                    return;
                }

                try {
                    // Any result other than a non-empty Optional is reported as no account found.
                    if (!(resolved instanceof Optional<?> optionalProfile) || optionalProfile.isEmpty()) {
                        if (showFeedback && commandSource != null) {
                            sendErrorToSource(commandSource, "No Java account/skin was found for " + target + ".");
                        }
                        return;
                    }

                    final Object profile = optionalProfile.get();
                    final Object textures = profile.getClass().getMethod("method_73503").invoke(profile);
                    if (textures == null) {
                        throw new IllegalStateException("The resolved profile had no skin texture.");
                    }
                    skinOverride = textures;
                    skinName = target;
                    saveConfig();
                    if (showFeedback && commandSource != null) {
                        sendFeedbackToSource(commandSource, "Local skin changed to " + target + ". Only you can see it.");
                    }
                } catch (Throwable applyFailure) {
                    if (showFeedback && commandSource != null) {
                        sendErrorToSource(commandSource, "Could not apply skin for " + target + ": " + rootMessage(applyFailure));
                    }
                }
            }));
        } catch (Throwable throwable) {
            if (showFeedback && commandSource != null) {
                sendErrorToSource(commandSource, "Could not start skin lookup: " + rootMessage(throwable));
            }
        }
    }

    /**
     * Tries "id" and then "getId"; returns null when the value is not a UUID, and throws when
     * neither method exists.
     */
    private static UUID profileId(Object profile) throws ReflectiveOperationException {
        final Object id = invokeNoArg(profile, "id", "getId");
        return id instanceof UUID uuid ? uuid : null;
    }

    private static Object literalText(String value) throws ReflectiveOperationException {
        final Class<?> textClass = Class.forName("net.minecraft.class_2561");
        return textClass.getMethod("method_43470", String.class).invoke(null, value);
    }

    /**
     * Queues the task through execute on the class_310 object. If that lookup or call fails, the
     * task runs on the current thread instead, so the result is never lost.
     */
    private static void runOnClientThread(Runnable task) {
        try {
            final Class<?> clientClass = Class.forName("net.minecraft.class_310");
            final Object client = clientClass.getMethod("method_1551").invoke(null);
            client.getClass().getMethod("execute", Runnable.class).invoke(client, task);
        } catch (Throwable throwable) {
            task.run();
        }
    }

    private static Object literal(String name) throws Exception {
        final Class<?> type = Class.forName("net.fabricmc.fabric.api.client.command.v2.ClientCommandManager");
        return type.getMethod("literal", String.class).invoke(null, name);
    }

    /**
     * word() takes a single unquoted token with no spaces. The first static two-parameter
     * "argument" method found is used.
     */
    private static Object argument(String name) throws Exception {
        final Class<?> stringArgumentTypeClass = Class.forName("com.mojang.brigadier.arguments.StringArgumentType");
        final Object wordType = stringArgumentTypeClass.getMethod("word").invoke(null);
        final Class<?> managerClass = Class.forName("net.fabricmc.fabric.api.client.command.v2.ClientCommandManager");
        for (Method method : managerClass.getMethods()) {
            if (Modifier.isStatic(method.getModifiers())
                    && method.getName().equals("argument")
                    && method.getParameterCount() == 2) {
                return method.invoke(null, name, wordType);
            }
        }
        throw new NoSuchMethodException("ClientCommandManager.argument");
    }

    /**
     * Wraps the raw context in CommandContextHandle before calling the action. A result that is
     * not a Number yields 0. Returns whatever the builder's executes call returns.
     */
    private static Object executes(Object builder, Function<Object, Integer> action) throws Exception {
        final Class<?> commandClass = Class.forName("com.mojang.brigadier.Command");
        final Object command = Proxy.newProxyInstance(
                commandClass.getClassLoader(),
                new Class<?>[] { commandClass },
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return switch (method.getName()) {
                            case "toString" -> "DarkysLocalIdentityCommand";
                            case "hashCode" -> System.identityHashCode(proxy);
                            case "equals" -> proxy == args[0];
                            default -> null;
                        };
                    }
                    return action.apply(new CommandContextHandle(args[0])) instanceof Number number
                            ? number.intValue() : 0;
                }
        );
        return invokeOneArg(builder, "executes", command);
    }

    private static void addChild(Object parent, Object child) throws Exception {
        invokeOneArg(parent, "then", child);
    }

    private static void register(Object dispatcher, Object builder) throws Exception {
        invokeOneArg(dispatcher, "register", builder);
    }

    /**
     * Looks up the static two-parameter getString. Returns "" if it is missing, throws, or returns
     * null.
     */
    private static String readStringArgument(Object context, String name) {
        final Object ctx = unwrapContext(context);
        try {
            final Class<?> stringType = Class.forName("com.mojang.brigadier.arguments.StringArgumentType");
            for (Method method : stringType.getMethods()) {
                if (Modifier.isStatic(method.getModifiers())
                        && method.getName().equals("getString")
                        && method.getParameterCount() == 2) {
                    return Objects.toString(method.invoke(null, ctx, name), "");
                }
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * Returns null when getSource is unavailable; sendFeedback and sendError then send nothing.
     */
    private static Object commandSource(Object context) {
        final Object ctx = unwrapContext(context);
        try {
            return ctx.getClass().getMethod("getSource").invoke(ctx);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Raw contexts pass through unchanged, so every helper accepts either form.
     */
    private static Object unwrapContext(Object context) {
        return context instanceof CommandContextHandle wrapper ? wrapper.context : context;
    }

    private static void sendFeedback(Object context, String message) {
        final Object source = commandSource(context);
        if (source != null) {
            sendFeedbackToSource(source, message);
        }
    }

    private static void sendError(Object context, String message) {
        final Object source = commandSource(context);
        if (source != null) {
            sendErrorToSource(source, message);
        }
    }

    private static void sendFeedbackToSource(Object source, String message) {
        sendToSource(source, "sendFeedback", "[Draroren] " + message);
    }

    private static void sendErrorToSource(Object source, String message) {
        sendToSource(source, "sendError", "[Draroren] " + message);
    }

    /**
     * If the message cannot be delivered, it goes to stderr instead so it is not lost.
     */
    private static void sendToSource(Object source, String methodName, String message) {
        try {
            invokeOneArg(source, methodName, literalText(message));
        } catch (Throwable ignored) {
            System.err.println("[Draroren's Local Identity] " + message);
        }
    }

    /**
     * Tries every public method with this name and one parameter, which covers overloads. A
     * failure such as a wrong argument type is remembered and the next candidate tried. An
     * exception thrown by the called method itself is unwrapped and rethrown at once. The order of
     * getMethods is unspecified, so the first matching overload that accepts the argument wins.
     */
    private static Object invokeOneArg(Object target, String methodName, Object argument) throws Exception {
        Throwable last = null;
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != 1) {
                continue;
            }
            try {
                // Without this, a public method declared in a non-public class fails with
                // IllegalAccessException.
                method.setAccessible(true);
                return method.invoke(target, argument);
            } catch (InvocationTargetException exception) {
                throw unwrap(exception);
            } catch (Throwable throwable) {
                last = throwable;
            }
        }
        throw new NoSuchMethodException(methodName + " on " + target.getClass().getName() + (last == null ? "" : ": " + last));
    }

    /**
     * Tries the names in order. Only NoSuchMethodException moves on to the next name; other
     * reflective errors reach the caller.
     */
    private static Object invokeNoArg(Object target, String... methodNames) throws ReflectiveOperationException {
        for (String methodName : methodNames) {
            try {
                return target.getClass().getMethod(methodName).invoke(target);
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(String.join("/", methodNames));
    }

    /**
     * Exceptions are returned as they are; Errors and other throwables are wrapped in
     * RuntimeException so the method can return a single type.
     */
    private static Exception unwrap(InvocationTargetException exception) {
        final Throwable cause = exception.getCause();
        return cause instanceof Exception checked ? checked : new RuntimeException(cause);
    }

    /**
     * Falls back to "config/darkys-local-identity.properties", resolved against the working
     * directory, when the loader cannot be reached.
     */
    private static Path findConfigPath() {
        try {
            final Class<?> fabricLoader = Class.forName("net.fabricmc.loader.api.FabricLoader");
            final Object loader = fabricLoader.getMethod("getInstance").invoke(null);
            final Path configDir = (Path) fabricLoader.getMethod("getConfigDir").invoke(loader);
            return configDir.resolve("darkys-local-identity.properties");
        } catch (Throwable ignored) {
            return Path.of("config", "darkys-local-identity.properties");
        }
    }

    /**
     * Values are trimmed, then validated: "nickname= Bob " loads as "Bob", while "a b" or a
     * missing key loads as "". Read errors leave the defaults in place.
     */
    private static void loadConfig() {
        if (configPath == null || !Files.exists(configPath)) {
            return;
        }
        final Properties properties = new Properties();
        try (BufferedReader reader = Files.newBufferedReader(configPath, StandardCharsets.UTF_8)) {
            properties.load(reader);
            final String savedNick = properties.getProperty("nickname", "").trim();
            final String savedSkin = properties.getProperty("skin", "").trim();
            nickname = VALID_NAME.matcher(savedNick).matches() ? savedNick : "";
            skinName = VALID_NAME.matcher(savedSkin).matches() ? savedSkin : "";
        } catch (IOException ignored) {
        }
    }

    /**
     * Synchronized because both command handlers and skin callbacks call it, and a callback may
     * run off the client thread when runOnClientThread falls back. Each call rewrites both keys.
     * Write errors are ignored, so the settings then live only in memory.
     */
    private static synchronized void saveConfig() {
        if (configPath == null) {
            return;
        }
        final Properties properties = new Properties();
        properties.setProperty("nickname", nickname);
        properties.setProperty("skin", skinName);
        try {
            Files.createDirectories(configPath.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(configPath, StandardCharsets.UTF_8)) {
                properties.store(writer, "Draroren's Local Identity - local client settings");
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * First strips CompletionException and InvocationTargetException wrappers, then follows causes
     * while the message is blank. A CompletionException around an IOException("timeout") yields
     * "timeout"; a bare RuntimeException with no message yields "RuntimeException".
     */
    private static String rootMessage(Throwable throwable) {
        Throwable current = throwable;
        if (current == null) {
            return "Unknown error";
        }
        while ((current instanceof CompletionException || current instanceof InvocationTargetException)
                && current.getCause() != null) {
            current = current.getCause();
        }
        while (current.getCause() != null
                && (current.getMessage() == null || current.getMessage().isBlank())) {
            current = current.getCause();
        }
        return current.getMessage() == null ? current.getClass().getSimpleName() : current.getMessage();
    }

    /**
     * Marks contexts created in executes so unwrapContext can return the raw object.
     */
    private record CommandContextHandle(Object context) {
    }
}
