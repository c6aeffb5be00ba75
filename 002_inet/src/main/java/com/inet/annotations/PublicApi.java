package com.inet.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type or member as public API: stable for use by external plugins.
 */
@Retention( RetentionPolicy.CLASS )
@Documented
public @interface PublicApi {
}
