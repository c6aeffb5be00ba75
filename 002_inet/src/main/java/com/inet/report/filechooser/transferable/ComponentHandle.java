package com.inet.report.filechooser.transferable;

import java.awt.Component;
import java.io.Serializable;

/**
 * Class that hold a handle to a component. This is used to identify source and targets of a cut, copy and paste
 */
public class ComponentHandle implements Serializable
{
    /**
     * Only the hash is kept, so the handle holds no component and stays serializable. Two
     * components with equal hash codes cannot be told apart.
     */
    private int componentHash;

    /**
     * Creates a new instance of ComponentHandle for a specified component.
     * 
     * @param comp the component to be referenced
     */
    public ComponentHandle( Component comp )
    {
        // A null component throws NullPointerException here.
        componentHash = comp.hashCode();
    }

    /**
     * Retrive the hash code of the component.
     * 
     * @return the hash code
     */
    public int getComponentHash()
    {
        return componentHash;
    }

}
