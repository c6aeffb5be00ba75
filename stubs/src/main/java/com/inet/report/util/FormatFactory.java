/*
 * Stand-in for the report engine's format factory: names the getters of report elements that are
 * not format properties and so are not copied from one element to another.
 */
package com.inet.report.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The format properties of report elements.
 */
public class FormatFactory
{
    /**
     * The getters of an element that are not copied as format: its place, size, identity, structure and the text of a
     * text part.
     */
    public static final Set<String> EXCLUDED_GETTER = Collections.unmodifiableSet( new HashSet<>( Arrays.asList(
        "getClass", "getX", "getY", "getWidth", "getHeight", "getParent", "getEngine", "getType", "getName", "getField",
        "getIndex", "getSection", "getArea", "getGroup", "getText", "getX2", "getY2", "getEndSection" ) ) );
}
