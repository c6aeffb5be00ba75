package com.inet.lib.objects;

/**
 * Stand-in for the library's displayable date.
 */
public class DateObject
{
}
