// Stand-in for Architectury API's dev.architectury.event.CompoundEventResult.
package dev.architectury.event;

public final class CompoundEventResult<T> {
    private static final CompoundEventResult<?> PASS = new CompoundEventResult<>(EventResult.pass());

    private final EventResult result;

    private CompoundEventResult(EventResult result) { this.result = result; }

    @SuppressWarnings("unchecked")
    public static <T> CompoundEventResult<T> pass() { return (CompoundEventResult<T>) PASS; }

    /** interruptTrue: the object is not kept (Forge's RightClickItem, which Architectury answers, takes only the result) */
    public static <T> CompoundEventResult<T> interruptTrue(T object) { return new CompoundEventResult<>(EventResult.interruptTrue()); }

    public boolean interruptsFurtherEvaluation() { return result.interruptsFurtherEvaluation(); }

    public boolean isTrue() { return result.isTrue(); }

    public boolean isFalse() { return result.isFalse(); }
}
