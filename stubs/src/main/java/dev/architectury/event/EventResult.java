// Stand-in for Architectury API's dev.architectury.event.EventResult.
package dev.architectury.event;

import org.jetbrains.annotations.Nullable;

/**
 * Architectury's EventResult also has interruptDefault, an interrupting result with no value, and
 * value(); this stub has neither.
 */
public final class EventResult {
    private static final EventResult TRUE = new EventResult(true, true);
    private static final EventResult PASS = new EventResult(false, null);
    private static final EventResult FALSE = new EventResult(true, false);

    private final boolean interruptsFurtherEvaluation;
    @Nullable
    private final Boolean value;

    private EventResult(boolean interrupts, @Nullable Boolean value) {
        this.interruptsFurtherEvaluation = interrupts;
        this.value = value;
    }

    public static EventResult pass() { return PASS; }

    public static EventResult interruptTrue() { return TRUE; }

    public static EventResult interruptFalse() { return FALSE; }

    public boolean interruptsFurtherEvaluation() { return interruptsFurtherEvaluation; }

    public boolean isTrue() { return Boolean.TRUE.equals(value); }

    public boolean isFalse() { return Boolean.FALSE.equals(value); }
}
