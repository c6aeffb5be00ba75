// Stand-in for the log handler of the maker's core library (com.inet.lib.core). The report wizard
// hands it out to its pages; nothing here calls a member of it, so it has none.
package com.inet.lib.core;

/**
 * Receives the log output of a component.
 */
public interface LogHandler
{
}
