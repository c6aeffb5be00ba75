package com.inet.adhoc.server.visualdb;

/**
 * Thrown if a {@link VisualDbFactory} cannot create a {@link VisualDbService}.
 */
public class VisualDbException extends Exception
{
}
