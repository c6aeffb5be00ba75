/*
 * Stand-in for the report engine's a picture element with an embedded image.
 */
package com.inet.report;

/**
 * A picture element with an embedded image.
 */
public class Picture extends AbstractPictureElement
{
}
