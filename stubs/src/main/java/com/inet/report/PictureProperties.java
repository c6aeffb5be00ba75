/*
 * Stand-in for the report engine's the properties of a picture.
 */
package com.inet.report;

/**
 * The properties of a picture.
 */
public interface PictureProperties
{
}
