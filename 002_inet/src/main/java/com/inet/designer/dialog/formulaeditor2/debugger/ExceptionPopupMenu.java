/*
 * Builds a popup that shows a thrown exception. It holds a title with an error icon, a read-only
 * scrollable text pane with the message and the exception's simple class name, and, for a
 * ReportException, a link label. The link opens an online error page in the desktop browser for
 * the exception's error code and the engine version. The text pane limits its own preferred size,
 * and the popup reports its preferred size as its minimum and 800 as its maximum width. The border
 * and background are copied from a new JToolTip, so the popup matches the tooltip look.
 */
package com.inet.designer.dialog.formulaeditor2.debugger;

import com.inet.designer.i18n.Messages;
import com.inet.designer.DesignerIcons;
import com.inet.plugin.website.WellKnownWebsites;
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
 * Popup menu displaying error messages and exception in an popup window.
 */
public class ExceptionPopupMenu extends JPopupMenu {

    /**
     * Online details link. The error number and the URL encoded version are appended.
     */
    private static final String ERROR_REPORT_URL = WellKnownWebsites.EXTERNAL_SERVICES_BASE_URL + "error/?app=Example+Designer&errnumber=";

    /**
     * Creates a new instance of ExceptionPopupMenu.
     * 
     * @param exception exception
     */
    public ExceptionPopupMenu( Throwable exception ) {

        this.setLayout( new BorderLayout( 3, 3 ) );

        // middle part (scrollable text area)
        messageTextPane = new JTextPane() {
            // Once set, this makes later calls return the size that was already fixed through
            // setPreferredSize, so the wrapping calculation runs only on the first call.
            private boolean sizing = false;

            /**
             * {@inheritDoc}
             */
            @Override
            public Dimension getPreferredSize() {
                if( sizing ) {
                    return super.getPreferredSize();
                }
                // The width limit includes the insets. For example, with 3 pixel left and right
                // insets the text may use 394 pixels.
                final int MAX_WIDTH = 400;
                sizing = true;

                Insets insets = getInsets();
                int horizontalInsets = insets.left + insets.right;
                int verticalInsets = insets.top + insets.bottom;
                int maxTextSize = MAX_WIDTH - horizontalInsets;

                // Only text wider than the limit is rewrapped. The root view is laid out at the
                // limited width with unbounded height to measure the wrapped height.
                if( super.getPreferredSize().width > maxTextSize ) {
                    View view = messageTextPane.getUI().getRootView( messageTextPane );
                    view.setSize( maxTextSize, Integer.MAX_VALUE );
                    int textHeight = (int)view.getPreferredSpan( View.Y_AXIS );
                    // The wrapped height is capped at 300 before the insets are added back.
                    textHeight = Math.min( textHeight, 300 ) + verticalInsets;
                    setPreferredSize( new Dimension( maxTextSize + horizontalInsets, textHeight ) );
                }

                Dimension pref = super.getPreferredSize();
                // The final height never exceeds 200; taller text is reached by scrolling in the
                // surrounding scroll pane.
                if( pref.height > 200 ) {
                    pref.height = 200;
                }
                setPreferredSize( pref );
                return pref;
            }

        };
        // Through string concatenation, a null message appears as the text "null" before the class
        // name.
        String msg = exception.getMessage() + " (" + exception.getClass().getSimpleName() + ")";
        messageTextPane.setText( msg );
        // Moves the caret to the start, so the scroll pane opens at the top of the message.
        messageTextPane.setCaretPosition( 0 );
        messageTextPane.setEditable( false );

        JScrollPane scrollPane = new JScrollPane( messageTextPane );

        // title
        String title = Messages.getMsg( "FormulaEditor.ExceptionOnExecution" );

        // add parts to popup panel
        this.add( new JLabel( title, DesignerIcons.getIcon( "messages/error_14.png" ), SwingConstants.LEADING ), BorderLayout.NORTH );
        this.add( scrollPane, BorderLayout.CENTER );
        if( exception instanceof ReportException ) {
            this.add( createDetailsLabel( (ReportException)exception ), BorderLayout.SOUTH );
        }

        // set the background and border of the popup to match tooltip default
        JToolTip tip = new JToolTip();
        this.setBorder( tip.getBorder() );
        this.setBackground( tip.getBackground() );

        // Sizes the popup to its parts, which calls the capped getPreferredSize of the text pane.
        this.pack();
    }

    private JTextPane messageTextPane;

    /**
     * Creates the error details label.
     * 
     * @param exception the exception to display in the details link.
     * @return the label
     */
    protected JLabel createDetailsLabel( ReportException exception ) {
        final int errorCode = exception.getErrorCode();

        // The anchor has an empty href; it only gives the error code link styling, and the click
        // is handled by the mouse listener below.
        JLabel result = new JLabel( "<html>" + Messages.getMsg( "FormulaEditor.OnlineDetails" ) + " #" + "<a href=\"\">"
                + errorCode + "</a>" );
        result.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
        result.setHorizontalAlignment( SwingConstants.RIGHT );
        final String version = Engine.getVersion();
        String url;
        try {
            // The version is URL-encoded as UTF-8. The fallback branch uses the single-argument
            // encoder, which uses the platform default encoding.
            url = ERROR_REPORT_URL + errorCode + "&version=" + URLEncoder.encode( version, "UTF-8" );
        } catch( UnsupportedEncodingException e ) {
            url = ERROR_REPORT_URL + errorCode + "&version=" + URLEncoder.encode( version );
        }
        // The tooltip shows the full target URL before the user clicks.
        result.setToolTipText( url );

        result.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseClicked( MouseEvent e ) {
                try {
                    // The URL is rebuilt on every click. Any failure, such as a malformed URL or
                    // browsing not being supported by Desktop, is swallowed, so the click simply
                    // does nothing.
                    final URL url = new URL( ERROR_REPORT_URL + errorCode + "&version="
                            + URLEncoder.encode( version, "UTF-8" ) );
                    Desktop.getDesktop().browse( url.toURI() );
                    // The event is consumed only after the browser was opened successfully.
                    e.consume();
                } catch( Exception e1 ) {
                    // ignored
                }
            }
        } );
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension getMinimumSize() {
        // Returning the preferred size keeps layouts from shrinking the popup below it.
        return getPreferredSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension getMaximumSize() {
        // Caps the width at 800 pixels while leaving the height unbounded.
        return new Dimension( 800, Integer.MAX_VALUE );
    }

}
