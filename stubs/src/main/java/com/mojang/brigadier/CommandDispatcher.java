// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * execute: walks the tree word by word (a node the source may not use does not match), then
     * runs the command of the node where the input ends.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            CommandNode<S> next = null;
            // Unlike Brigadier, which tries every matching child and keeps the best parse, this
            // takes the first match in registration order and never backtracks.
            for (CommandNode<S> child : node.getChildren()) {
                int start = reader.getCursor();
                if (child.canUse(source) && child.parse(reader, arguments) && (!reader.canRead() || reader.peek() == ' ')) {
                    next = child;
                    break;
                }
                reader.setCursor(start);
            }
            if (next == null) throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command");
            node = next;
            reader.skipWhitespace();
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
