// Stands in for Brigadier's CommandDispatcher: holds the command tree and runs a typed command through it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
	private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

	public void register(LiteralArgumentBuilder<S> command) {
		roots.add(command);
	}

	/**
	 * Walks the tree a word at a time; a literal that matches the word wins over an argument.
	 *
	 * @throws IllegalArgumentException when the input names no command or stops at a node without one
	 */
	public int execute(String input, S source) {
		Map<String, Object> arguments = new HashMap<>();
		List<ArgumentBuilder<S, ?>> options = roots;
		ArgumentBuilder<S, ?> node = null;
		for (String word : input.trim().split("\\s+")) {
			node = options.stream()
					.filter(option -> option instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word))
					.findFirst()
					.orElse(options.stream().filter(option -> option instanceof RequiredArgumentBuilder).findFirst().orElse(null));
			if (node == null) {
				break;
			}
			if (node instanceof RequiredArgumentBuilder<?, ?> argument) {
				arguments.put(argument.getName(), argument.getType().parse(word));
			}
			options = node.getArguments();
		}
		if (node == null || node.getCommand() == null) {
			throw new IllegalArgumentException("Unknown or incomplete command: " + input);
		}
		return node.getCommand().run(new CommandContext<>(source, arguments));
	}
}
