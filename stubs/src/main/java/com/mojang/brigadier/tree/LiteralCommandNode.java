// Stand-in for Brigadier's com.mojang.brigadier.tree.LiteralCommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import java.util.Map;
import java.util.function.Predicate;
import org.jetbrains.annotations.Nullable;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, @Nullable Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getName() { return literal; }

    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        int start = reader.getCursor();
        // Literals with characters that unquoted strings disallow never match here; Brigadier
        // compares the raw text.
        String word = reader.readUnquotedString();
        if (word.equals(literal)) return true;
        reader.setCursor(start);
        return false;
    }
}
