// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.Constant.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Constant {
    float floatValue() default 0.0F;
}
