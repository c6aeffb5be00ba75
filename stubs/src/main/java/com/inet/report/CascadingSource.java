/*
 * Stand-in for the report engine's interface of value providers on which cascading prompts can depend.
 */
package com.inet.report;

/**
 * A provider of values on which the values of another prompt can depend.
 */
public interface CascadingSource
{
}
