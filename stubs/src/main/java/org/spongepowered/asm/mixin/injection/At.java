// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.At.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface At {
    String value();

    String target() default "";
}
