/*
 * Stand-in for the report engine's how the text of an element is interpreted.
 */
package com.inet.report;

/**
 * How the text of an element is interpreted.
 */
public interface TextInterpretationProperties
{
}
