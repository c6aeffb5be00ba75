package com.inet.lib.list;

/**
 * Stand-in for the library's list of strings.
 */
public class StringList extends java.util.ArrayList<String>
{
}
