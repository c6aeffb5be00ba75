package com.inet.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type or member as internal API: usable by the platform's plugins, but it may change without notice.
 */
@Retention( RetentionPolicy.CLASS )
@Documented
public @interface InternalApi {
}
