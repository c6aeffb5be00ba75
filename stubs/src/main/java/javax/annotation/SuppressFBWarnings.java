// Stand-in for the maker's own annotation that silences a static analysis warning; it has no effect on the code.
package javax.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Tells the static analysis to not report the given warnings on the annotated element.
 */
@Retention( RetentionPolicy.CLASS )
public @interface SuppressFBWarnings {

    /**
     * The names of the warnings to suppress.
     */
    String[] value() default {};

    /**
     * Why the warnings do not apply.
     */
    String justification() default "";
}
