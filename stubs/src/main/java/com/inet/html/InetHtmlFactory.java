/*
 * Stand-in for the HTML library's view factory: creates the library's views for the elements of a document.
 */
package com.inet.html;

import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import com.inet.html.views.BlockView;
import com.inet.html.views.ContentPainter;
import com.inet.html.views.ContentView;
import com.inet.html.views.HtmlRootView;

/**
 * Creates the views: an {@link HtmlRootView} for the root, a {@link BlockView} for an element of text runs, a
 * vertical box for other branches and a {@link ContentView} for text runs.
 */
public class InetHtmlFactory implements ViewFactory
{
    private final PainterFactory painterFactory;

    private final InetHtmlFontFactory fontFactory;

    /**
     * Creates the factory.
     * @param painterFactory creates the background painters
     * @param fontFactory supplies the fonts
     */
    public InetHtmlFactory( PainterFactory painterFactory, InetHtmlFontFactory fontFactory )
    {
        this.painterFactory = painterFactory;
        this.fontFactory = fontFactory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View create( Element elem )
    {
        if( elem.getParentElement() == null )
        {
            return new HtmlRootView( elem, painterFactory.createInstance(), fontFactory );
        }
        if( elem.isLeaf() )
        {
            ContentPainter painter = new ContentPainter( painterFactory.createInstance() );
            ContentView view = new ContentView( elem, fontFactory, painter );
            painter.setView( view );
            return view;
        }
        for( int i = 0; i < elem.getElementCount(); i++ )
        {
            if( !elem.getElement( i ).isLeaf() )
            {
                return new BoxView( elem, View.Y_AXIS );
            }
        }
        return new BlockView( elem );
    }
}
