package com.inet.lib.objects;

/**
 * Stand-in for the library's displayable file size.
 */
public class FileSizeObject
{
}
