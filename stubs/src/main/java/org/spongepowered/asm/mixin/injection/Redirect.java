// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.Redirect.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Redirect {
    String[] method();

    /**
     * Only method and at are declared here; Mixin's own Redirect also has elements such as
     * require.
     */
    At at();
}
