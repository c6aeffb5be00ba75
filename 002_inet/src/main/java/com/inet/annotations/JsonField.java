package com.inet.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation can be used to specify the name of a class field
 * when de/-serializing to JSON.
 */
@Target( ElementType.FIELD )
@Retention( RetentionPolicy.RUNTIME )
@Documented
@Inherited
@InternalApi
public @interface JsonField {

    /**
     * Name used for the annotated field in JSON instead of the field's own name.
     */
    String name();
}
