package com.inet.designer;

import javax.swing.text.SimpleAttributeSet;

/**
 * An transform for the Attributes
 *
 */
public interface AttributeTransformer
{

    /**
     * Transform the actual attributes to a new attributes.
     * 
     * @param source attributes
     * @return the new attributes
     */
    public SimpleAttributeSet transformAttributes( SimpleAttributeSet source );

    /**
     * Apply changed attributes
     * @param newSet the changed attributes
     */
    public void applyAttributes( SimpleAttributeSet newSet );

}
