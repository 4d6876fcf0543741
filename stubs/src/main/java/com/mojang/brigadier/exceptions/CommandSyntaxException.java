// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final Object message;

    /** An error whose message is a chat component or text. */
    public CommandSyntaxException(Object message) {
        // A stack trace is never kept; Brigadier keeps one by default.
        super(String.valueOf(message), null, false, false);
        this.message = message;
    }

    /** getRawMessage */
    public Object getRawMessage() { return message; }
}
