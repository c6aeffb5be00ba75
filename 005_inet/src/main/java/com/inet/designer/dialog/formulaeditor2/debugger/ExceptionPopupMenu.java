/*
 * Popup that shows an exception thrown while a formula runs. It has a title with an error icon,
 * the message and exception class name in a read-only scrollable text pane, and, for a
 * ReportException, a clickable error number that opens an online help page in the desktop browser.
 * The text pane works out its own preferred size so that long messages wrap at a fixed width with
 * a capped height. The popup's minimum size follows that preferred size.
 */
package com.inet.designer.dialog.formulaeditor2.debugger;

import com.inet.designer.DesignerIcons;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.report.Engine;
import com.inet.report.ReportException;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.text.View;

/**
 * The PopupMenu with the exception message on exception throwing during formula execution
 */
public class ExceptionPopupMenu extends JPopupMenu {

    private JTextPane textPane;

    /**
     * Construct the menu
     * 
     * @param exceptionContext the exception context
     */
    public ExceptionPopupMenu( Throwable exceptionContext ) {
        setLayout( new BorderLayout( 3, 3 ) );

        textPane = new JTextPane() {
            // Set on the first call and never reset, so every later call returns
            // super.getPreferredSize(), which after the setPreferredSize below is the stored size.
            private boolean resizing = false;

            @Override
            public Dimension getPreferredSize() {
                if( resizing ) {
                    return super.getPreferredSize();
                }
                resizing = true;

                int PANEL_WIDTH = 400; // max. width

                Insets insets = getInsets();
                int fillinX = insets.left + insets.right;
                int fillinY = insets.top + insets.bottom;

                // With insets of 2 on each side, fillinX is 4 and availableWidth is 396.
                int availableWidth = PANEL_WIDTH - fillinX;

                // Only text wider than the limit is re-laid out: the root view gets the fixed
                // width and unbounded height so that its vertical span is the wrapped height.
                if( super.getPreferredSize().width > availableWidth ) {
                    View rootView = textPane.getUI().getRootView( textPane );
                    rootView.setSize( availableWidth, Integer.MAX_VALUE );
                    int preferredHeight = (int)rootView.getPreferredSpan( View.Y_AXIS );
                    // For example, a wrapped height of 450 becomes 300, plus fillinY.
                    preferredHeight = Math.min( preferredHeight, 300 ); // limit height of popup menu
                    preferredHeight += fillinY;
                    setPreferredSize( new Dimension( availableWidth + fillinX, preferredHeight ) );
                }
                // After setPreferredSize, super returns that stored size; its height is then
                // capped at 200 (so 304 becomes 200) and the scroll pane shows the rest.
                Dimension prefScrollSize = super.getPreferredSize();
                if( prefScrollSize.height > 200 ) {
                    prefScrollSize.height = 200;
                }
                setPreferredSize( prefScrollSize );
                return prefScrollSize;
            }
        };
        String errMsg = exceptionContext.getMessage();
        // A null message is shown as the text null followed by the class name in parentheses.
        errMsg = errMsg + " (" + exceptionContext.getClass().getSimpleName() + ")";
        textPane.setText( errMsg );
        // Puts the caret at the start so the scroll pane opens at the beginning of the message
        // rather than the end.
        textPane.setCaretPosition( 0 );
        textPane.setEditable( false );
        JScrollPane scrollTextPane = new JScrollPane( textPane );

        String title = LanguageMessages.getMessage( "FormulaEditor.ExceptionOnExecution" );
        add( new JLabel( title, DesignerIcons.loadIcon( "messages/error_14.png" ), SwingConstants.LEADING ),
                BorderLayout.NORTH );
        add( scrollTextPane, BorderLayout.CENTER );
        if( exceptionContext instanceof ReportException ) {
            add( createDetailsLink( (ReportException)exceptionContext ), BorderLayout.SOUTH );
        }
        // Borrows a tooltip's border and background so the popup looks like a tooltip.
        JToolTip tt = new JToolTip();
        setBorder( tt.getBorder() );

        setBackground( tt.getBackground() );
        pack();
    }

    /**
     * Creates a link to the online help in case there is an exception
     * 
     * @param ex
     * @return a link
     */
    protected JLabel createDetailsLink( ReportException ex ) {
        final int errorCode = ex.getErrorCode();
        // The empty href only styles the number as a link; clicks are handled by the mouse
        // listener below.
        String text = "<html>" + LanguageMessages.getMessage( "FormulaEditor.OnlineDetails" ) + " #<a href=\"\">" + errorCode
                + "</a>";
        JLabel errorLable = new JLabel( text );
        errorLable.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
        errorLable.setHorizontalAlignment( SwingConstants.RIGHT );
        String encVerion = Engine.getVersion();
        String tipURL = null;
        // The version is URL-encoded as UTF-8; the fallback uses the platform default encoding.
        try {
            tipURL = "https://www.vendor.example/external-services/error/?app=Report+Designer&errnumber=" + errorCode
                    + "&version=" + URLEncoder.encode( encVerion, "UTF-8" );
        } catch( UnsupportedEncodingException ex1 ) {
            tipURL = "https://www.vendor.example/external-services/error/?app=Report+Designer&errnumber=" + errorCode
                    + "&version=" + URLEncoder.encode( encVerion );
        }
        final String versionStr = encVerion;
        // The tooltip shows the full target address before the label is clicked.
        errorLable.setToolTipText( tipURL );
        errorLable.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseClicked( MouseEvent e ) {
                try {
                    // The address is built again on each click; any failure, such as a platform
                    // without desktop browse support, is ignored and the popup stays open.
                    URL url = new URL( "https://www.vendor.example/external-services/error/?app=Report+Designer&errnumber="
                            + errorCode + "&version=" + URLEncoder.encode( versionStr, "UTF-8" ) );
                    Desktop.getDesktop().browse( url.toURI() );
                    e.consume();
                } catch( Exception ex ) {
                    // ignore
                }
            }
        } );
        return errorLable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension getMinimumSize() {
        // Minimum equals preferred, so a layout cannot shrink the popup below its content.
        return getPreferredSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension getMaximumSize() {
        // Width is capped at 800 and height is left unbounded.
        return new Dimension( 800, Integer.MAX_VALUE );
    }
}
