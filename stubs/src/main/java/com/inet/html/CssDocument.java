/*
 * Stand-in for the HTML library's document with CSS styles: the interface that the library's views need from a
 * document.
 */
package com.inet.html;

import javax.swing.text.AbstractDocument.BranchElement;
import javax.swing.text.Document;
import javax.swing.text.Element;

import com.inet.html.css.StyleResolver;

/**
 * A document whose elements carry CSS values.
 */
public interface CssDocument extends Document
{
    /**
     * Returns the resolver of the styles of the elements.
     * @return the resolver
     */
    public StyleResolver getStyleResolver();

    /**
     * Returns the number of sites (embedded frames) of the document.
     * @return the count
     */
    public int getSiteCount();

    /**
     * Returns the revision of the styles; it changes when the styles change.
     * @return the revision
     */
    public int getRevision();

    /**
     * Returns whether styles are read for virtual tags (text content).
     * @return true if read
     */
    public boolean readStylesOfVirtualTags();

    /**
     * Creates an element without tag below a parent.
     * @param parent the parent
     * @return the element
     */
    public BranchElement createAnnonymousElement( Element parent );
}
