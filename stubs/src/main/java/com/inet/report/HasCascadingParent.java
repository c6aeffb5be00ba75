/*
 * Stand-in for the report engine's interface of value providers that depend on a parent prompt.
 */
package com.inet.report;

/**
 * A value provider whose values depend on the value of a parent prompt.
 */
public interface HasCascadingParent
{
    /**
     * Returns the parent prompt.
     * @return the parent or null
     */
    PromptField getParent();
}
