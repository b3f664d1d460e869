package com.mojang.brigadier.builder;

/** Stand-in for Brigadier's literal node: matches its own word. */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    /**
     * Brigadier's literal builder exposes its word through getLiteral(); in this stub a literal
     * reports a null name.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public Object parse(String word) {
        return literal.equals(word) ? Boolean.TRUE : null;
    }
}
