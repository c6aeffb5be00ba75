/*
 * Stand-in for the report engine's a signature form field of a PDF form.
 */
package com.inet.report;

/**
 * A signature form field of a PDF form.
 */
public class SignatureForm extends Element implements SignatureProperties
{
}
