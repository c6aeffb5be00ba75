package com.inet.designer.dialog.formulaeditor2.completion;

import com.inet.designer.dialog.formulaeditor2.editor.FormulaEditorPane;
import com.inet.designer.util.DesignerLog;
import com.inet.report.formula.highlighter.Descriptor;
import com.inet.swing.SuggestionPopup;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * The Completion Popup will be displayed under the currently edited token and
 * show auto completion dropdown.
 * <p>
 * The CompletionPopup will show up after Ctrl+Space was pressed.
 * </p>
 *
 */
public class CompletionPopup extends SuggestionPopup {

    /**
     * Widest display text of the current list in pixels; -1 means nothing has been measured yet.
     */
    private int maxItemWidth = -1;

    private TriggerListener listener = new TriggerListener();

    private CompletionSource source;

    /**
     * Create a completion popup for the given FormulaEditor.
     *
     * @param parentWindow the window of the editor the popup is applied to
     * @param editor the editor the popup is applied to
     */
    public CompletionPopup( Window parentWindow, FormulaEditorPane editor, CompletionSource source ) {
        super( parentWindow, editor );
        this.source = source;
        setName( "completionPopup" );
        getEditor().addCaretListener( listener );
        getEditor().addKeyListener( listener );

        getList().setCellRenderer( new ItemRenderer() );
    }

    public FormulaEditorPane getEditor() {
        return (FormulaEditorPane)super.getTextComponent();
    }

    @Override
    public Dimension getPreferredSize() {
        // make sure the popup's height ist the default as given by super class
        Dimension preferredSize = super.getPreferredSize();
        // make sure the min-size of the popup is defined but not greater than
        // the maximal size
        int width = Math.max( 150, maxItemWidth > 500 ? 500 : maxItemWidth );
        return new Dimension( width, preferredSize.height );
    }

    public void updateList( String input ) {
        // Reset on every update so that a previous, longer list does not keep the popup wide.
        maxItemWidth = -1;
        FontMetrics metrics = getList().getFontMetrics( getFont() );

        DefaultListModel model = new DefaultListModel();

        // only look up matches if an input is given, otherwise the list stays empty
        if( input != null && input.length() != 0 ) {
            ArrayList<CompletionItem> suggestions = source.getMatches( input );

            model.clear();
            for( CompletionItem item : suggestions ) {
                // Widths are measured on the plain text, because html markup would inflate the
                // string width.
                String html = item.getDisplayText( false );
                int suggestionWidth = metrics.stringWidth( html );
                maxItemWidth = Math.max( maxItemWidth, suggestionWidth );
                model.addElement( item );
            }
        }
        // add some extra space for icon and padding
        maxItemWidth = maxItemWidth + 20;

        getList().setModel( model );
        // Selects the first entry so Enter or a single match applies something at once; on an
        // empty list no row is selected.
        getList().setSelectedIndex( 0 );
        getList().ensureIndexIsVisible( 0 );
    }

    private String getCurrentWord() {
        String currentWord = "";

        // ask the Editor if there is a token located at the current cursor
        // position.
        Descriptor t = getEditor().getDescriptorAtCaret();

        if( t != null ) {
            try {
                // Only the part of the token from its start up to the caret is used, so text after
                // the caret does not narrow the matches.
                currentWord =
                    getEditor().getText( t.getStart(), ( getEditor().getCaretPosition() - t.getStart() ) );
            } catch( BadLocationException e ) {
                // If we have a BadLocationException at this point,
                // something else is broken badly, but we're not interested in
                // that, as this is only gui stuff, so we ignore this exception.
            }
        }

        return currentWord;
    }

    public void applySuggestion() {
        Object selectedValue = getList().getSelectedValue();
        // The selected value can be null when the list is empty.
        if( selectedValue != null && selectedValue instanceof CompletionItem ) {
            final CompletionItem selected = (CompletionItem)getList().getSelectedValue();

            // Inserting later lets the current key or caret event finish before the document
            // changes.
            EventQueue.invokeLater( new Runnable() {
                @Override
                public void run() {
                    getEditor().insertCompletion( selected, true );
                }
            } );
        }
    }

    @Override
    protected Point getPopupPosition() {
        try {
            Rectangle r;
            // Places the popup just below the caret line.
            r = getEditor().getUI().modelToView( getEditor(), getEditor().getCaretPosition() );
            return new Point( r.x, r.y + r.height );
        } catch( BadLocationException e ) {
            DesignerLog.logError( e );
            // If the caret cannot be mapped to view coordinates, the position given by the super
            // class is used instead.
            return super.getPopupPosition();
        }
    }

    @Override
    public JTextComponent getTextComponent() {
        return getEditor();
    }

    class TriggerListener implements KeyListener, CaretListener {

        @Override
        public void keyPressed( KeyEvent e ) {

            if( e.getKeyCode() == KeyEvent.VK_SPACE && e.isControlDown() ) {
                updateList( getCurrentWord() );
                // With exactly one match, Ctrl+Space inserts it directly without showing the
                // popup.
                if( getList().getModel().getSize() == 1 ) {
                    applySuggestion();
                } else {
                    showPopup();
                }
            }
        }

        @Override
        public void keyReleased( KeyEvent e ) {
            // nothing to do here
        }

        @Override
        public void keyTyped( KeyEvent e ) {
            // nothing to do here
        }

        @Override
        public void caretUpdate( CaretEvent e ) {
            // Only refilters while the popup is open, so plain caret moves never open it.
            if( isVisible() ) {
                String word = getCurrentWord();
                updateList( word );
                showPopup();
            }
        }
    }

    /**
     * Cell renderer to paint the items in the completion popup
     */
    class ItemRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus ) {

            // The default renderer provides the selection colours before the text and icon are
            // replaced.
            DefaultListCellRenderer label =
                (DefaultListCellRenderer)super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
            if( value instanceof CompletionItem ) {

                CompletionItem item = (CompletionItem)value;
                // html colors are only used for entries that are not selected
                label.setText( item.getDisplayText( !isSelected ) );
                label.setIcon( item.getIcon() );
            }
            return label;
        }
    }
}
