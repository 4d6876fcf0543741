// Stand-in for Brigadier's com.mojang.brigadier.tree.RootCommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import java.util.Map;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null, s -> true); }

    public String getName() { return ""; }

    /**
     * Always true; Brigadier's root parse is void and reads nothing.
     */
    public boolean parse(StringReader reader, Map<String, Object> arguments) { return true; }
}
