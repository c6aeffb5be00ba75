/*
 * Gives callers the band an object belongs to.
 */
package com.inet.designer.editor;

public interface SectionProvider {

    public abstract Band getBand();

}
