/*
 * Stand-in for the report engine's the properties of a signature form field.
 */
package com.inet.report;

/**
 * The properties of a signature form field.
 */
public interface SignatureProperties
{
}
