/*
 * Stand-in for the GUI library's marker of code that must run on the event dispatch thread.
 */
package com.inet.gui.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a constructor or method that must be called on the event dispatch thread.
 */
@Documented
@Retention( RetentionPolicy.CLASS )
@Target( { ElementType.CONSTRUCTOR, ElementType.METHOD, ElementType.TYPE } )
public @interface EdtRequired
{
}
