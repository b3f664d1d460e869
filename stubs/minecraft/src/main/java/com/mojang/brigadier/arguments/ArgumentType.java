package com.mojang.brigadier.arguments;

/** Stand-in for Brigadier's argument type: parses one word, or returns null when it does not fit. */
public interface ArgumentType<T> {
    T parse(String word);
}
