/*
 * Stand-in for the report engine's a picture element whose image comes from a field.
 */
package com.inet.report;

/**
 * A picture element whose image comes from a field.
 */
public class DatabasePicture extends AbstractPictureElement
{
}
