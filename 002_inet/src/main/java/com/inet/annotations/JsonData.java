package com.inet.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class whose instances are written to and read from JSON.
 */
@Retention( RetentionPolicy.CLASS )
@Documented
public @interface JsonData {
}
