/*
 * Serializable holder of a single String, fixed at construction and read back through getValue.
 */
package com.inet.designer.remote;

import java.io.Serializable;

public class StringHolder implements Serializable
{
    private final String value;
    
    public StringHolder(String value)
    {
        this.value = value;
    }
    
    public String getValue()
    {
        return value;
    }
}
