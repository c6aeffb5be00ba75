/*
 * Stand-in for the report engine's interface of the properties of a picture.
 */
package com.inet.report;

/**
 * The properties of a picture: cropping and scaling.
 */
public interface PictureProperties
{
}
