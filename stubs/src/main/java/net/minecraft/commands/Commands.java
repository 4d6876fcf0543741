// Stand-in for Minecraft's net.minecraft.commands.Commands.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }

    /**
     * performPrefixedCommand: runs the line; a refusal goes back to the source in red, as does
     * "command.failed" when the command throws (the game shows the exception's message on hover).
     */
    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            Object message = e.getRawMessage();
            source.m_81352_((message instanceof Component c ? c.m_6881_() : Component.m_237113_(String.valueOf(message))).m_130940_(ChatFormatting.RED));
            return 0;
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237115_("command.failed").m_130940_(ChatFormatting.RED));
            return 0;
        }
    }

    /** Stand-in for Minecraft's Commands.CommandSelection. */
    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }
}
