/*
 * Shows a list of completion suggestions for a FormulaTextArea and inserts the chosen one. The
 * inner PopupKeyListener watches the editor: Ctrl+Space reads the word from the start of the
 * current descriptor up to the caret, asks the CompletionProvider for matches through
 * updateSuggestions, and then either applies a single match at once or shows the popup. While the
 * popup is visible, each caret move repeats the lookup, so the list follows typing. The width
 * found while filling the list is kept in maxWidth and read back by getPreferredSize.
 */
package com.inet.designer.dialog.formulaeditor2.completion;

import com.inet.designer.dialog.formulaeditor2.editor.FormulaTextArea;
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
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * This Popup contains the suggestions for the editor, it is realized via a JList
 */
public class CompletionPopup extends SuggestionPopup {

    /**
     * One instance serves as both the key listener and the caret listener of the editor.
     */
    private PopupKeyListener keyListener;

    private CompletionProvider provider;

    /**
     * Pixel width of the widest suggestion plus 20, recomputed by each updateSuggestions call; -1
     * until the first update.
     */
    private int maxWidth = -1;

    /**
     * Create the CompletionPopup for the given FormulaTextArea.
     * 
     * @param parent The parent window of the popup.
     * @param editor The FormulaTextArea the popup is added.
     * @param provider The CompletionProvider that create the suggestion list.
     */
    public CompletionPopup( Window parent, FormulaTextArea editor, CompletionProvider provider )
    {
        super( parent, editor );
        this.keyListener = new PopupKeyListener();
        this.provider = provider;
        setName( "completionPopup" );
        // Both registrations are made here for the lifetime of the popup, and this class removes
        // neither listener.
        getEditor().addCaretListener( keyListener );
        getEditor().addKeyListener( keyListener );
        getList().setCellRenderer( new SuggestionCellRenderer() );
    }

    /**
     * @return The used FormulaTextArea.
     */
    public FormulaTextArea getEditor()
    {
        // Must call the superclass method, since getTextComponent below is overridden to return
        // this method's result and calling it here would recurse without end.
        return (FormulaTextArea)super.getTextComponent();
    }

    @Override
    public Dimension getPreferredSize()
    {
        Dimension preferredSize = super.getPreferredSize();

        // The width is clamped to 150..500 pixels while the height comes from the superclass, e.g.
        // maxWidth 80 gives 150, 320 gives 320 and 640 gives 500.
        int width = Math.max( 150, maxWidth > 500 ? 500 : maxWidth );
        int height = preferredSize.height;

        return new Dimension( width, height );
    }

    /**
     * Update the suggestion list of this popup.
     * 
     * @param string The string used from the provider to create the new list.
     */
    public void updateSuggestions( String string )
    {
        // Starting at -1 and adding 20 after the loop means an empty list yields 19, which
        // getPreferredSize raises to 150.
        maxWidth = -1;
        // Widths are measured on the plain display text, not on the HTML form the renderer uses
        // for unselected rows.
        FontMetrics fontMetrics = getList().getFontMetrics( getFont() );
        // A fresh model replaces the old one on each call, so a null or empty string leaves the
        // list empty without asking the provider.
        DefaultListModel model = new DefaultListModel();
        if( string != null && string.length() != 0 )
        {
            ArrayList<CompletionItem> suggestions = provider.findMatches( string );
            model.clear();
            for( CompletionItem item : suggestions )
            {
                String text = item.toDisplayString( false );
                maxWidth = Math.max( maxWidth, fontMetrics.stringWidth( text ) );
                model.addElement( item );
            }
        }
        maxWidth += 20;
        getList().setModel( model );
        // The first suggestion is preselected, so applySuggestion picks the top match unless the
        // user moves the selection.
        getList().setSelectedIndex( 0 );
        getList().ensureIndexIsVisible( 0 );
    }

    private String getCurrentWord()
    {
        // Text from the start of the descriptor at the caret up to the caret, e.g. start 10 and
        // caret 13 give three characters; with no descriptor, or when the range is invalid, the
        // result stays an empty string.
        String current = "";
        Descriptor descriptor = getEditor().getCurrentDescriptor();
        if( descriptor != null )
        {
            try
            {
                current = getEditor().getText( descriptor.getStart(),
                                               getEditor().getCaretPosition() - descriptor.getStart() );
            }
            catch( BadLocationException e2 )
            {
            }
        }

        return current;
    }

    /**
     * Apply the selected item of the list to the editor.
     */
    public void applySuggestion()
    {
        Object result = getList().getSelectedValue();
        if( result != null && result instanceof CompletionItem )
        {
            final CompletionItem selectedItem = (CompletionItem)getList().getSelectedValue();
            // The insertion is deferred to the event queue, so it runs after the current key or
            // caret event has been handled.
            EventQueue.invokeLater( new Runnable() {
                @Override
                public void run()
                {
                    getEditor().applyCompletion( selectedItem, true );
                }
            } );
        }
    }

    @Override
    protected Point getPopupPosition()
    {
        try
        {
            // The popup is anchored at the caret's left edge, just below the caret line; if the
            // caret offset cannot be mapped, the position of the superclass is used instead.
            Rectangle viewToModel = getEditor().getUI().modelToView( getEditor(), getEditor().getCaretPosition() );
            return new Point( viewToModel.x, viewToModel.y + viewToModel.height );
        }
        catch( BadLocationException e1 )
        {
            DesignerLog.warning( e1 );
        }
        return super.getPopupPosition();
    }

    @Override
    public JTextComponent getTextComponent()
    {
        return getEditor();
    }

    /**
     * The key listener to catch the main user input.
     */
    class PopupKeyListener implements KeyListener, CaretListener {
        @Override
        public void keyTyped( KeyEvent e )
        {
        }

        @Override
        public void keyPressed( KeyEvent e )
        {
            // Only Ctrl+Space acts; all other keys, and the typed and released events, are
            // ignored.
            if( e.getKeyCode() == KeyEvent.VK_SPACE )
            {
                if( e.isControlDown() )
                {
                    updateSuggestions( getCurrentWord() );
                    // A single match is inserted at once without showing the popup; zero or
                    // several matches open the popup, which may then show an empty list.
                    if( getList().getModel().getSize() == 1 )
                    {
                        applySuggestion();
                    }
                    else
                    {
                        showPopup();
                    }
                }
            }

        }

        @Override
        public void keyReleased( KeyEvent e )
        {
        }

        @Override
        public void caretUpdate( CaretEvent e )
        {
            // Caret moves only refilter the list while the popup is open, so they never open it
            // themselves.
            if( !isVisible() )
            {
                return;
            }
            String current = getCurrentWord();
            updateSuggestions( current );
            showPopup();
        }
    }

    /**
     * The cellrenderer that represents the CompletionItems.
     */
    class SuggestionCellRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected,
                                                       boolean cellHasFocus )
        {
            DefaultListCellRenderer c = (DefaultListCellRenderer)super.getListCellRendererComponent( list, value,
                                                                                                     index, isSelected,
                                                                                                     cellHasFocus );
            if( value instanceof CompletionItem )
            {
                CompletionItem item = (CompletionItem)value;
                // Unselected rows get the HTML form with its colours, the selected row gets the
                // plain text.
                String text = item.toDisplayString( !isSelected );
                c.setText( text );
                Icon icon = item.getIcon();
                // Setting a null icon also clears any icon left from a previous row, since the
                // renderer component is reused.
                c.setIcon( icon );
            }
            return c;

        }
    }
}
