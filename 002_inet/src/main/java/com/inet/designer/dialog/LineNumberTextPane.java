/*
 * Extends JTextPane with a line number gutter, a go-to-line dialog and a zig-zag underline marker
 * for a line range. A custom editor kit installs EditorViewFactory, whose section view paints the
 * gutter background and whose NumberedParagraphView widens its left inset by lineNumberWidth and
 * draws each row's number and the marker. Rows are numbered across paragraphs by summing the row
 * views of earlier paragraphs, the same counting getLineCount and getLineView use for the dialog.
 * The fields lineNumbersVisible, lineNumberWidth and highlight are read at paint time. The toggle
 * and go-to actions are bound to keystrokes and a popup menu, and they act only while the pane is
 * editable.
 */
package com.inet.designer.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.JTextComponent;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * JTextPane with option to show line numbers.<br>
 * Use {@link #setLineNumbersVisible(boolean)} to toggle between showing and
 * hiding line numbers.<br>
 * <b>Note:</b> The line number column is sized to fit numbers of up to five digits.
 */
public class LineNumberTextPane extends JTextPane {

    /**
     * Gutter width in pixels; setFont sets it to the width of "99999" in the new font, but never
     * below 35.
     */
    private int lineNumberWidth = 35;

    /**
     * Fill colour of the gutter strip painted by the section view.
     */
    private Color lineNumberBackground = new Color( 225, 225, 225 );

    private boolean lineNumbersVisible = true;

    /**
     * Marker range read by drawHighlight; its lines and columns are zero-based, while painted row
     * numbers start at one.
     */
    private LineHighlight highlight = new LineHighlight();

    /**
     * A simple class for highlighting a word in the text (single occurrence).
     * In address notation, X is the zero-based column-position of the character
     * and Y the zero-based line number. So 4Y0X to 11Y0X is the word "simple"
     * in the first line.
     */
    private static class LineHighlight {
        private Color highlightColor = Color.RED;

        /**
         * Zero-based row of the first marked character; drawHighlight compares startLine + 1 with
         * one-based row numbers.
         */
        private int startLine;

        /**
         * Character offset added to the paragraph's start offset on the first marked row, so it
         * counts from the paragraph start rather than from the visual row.
         */
        private int startColumn;

        private int endLine;

        private int endColumn;

        /**
         * paintChild calls drawHighlight only while this is true.
         */
        private boolean active;

        Color getHighlightColor() {
            return highlightColor;
        }

        boolean isActive() {
            return active;
        }
    }

    /**
     * Constuct a new LineNumberTextPane
     */
    public LineNumberTextPane() {
        super();
        init();
    }

    /**
     * Initialize this LineNumberTextPane
     */
    private void init() {
        // The popup menu starts empty and receives the two actions below; the mouse listener shows
        // it only while the pane is editable.
        setComponentPopupMenu( new JPopupMenu() );
        // Menu shortcut + Shift + L toggles the gutter; menu shortcut + L without Shift opens the
        // go-to dialog.
        KeyStroke lineNumbersKey =
            KeyStroke.getKeyStroke( KeyEvent.VK_L, com.inet.designer.actions.DesignerAction.getMenuShortcutMask() | InputEvent.SHIFT_DOWN_MASK );
        AbstractAction lineNumbersAction =
            new AbstractAction( com.inet.designer.i18n.Messages.getMessage( "LineNumTextPane.lineNumbersOnOff" ) ) {

                public void actionPerformed( ActionEvent evt ) {
                    setLineNumbersVisible( !getLineNumbersVisible() );
                }
            };
        // The same key name in the input map and the action map links the keystroke to the action
        // while the pane has focus.
        getInputMap().put( lineNumbersKey, "lines" );
        getActionMap().put( "lines", lineNumbersAction );
        KeyStroke gotoKey = KeyStroke.getKeyStroke( KeyEvent.VK_L, com.inet.designer.actions.DesignerAction.getMenuShortcutMask() );
        AbstractAction gotoAction = new AbstractAction( com.inet.designer.i18n.Messages.getMessage( "LineNumTextPane.goToLine" ) ) {

            public void actionPerformed( ActionEvent evt ) {
                showGoToLineDialog();
            }
        };
        getInputMap().put( gotoKey, "goto" );
        getActionMap().put( "goto", gotoAction );
        // add returns the created menu item, and its accelerator is set to the same keystroke that
        // is bound above, so the menu shows the matching shortcut.
        getComponentPopupMenu().add( lineNumbersAction ).setAccelerator( lineNumbersKey );
        getComponentPopupMenu().add( gotoAction ).setAccelerator( gotoKey );
        // Popup triggers are checked on both press and release because platforms differ in which
        // mouse event carries the trigger.
        addMouseListener( new MouseAdapter() {
            @Override
            public void mouseReleased( MouseEvent evt ) {
                if( isEditable() && evt.isPopupTrigger() ) {
                    getComponentPopupMenu().show( evt.getComponent(), evt.getX(), evt.getY() );
                }
            }

            @Override
            public void mousePressed( MouseEvent evt ) {
                if( isEditable() ) {
                    // Focus is requested on press so the key bindings for the two actions work
                    // after a click.
                    requestFocusInWindow();
                    if( evt.isPopupTrigger() ) {
                        getComponentPopupMenu().show( evt.getComponent(), evt.getX(), evt.getY() );
                    }
                }
            }
        } );
    }

    /**
     * The setSize of a JTextPane should consider the size of the
     * viewport/scrollpane in which it enclosed (if any)
     *
     * @param d new size
     */
    @Override
    public void setSize( Dimension d ) {
        // Widening to the parent's width keeps the pane, and so the gutter strip, filling a wider
        // viewport, because getScrollableTracksViewportWidth does not tie the width to the
        // viewport.
        if( getParent() != null ) {
            d.width = Math.max( d.width, getParent().getWidth() );
        }
        super.setSize( d );
    }

    /**
     * @return always <tt>false</tt>
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        // With false, the viewport does not force the pane's width; setSize and getPreferredSize
        // instead widen it to at least the parent width.
        return false;
    }

    /**
     * The preferredSize of a JTextPane should consider the size of the
     * viewport/scrollpane in which it enclosed (if any)
     *
     * @return new prferred size
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Same widening as in setSize, so an enclosing scroll pane lays the pane out at least as
        // wide as the viewport.
        if( getParent() != null ) {
            d.width = Math.max( d.width, getParent().getWidth() );
        }
        return d;
    }

    /**
     * Scrolls fully to the left when the requested rectangle starts at or left of
     * the text, so that the line numbers stay visible.
     *
     * @param aRect rect to set
     */
    @Override
    public void scrollRectToVisible( Rectangle aRect ) {
        if( getLineNumbersVisible() ) {
            try {
                // modelToView(0) gives the x of the first text position, which lies right of the
                // gutter when numbers are shown; a request at or left of it is moved to x 0 so the
                // gutter scrolls back into view, and if the offset cannot be mapped the rectangle
                // is left as it is.
                Rectangle r = modelToView( 0 );
                if( aRect.x <= r.x ) {
                    aRect.x = 0;
                }
            } catch( BadLocationException ble ) {
            }
        }
        super.scrollRectToVisible( aRect );
    }

    @Override
    protected EditorKit createDefaultEditorKit() {
        // Only getViewFactory is overridden, which puts the gutter-painting section view and
        // numbered paragraph views into the pane while the rest of StyledEditorKit stays as it is.
        return new StyledEditorKit() {
            /**
             * @see javax.swing.text.StyledEditorKit#getViewFactory()
             */
            @Override
            public ViewFactory getViewFactory() {
                return new EditorViewFactory();
            }
        };
    }

    @Override
    public void setFont( Font f ) {
        if( f != null ) {
            // For example, if "99999" measures 42 pixels in the new font, the gutter becomes 42
            // wide, while a font measuring 30 keeps it at 35; a null font leaves the width
            // unchanged.
            lineNumberWidth = Math.max( 35, getFontMetrics( f ).stringWidth( "99999" ) );
        }
        super.setFont( f );
    }

    /**
     * Get the line number enabled status.
     *
     * @return true if the line numbers should be displayed
     */
    public boolean getLineNumbersVisible() {
        return lineNumbersVisible;
    }

    /**
     * Turn on/off line numbers.
     *
     * @param visible defines if line numbers will be visible immediately
     */
    public void setLineNumbersVisible( boolean visible ) {
        // On a read-only pane the call is ignored; on an editable one, repaint runs only if the
        // value actually changed.
        if( !isEditable() ) {
            return;
        }

        boolean old = lineNumbersVisible;
        lineNumbersVisible = visible;
        if( lineNumbersVisible != old ) {
            repaint();
        }
    }

    /**
     * Get the line count in this text pane.
     *
     * @return the number of lines
     */
    private int getLineCount() {
        int count = 0;
        // Walks the children of the root's first view and adds each one's child count, which for a
        // paragraph view is its number of visual rows after wrapping; for example, paragraphs of
        // 2, 1 and 3 rows give 6.
        View v = getUI().getRootView( this ).getView( 0 );

        for( int i = 0, n = v.getViewCount(); i < n; i++ ) {
            View v2 = v.getView( i );
            count += v2.getViewCount();
        }

        return count;
    }

    /**
     * Maps a one-based row number to its row view by the same counting; with paragraphs of 2, 1
     * and 3 rows, row 4 reaches the third paragraph (3 + 3 >= 4) and returns its child 4 - 3 - 1 =
     * 0, and a number above the total returns null.
     */
    private View getLineView( int lineNumber ) {
        int count = 0;
        View v = getUI().getRootView( this ).getView( 0 );

        for( int i = 0, n = v.getViewCount(); i < n; i++ ) {
            View v2 = v.getView( i );
            int c2 = v2.getViewCount();
            if( count + c2 >= lineNumber ) {
                return v2.getView( lineNumber - count - 1 );
            }
            count += c2;
        }

        return null;
    }

    private void showGoToLineDialog() {
        if( !isEditable() ) {
            return;
        }
        // The row count is taken once before the dialog opens and is used for both the prompt
        // range and input validation.
        final int lineCount = getLineCount();
        final Window windowAncestor = SwingUtilities.getWindowAncestor( LineNumberTextPane.this );
        final String title = com.inet.designer.i18n.Messages.getMessage( "LineNumTextPane.goToLine" );
        final String msg =
            com.inet.designer.i18n.Messages.getMessage( "LineNumTextPane.enterLineNumber" ) + " [1.." + lineCount + "]";
        JOptionPane optionPane = new JOptionPane( msg, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION );
        optionPane.setWantsInput( true );
        // createDialog is used so that the option pane's OK button and input field can be found
        // and wired before the dialog is shown.
        JDialog dialog = optionPane.createDialog( windowAncestor, title );

        Object[] comp = new Object[2];
        // comp[0] receives the OK button and comp[1] the input field; if either is not found, OK
        // is never disabled, but the input is still checked after the dialog closes.
        findOptionComponents( optionPane, comp );
        if( comp[0] != null && comp[1] != null ) {
            final JButton okButton = (JButton)comp[0];
            final JTextComponent lineField = (JTextComponent)comp[1];
            // OK starts disabled while the field is empty; each insert or removal enables it only
            // for an integer in 1..lineCount, so with 120 rows "0", "121" and "12a" keep it
            // disabled and "120" enables it.
            okButton.setEnabled( false );
            lineField.getDocument().addDocumentListener( new DocumentListener() {
                private boolean isValidLineNumber() {
                    try {
                        int line = Integer.parseInt( lineField.getText() );
                        if( line < 1 || line > lineCount ) {
                            return false;
                        } else {
                            return true;
                        }
                    } catch( Exception e ) {
                        return false;
                    }
                }

                @Override
                public void removeUpdate( DocumentEvent e ) {
                    okButton.setEnabled( isValidLineNumber() );
                }

                @Override
                public void insertUpdate( DocumentEvent e ) {
                    okButton.setEnabled( isValidLineNumber() );
                }

                @Override
                public void changedUpdate( DocumentEvent e ) {
                }
            } );
        }

        // The dialog created by createDialog is modal, so this blocks until it closes; the input
        // value is still UNINITIALIZED_VALUE when no input was committed.
        dialog.setVisible( true );
        String goTo = (String)optionPane.getInputValue();
        if( goTo != JOptionPane.UNINITIALIZED_VALUE ) {
            try {
                // The text is parsed and range-checked again here; non-numeric or out-of-range
                // input leaves the caret where it was.
                int lineNumber = Integer.parseInt( goTo );
                if( lineNumber >= 1 && lineNumber <= lineCount ) {
                    View view = getLineView( lineNumber );
                    int index = view == null ? 0 : view.getStartOffset();
                    // getRowStart snaps the offset to the start of the visual row that contains
                    // it, so the caret lands on the row's first character.
                    index = Utilities.getRowStart( LineNumberTextPane.this, index );
                    setCaretPosition( index );
                    repaint();
                }
            } catch( Exception e ) {
                // ignore exceptions, just don't alter the caret position
            }
        }
    }

    /**
     * Depth-first search of the option pane's components: a JButton whose text equals the
     * look-and-feel's OK label goes to comps[0], a text component goes to comps[1], and any other
     * container is searched recursively; later matches overwrite earlier ones.
     */
    private void findOptionComponents( Container container, Object[] comps ) {
        for( int i = 0; i < container.getComponentCount(); i++ ) {
            Component comp = container.getComponent( i );
            if( comp instanceof JButton
                && ((JButton)comp).getText().equals( UIManager.get( "OptionPane.okButtonText" ) ) ) {
                comps[0] = comp;
            } else if( comp instanceof JTextComponent ) {
                comps[1] = comp;
            } else if( comp instanceof Container ) {
                findOptionComponents( (Container)comp, comps );
            }
        }
    }

    /**
     * The ViewFactory that creates all views necessary for this LineNumberTextPane.
     *
     */
    class EditorViewFactory implements ViewFactory {

        /**
         * @see javax.swing.text.ViewFactory#create(javax.swing.text.Element)
         */
        public View create( Element elem ) {
            // Content maps to LabelView, paragraphs to NumberedParagraphView, the section to a
            // vertical box that paints the gutter, and components and icons to their standard
            // views; an unnamed or unknown kind falls back to LabelView.
            String kind = elem.getName();
            if( kind != null ) {
                if( kind.equals( AbstractDocument.ContentElementName ) ) {
                    return new LabelView( elem );
                } else if( kind.equals( AbstractDocument.ParagraphElementName ) ) {
                    return new NumberedParagraphView( elem );
                } else if( kind.equals( AbstractDocument.SectionElementName ) ) {
                    return new BoxView( elem, View.Y_AXIS ) {
                        /**
                         * @see javax.swing.text.CompositeView#paint(java.awt.Graphics,
                         *      java.awt.Shape)
                         */
                        @Override
                        public void paint( Graphics g, Shape allocation ) {
                            // The section fills the gutter strip from x 0 across the container
                            // height before painting its children, so the numbers drawn by the
                            // paragraph views land on top of it.
                            if( getLineNumbersVisible() ) {
                                g.setColor( lineNumberBackground );
                                g.fillRect( 0, 0, lineNumberWidth, getContainer().getHeight() - 1 );
                            }
                            super.paint( g, allocation );
                        }
                    };
                } else if( kind.equals( StyleConstants.ComponentElementName ) ) {
                    return new ComponentView( elem );
                } else if( kind.equals( StyleConstants.IconElementName ) ) {
                    return new IconView( elem );
                }
            }
            return new LabelView( elem );
        }
    }

    /**
     * A View which is used for the line numberTextPane.
     *
     */
    class NumberedParagraphView extends ParagraphView {

        /**
         * Contructs a new NumberedParagraphView with the specified element
         *
         * @param element the element
         */
        public NumberedParagraphView( Element element ) {
            super( element );
        }

        /**
         * @see javax.swing.text.ParagraphView#getLeftInset()
         */
        @Override
        protected short getLeftInset() {
            // Adding lineNumberWidth to the inset pushes the text right to make room for the
            // gutter; with numbers hidden, the paragraph's own inset is used.
            return getLineNumbersVisible() ? (short)( super.getLeftInset() + lineNumberWidth ) : super.getLeftInset();
        }

        /**
         * @see javax.swing.text.View#paint(java.awt.Graphics,
         *      java.awt.Shape)
         */
        @Override
        public void paint( Graphics g, Shape a ) {
            super.paint( g, a );
            for( int i = 0; i < getViewCount(); i++ ) {
                Rectangle r = getChildAllocation( i, a ).getBounds();
                paintChild( g, r, i );
            }
        }

        /**
         * @see javax.swing.text.CompositeView#paintChild(java.awt.Graphics,
         *      java.awt.Rectangle, int)
         */
        @Override
        public void paintChild( Graphics g, Rectangle r, int index ) {
            super.paintChild( g, r, index );
            // Row numbers are one-based and continue across paragraphs: the rows in earlier
            // paragraphs, plus this row's index, plus one; for example, index 1 after 5 earlier
            // rows gives 6.
            final int nr = getPreviousLineCount() + index + 1;
            if( getLineNumbersVisible() ) {
                g.setColor( Color.black );
                String number = String.valueOf( nr );
                int strl = g.getFontMetrics().stringWidth( number );
                // The number is right-aligned 5 pixels inside the gutter and 3 pixels above the
                // row's bottom; with width 35 and "12" measuring 14 pixels, it starts at x 16.
                g.drawString( number, lineNumberWidth - 5 - strl, r.y + r.height - 3 );
            }
            if( highlight.isActive() ) {
                drawHighlight( g, nr );
            }
        }

        /**
         * Draws marker for the line on the specified graphic.
         *
         * @param g the graphic
         * @param line the line to draw for
         */
        private void drawHighlight( Graphics g, int line ) {
            // Rows are one-based here while the range is zero-based, hence the + 1; rows outside
            // the range are skipped.
            if( line < highlight.startLine + 1 || line > highlight.endLine + 1 ) {
                return;
            }

            g.setColor( highlight.getHighlightColor() );

            int startLine = highlight.startLine + 1;
            int startCol = highlight.startColumn;
            int endLine = highlight.endLine + 1;
            int endCol = highlight.endColumn;

            // start is the paragraph's first offset and end is its last offset inside the element
            // (the end offset is exclusive); column values are added to the paragraph start.
            int start = getStartOffset();
            int end = getEndOffset() - 1;

            try {
                // An empty range (same row and column) is drawn as a small chevron under that
                // position, clamped to the paragraph end, instead of an underline.
                if( startLine == endLine && startCol == endCol ) {
                    Rectangle r = getUI().modelToView( LineNumberTextPane.this, Math.min( end, start + endCol ) );
                    int y = r.y + r.height - 1;
                    g.drawLine( r.x - 2, y, r.x, y - 2 );
                    g.drawLine( r.x, y - 2, r.x + 2, y );
                    return;
                }
                // On the first row, start moves on by startCol; if the range is a single row, end
                // is clamped to paragraphStart + endCol. For example, start 100, startCol 4 and
                // endCol 11 give 104 to min(end, 111). On the last row of a multi-row range only
                // the end is clamped, and rows in between are underlined over the whole paragraph.
                if( startLine == line ) {
                    int tmpCol = start;
                    start += startCol;
                    if( endLine == startLine ) {
                        end = Math.min( end, tmpCol + endCol );
                    }
                } else if( endLine == line ) {
                    end = Math.min( end, start + endCol );
                }

                if( start < end ) {
                    Rectangle r1 = getUI().modelToView( LineNumberTextPane.this, start );
                    Rectangle r2 = getUI().modelToView( LineNumberTextPane.this, end );
                    // The underline covers the x span between the two mapped positions; a span of
                    // 3 pixels or less is widened one pixel to the left, and one of 2 or less also
                    // one pixel to the right, so that a short mark stays visible.
                    int m1 = Math.min( r1.x, r2.x );
                    int m2 = Math.max( r1.x, r2.x );
                    int m = m2 - m1;
                    if( m <= 3 ) {
                        m1--;
                    }
                    if( m <= 2 ) {
                        m2++;
                    }
                    // Starting at the bottom pixel row of the start position, 2-pixel diagonals
                    // alternate up and down every 2 pixels until within 2 pixels of m2, where a
                    // final short stroke is drawn only if the last diagonal went up.
                    int y = r1.y + r1.height - 1;
                    boolean up = true;
                    for( int i = m1; i <= m2; i += 2 ) {
                        int y1 = up ? y : y - 2;
                        int y2 = up ? y - 2 : y;
                        if( i >= m2 - 2 ) {
                            if( !up ) {
                                g.drawLine( i, y1 + 1, i + 1, y2 );
                            }
                            break;
                        }
                        g.drawLine( i, y1, i + 2, y2 );
                        up = !up;
                    }
                }

            } catch( BadLocationException e ) {
                // can't draw the marker here, just leave
            }
        }

        /**
         * Get the line count in this text pane up to
         * this paragraph's line view.
         *
         * @return the number of previous lines
         */
        public int getPreviousLineCount() {
            int count = 0;
            View parent = getParent();
            // Adds the row counts of the siblings before this view, stopping when it meets this
            // view by identity; if this view is not among the parent's children, the rows of all
            // siblings are counted.
            for( int i = 0, n = parent.getViewCount(); i < n; i++ ) {
                View a = parent.getView( i );
                if( a == this ) {
                    break;
                } else {
                    count += a.getViewCount();
                }
            }
            return count;
        }
    }

}
