// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public CallbackInfoReturnable(String name, boolean cancellable) { super(name, cancellable); }

    public CallbackInfoReturnable(String name, boolean cancellable, R returnValue) {
        super(name, cancellable);
        this.returnValue = returnValue;
    }

    /**
     * Only boolean, int and float values are covered; Mixin also has byte, char, short, long and
     * double constructors and getters.
     */
    @SuppressWarnings("unchecked")
    public CallbackInfoReturnable(String name, boolean cancellable, boolean returnValue) { this(name, cancellable, (R) Boolean.valueOf(returnValue)); }

    @SuppressWarnings("unchecked")
    public CallbackInfoReturnable(String name, boolean cancellable, int returnValue) { this(name, cancellable, (R) Integer.valueOf(returnValue)); }

    @SuppressWarnings("unchecked")
    public CallbackInfoReturnable(String name, boolean cancellable, float returnValue) { this(name, cancellable, (R) Float.valueOf(returnValue)); }

    public R getReturnValue() { return returnValue; }

    /** The return value unboxed for a boolean method; false when none is set. */
    public boolean getReturnValueZ() { return returnValue != null && (Boolean) returnValue; }

    /** The return value unboxed for an int method; 0 when none is set. */
    public int getReturnValueI() { return returnValue == null ? 0 : (Integer) returnValue; }

    /** The return value unboxed for a float method; 0 when none is set. */
    public float getReturnValueF() { return returnValue == null ? 0.0F : (Float) returnValue; }

    /** setReturnValue: the new value is returned, so the call is cancelled */
    public void setReturnValue(R returnValue) {
        super.cancel();
        this.returnValue = returnValue;
    }
}
