/*
 * Stand-in for the report engine's an element showing a picture.
 */
package com.inet.report;

/**
 * An element showing a picture.
 */
public abstract class AbstractPictureElement extends Element implements PictureProperties
{
}
