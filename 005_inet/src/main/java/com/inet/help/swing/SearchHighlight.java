package com.inet.help.swing;

import com.inet.html.parser.converter.ClassValue;
import com.inet.shared.search.HtmlHighlightingTags;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLDocument.Iterator;

/**
 * Highlighting of search results
 */
public class SearchHighlight implements HighlightLocator, HtmlHighlightingTags
{
  private String colorCode;

  private String className;

  /**
   * @param colorCode HTML color value used as background color, not null
   * @param className not null
   * @throws IllegalArgumentException if any parameter is null or empty after trimming
   */
  public SearchHighlight( String colorCode, String className )
  {
    if( colorCode == null )
    {
      throw new IllegalArgumentException( "given color code must not be null" );
    }
    if( colorCode.trim().isEmpty() )
    {
      throw new IllegalArgumentException( "given color code must not be empty after trim" );
    }
    if( className == null )
    {
      throw new IllegalArgumentException( "given class name must not be null" );
    }
    if( className.trim().isEmpty() )
    {
      throw new IllegalArgumentException( "given class name must not be empty after trim" );
    }
    this.colorCode = colorCode;
    this.className = className;
  }

  /**
   * @return opening tag, returns the tags need for a background: &lt;span class="$className" style="background-color:$colorHtmlCode"&gt;
   */
  public String getOpeningTag()
  {
    return "<span class=\"" + this.className + "\" style=\"background-color:" + this.colorCode + "\">";
  }

  /**
   * @return closing tag, returns the tags: &lt;/span&gt;
   */
  public String getClosingTag()
  {
    return "</span>";
  }

  /**
   * @return given class name
   */
  public String getClassName()
  {
    return this.className;
  }

  /**
   * @return HTML.Tag for filtering HTML document: HTML.Tag.SPAN
   */
  public HTML.Tag getHtmlTag()
  {
    return HTML.Tag.SPAN;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Rectangle locate( HTMLDocument document, JTextPane pane, JComponent component )
  {
    Iterator listIterator = document.getIterator( getHtmlTag() );
    try
    {
      while( listIterator.isValid() )
      {
        // Assumes the parser stores the class attribute as a ClassValue; any other type fails the
        // cast.
        ClassValue classValue = (ClassValue)listIterator.getAttributes().getAttribute( HTML.Attribute.CLASS );
        // The class name is lowercased before the lookup, so the stored class names are expected
        // in lower case.
        if( classValue != null && classValue.getClassNames().contains( getClassName().toLowerCase() ) )
        {
          // The rectangle is taken at the end offset of the first matching span; later matches are
          // not examined.
          Rectangle coords = pane.modelToView( listIterator.getEndOffset() );
          // Centers the match vertically in the given component, for example a height of 600 and a
          // line height of 20 adds 290.
          int deltaHeight = ( component.getHeight() - coords.height ) / 2;
          coords.y += deltaHeight;
          return coords;
        }
        listIterator.next();
      }
    }
    catch( BadLocationException e )
    {
      // An offset the view cannot map is treated the same as no match.
      return null;
    }
    return null;
  }
}
