package com.inet.designer.dialog.formulaeditor2.editor;

import com.inet.report.formula.highlighter.Descriptor;
import com.inet.viewer.ViewerUtils;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Reacts to FormulaEditorPane-ChangeEvents and changes syntax highlight
 *
 */
public class ErrorHighlighter {

    final static Color colorPurple = new Color(0x960096);
    final static Color colorConstant = new Color(0x7F0055); //color of constants and reserved words
    final static Color colorFunction = new Color(0x800015);
    final static Color colorUserFunction = colorFunction;
    final static Color colorVariable = new Color(0x144D8B);
    final static Color colorReservedWord = colorConstant;
    final static Color colorComment  =   new Color(0x3F7F5F); //green
    final static Color colorFieldReference  =   new Color(0x8B6914); //brown
    final static Color colorReturnVariable  =    new Color(0x0000C0); //blue

    /**
     * Types without an entry are drawn black. Only reserved words are bold.
     */
    private static HashMap<Descriptor.TYPE, Color> colorByType = new HashMap<Descriptor.TYPE, Color>();
    private static HashMap<Descriptor.TYPE, Boolean> boldByType;
    static {
        colorByType.put( Descriptor.TYPE.comment, colorComment);
        colorByType.put( Descriptor.TYPE.constant, colorConstant);
        colorByType.put( Descriptor.TYPE.function, colorFunction);
        colorByType.put( Descriptor.TYPE.variable, colorVariable);
        colorByType.put( Descriptor.TYPE.reservedWord, colorReservedWord);
        colorByType.put( Descriptor.TYPE.userJavaFunction, colorUserFunction);
        colorByType.put( Descriptor.TYPE.userFunction, colorUserFunction);
        colorByType.put( Descriptor.TYPE.fieldReference, colorFieldReference);
        colorByType.put( Descriptor.TYPE.returnVariable, colorReturnVariable);

        boldByType = new HashMap<Descriptor.TYPE, Boolean>();
        boldByType.put( Descriptor.TYPE.reservedWord, Boolean.TRUE);
    }

    private FormulaEditorPane textPane;

    /**
     * Highlights arrive from editor change events and are always applied asynchronously.
     */
    public ErrorHighlighter( final FormulaEditorPane pane ) {
        textPane = pane;
        pane.addEditorListener(new EditorListeners.EditorChangeEvent(){
            @Override
            public void onHighlightsChanged( List<Descriptor> highlights )
            {
                highlight(highlights, pane.getDocument(), true);
            }
        });
    }

    /**
     * Highlight the text passed.
     * @param highlights descriptors describing what is to be highlighted
     * @param doc document for applying text highlight
     * @param async if false highlighting is finished prior to return of method call.
     */
    public void highlight( final List<Descriptor> highlights, final Document doc, boolean async ) {
        // A null or empty list returns without touching the existing styles.
        if(highlights != null && highlights.size() > 0)
        {
            if( async )
            {
                // Deferred to the event thread. The list and document are read when the runnable
                // runs, not when it is queued.
                SwingUtilities.invokeLater( new Runnable() {
                    @Override
                    public void run()
                    {
                        applyHighlights( highlights, doc, textPane );
                    }
                } );
            }
            else
            {
                applyHighlights( highlights, doc, textPane );
            }
        }

    }


    /**
     * Adds styles to the passed highlights.
     *
     * @param highlights the list of the highlights
     * @param doc the document to paint the styles in
     * @param pane the pane whose undo manager ignores the style changes
     */
    private static void applyHighlights( List<Descriptor> highlights, Document doc, FormulaEditorPane pane ) {
        // Correction added once per line to turn descriptor positions into document offsets.
        final int startLineOffset = getLineOffset( doc );
        FormulaEditorPane.EditUndoManager undoManager = pane.getUndoManager();
        // Style changes are kept out of the undo history. The flag is switched back after the
        // loop.
        undoManager.setIgnoreEdits( true );
        for( Descriptor term : highlights )
        {
            // Example with "\r\n" line ends: the correction is -1, so a term with start 40 and
            // line 3 maps to offset 37.
            int start =  term.getStart() + term.getLine() * startLineOffset;
            // doc must be a DefaultStyledDocument. Each range's attributes are replaced, not
            // merged, and a range whose text cannot be read still gets its colour.
            int length = term.getLength();
            SimpleAttributeSet sas = createStyle( term );

            try
            {
                String text = doc.getText( start, length );
                // canDisplayUpTo returns -1 when the editor font can show every character.
                // Otherwise the range gets the family of a font that can show the text, if one is
                // found.
                if( FormulaEditorPane.editorFont.canDisplayUpTo( text ) >= 0 )
                {
                    Font font = ViewerUtils.getFontFor( text );
                    if( font != null )
                    {
                        StyleConstants.setFontFamily( sas, font.getFamily() );
                    }
                }
            } catch( BadLocationException e )
            {
                //ignore
            }
            ( (DefaultStyledDocument)doc ).setCharacterAttributes( start, length, sas, true );
        }
        undoManager.setIgnoreEdits( false );
    }

    /**
     * Create the highlight style for the passed term.
     *
     * @param term the term to detect the highlight style
     * @return the highlight style
     */
    private static SimpleAttributeSet createStyle( Descriptor term ) {
        SimpleAttributeSet sas = new SimpleAttributeSet();
        Color color = Color.BLACK;
        if( colorByType.containsKey( term.getType() ) )
        {
            color = colorByType.get( term.getType() );
        }
        StyleConstants.setForeground( sas, color );
        boolean bold = false;
        if( boldByType.containsKey( term.getType() ) )
        {
            bold = boldByType.get( term.getType() ).booleanValue();
        }
        StyleConstants.setBold( sas, bold );
        return sas;
    }

    /**
     * Returns the per-line correction between descriptor positions and document offsets,
     * derived from the document's end-of-line string.
     * @param doc the document
     * @return the correction per line
     */
    public static int getLineOffset( Document doc )
    {
        // Swing documents store every line break as a single "\n", while this property records the
        // source line end. Each break therefore shifts positions by 1 minus its length: -1 for
        // "\r\n", and 0 for "\n" or when the property is absent.
        Object endName = doc.getProperty( "__EndOfLine__" );
        return endName != null ? 1 - endName.toString().length() : 0;
    }

}
