/*
 * Stand-in for the report engine's the report engine: keeps the report structure; renders nothing.
 */
package com.inet.report;

/**
 * The report engine: keeps the report structure; renders nothing.
 */
public class Engine
{
}
