// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {}

    /** player: one online player, by name */
    public static EntityArgument m_91466_() { return new EntityArgument(); }

    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        ServerPlayer player = context.getSource().m_81377_().m_6846_().m_11255_(playerName);
        if (player == null) throw new CommandSyntaxException(Component.m_237115_("argument.entity.notfound.player"));
        return player;
    }

    public String parse(StringReader reader) { return reader.readUnquotedString(); }
}
