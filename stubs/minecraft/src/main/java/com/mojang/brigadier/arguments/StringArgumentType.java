package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/** Stand-in for Brigadier's string argument: a single unquoted word. */
public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    /**
     * This takes the whole word at once, while Brigadier's parse reads the word from a
     * StringReader.
     */
    @Override
    public String parse(String word) {
        return word.matches("[0-9A-Za-z_\\-.+]+") ? word : null;
    }
}
