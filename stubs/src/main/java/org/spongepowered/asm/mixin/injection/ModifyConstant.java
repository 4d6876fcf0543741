// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.ModifyConstant.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ModifyConstant {
    String[] method();

    Constant[] constant();
}
