// Stand-in for Architectury API's dev.architectury.event.CompoundEventResult.
package dev.architectury.event;

public final class CompoundEventResult<T> {
    private static final CompoundEventResult<?> PASS = new CompoundEventResult<>(EventResult.pass(), null);

    private final EventResult result;
    private final T object;

    private CompoundEventResult(EventResult result, T object) {
        this.result = result;
        this.object = object;
    }

    @SuppressWarnings("unchecked")
    public static <T> CompoundEventResult<T> pass() { return (CompoundEventResult<T>) PASS; }

    public static <T> CompoundEventResult<T> interruptTrue(T object) { return new CompoundEventResult<>(EventResult.interruptTrue(), object); }

    public static <T> CompoundEventResult<T> interruptFalse(T object) { return new CompoundEventResult<>(EventResult.interruptFalse(), object); }

    public static <T> CompoundEventResult<T> interruptDefault(T object) { return new CompoundEventResult<>(EventResult.interruptDefault(), object); }

    public boolean interruptsFurtherEvaluation() { return result.interruptsFurtherEvaluation(); }

    public EventResult result() { return result; }

    public T object() { return object; }

    public boolean isTrue() { return result.isTrue(); }

    public boolean isFalse() { return result.isFalse(); }
}
