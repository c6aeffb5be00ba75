/*
 * Stand-in for the Factur-X renderer's data model of one profile: the tree of invoice elements,
 * and the listeners that are told when elements become required or optional.
 */
package com.inet.report.renderer.factur.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The data model of a Factur-X profile.
 */
public class FacturProfileModel
{
    /**
     * Listener that is told when elements become required or optional.
     */
    public interface RequiredChangesListener
    {
        /**
         * Elements became required or optional.
         * @param nodes the elements whose required state changed
         */
        void requiredStateChanged( List<FacturModelNode> nodes );
    }

    private final FacturModelNode root;

    private final List<RequiredChangesListener> listeners = new ArrayList<>();

    /**
     * Creates the model.
     * @param root the root element with its children
     */
    public FacturProfileModel( FacturModelNode root )
    {
        this.root = root;
        root.setModel( this );
    }

    /**
     * Returns the root element.
     * @return the root
     */
    public FacturModelNode getRoot()
    {
        return root;
    }

    /**
     * Adds a listener.
     * @param listener the listener
     */
    public void addRequiredChangesListener( RequiredChangesListener listener )
    {
        listeners.add( listener );
    }

    /**
     * Tells the listeners of elements whose required state changed.
     * @param nodes the elements
     */
    void fireRequiredStateChanged( List<FacturModelNode> nodes )
    {
        for( RequiredChangesListener listener : new ArrayList<>( listeners ) )
        {
            listener.requiredStateChanged( nodes );
        }
    }
}
