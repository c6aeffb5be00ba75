/*
 * Stand-in for the report engine's a form field element of a PDF form.
 */
package com.inet.report;

/**
 * A form field element of a PDF form.
 */
public class FormFieldElement extends AbstractFontElement implements ValueProperties
{
}
