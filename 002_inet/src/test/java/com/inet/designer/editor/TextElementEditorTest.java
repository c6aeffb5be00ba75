package com.inet.designer.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.font.FontRenderContext;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.actions.menu.EditMenu;
import com.inet.designer.actions.menu.FileActions;
import com.inet.designer.actions.menu.InsertMenu;
import com.inet.designer.actions.toolbar.DesignerToolBar;
import com.inet.designer.editor.datatransfer.ClipboardTransfer;
import com.inet.designer.editor.properties.FontPropertiesPanel;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.ActionToolBar;
import com.inet.designer.swing.util.ObjectTransferable;
import com.inet.html.views.RotationPainter;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Paragraph;
import com.inet.report.Section;
import com.inet.report.Text;
import com.inet.report.TextPart;

/**
 * A text object inserted with the text tool is edited at once: what is typed shows in it and is its text.
 */
public class TextElementEditorTest
{
    private Section section;

    private DesignerDocument document;

    private TextElementEditor editor;

    @BeforeEach
    void insertText() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        section = engine.getArea( 2 ).getSection( 0 );
        document = RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return ActiveViews.getActiveReportEditor( false );
        } );
        editor = RunningDesigner.onEdt( () -> {
            InsertMenu.TEXT_ACTION.actionPerformed( null );
            RunningDesigner.drag( document.getPage(), section, 1000, 60, 4000, 300 );
            return (TextElementEditor)document.getPage().getEditors()[0];
        } );
    }

    /**
     * The caret of a Text rotated by 90 or 270 degrees is a line across the rotated letters: what the caret repaints on
     * a move or a blink draws all of that line, not a stub of it, also at the start of a line.
     */
    @Test
    void repaintsTheWholeRotatedCaret() throws Exception
    {
        JEditorPane pane = editor.getEditorPane();
        for( int rotation : new int[] { 90, 270 } )
        {
            RunningDesigner.onEdt( () -> {
                ( (Text)editor.getElement() ).setTextRotation( rotation );
                editor.getElement().setHeight( 1500 );
                editor.updateBounds();
                editor.updateZoom();
                type( pane, "Gamma" );
                return null;
            } );
            for( int dot : new int[] { 3, 0 } )
            {
                RunningDesigner.onEdt( () -> {
                    pane.setCaretPosition( dot );
                    return null;
                } );
                RunningDesigner.onEdt( () -> {
                    pane.setCaretColor( Color.RED );
                    pane.getCaret().setVisible( true );
                    BufferedImage image = new BufferedImage( pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB );
                    Graphics g = image.getGraphics();
                    g.setClip( (Rectangle)pane.getCaret() );
                    pane.paint( g );
                    int drawn = 0;
                    for( int x = 0; x < image.getWidth(); x++ )
                    {
                        for( int y = 0; y < image.getHeight(); y++ )
                        {
                            drawn += image.getRGB( x, y ) == Color.RED.getRGB() ? 1 : 0;
                        }
                    }
                    assertTrue( drawn > pane.modelToView( 0 ).height, rotation + " at " + dot + ": drawn " + drawn );
                    return null;
                } );
            }
        }
    }

    /**
     * Home and End in a Text of two lines rotated by 90 degrees move the caret to the start and the end of its line, in
     * which each letter stands at a height of its own; Shift+End selects to the end.
     */
    @Test
    void movesToTheStartAndEndOfARotatedLine() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            JEditorPane pane = editor.getEditorPane();
            ( (Text)editor.getElement() ).setTextRotation( 90 );
            editor.getElement().setHeight( 1500 );
            editor.updateBounds();
            editor.updateZoom();
            type( pane, "Alpha" );
            pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n' ) );
            type( pane, "Beta" );
            pane.setCaretPosition( 2 );
            pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED ) );
            assertEquals( 5, pane.getCaretPosition() );
            pane.setCaretPosition( 8 );
            pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED ) );
            assertEquals( 6, pane.getCaretPosition() );
            pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED ) );
            assertEquals( "Beta", pane.getSelectedText() );
            return null;
        } );
    }

    /**
     * In a Text rotated by 90 degrees, "Alpha" / "BetaZ", the Delete that removes Z, the selection of "Beta" and the
     * end of the selection repaint the place where those turned letters are drawn; unrotated at zoom 150 %, so do an X
     * typed at the end of "Alpha" and the end of the selection of "AlphaX", where the letters are drawn scaled. At 90
     * degrees, at zoom 150 % and at the bottom of the Text (vertical alignment 3), two Deletes at "Alp|haX", two Undos
     * and two Redos each repaint where the changed letters are drawn, also the second Undo and the second Redo, which
     * leave the caret where it was.
     */
    @Test
    void repaintsTheChangedRotatedLetters() throws Exception
    {
        JEditorPane pane = editor.getEditorPane();
        typeRotatedLines( pane, "Alpha", "BetaZ" );
        RunningDesigner.onEdt( () -> {
            pane.setCaretPosition( 10 );
            pane.getCaret().setSelectionVisible( true );
            return null;
        } );
        List<Rectangle> repainted = new ArrayList<>();
        RepaintManager.setCurrentManager( new RepaintManager()
        {
            @Override
            public void addDirtyRegion( JComponent c, int x, int y, int w, int h )
            {
                if( c == pane )
                {
                    repainted.add( new Rectangle( x, y, w, h ) );
                }
                super.addDirtyRegion( c, x, y, w, h );
            }
        } );
        try
        {
            for( int step = 0; step < 5; step++ )
            {
                int change = step;
                if( change == 3 )
                {
                    RunningDesigner.onEdt( () -> {
                        ( (Text)editor.getElement() ).setTextRotation( 0 );
                        document.getPage().setZoomFactor( 1.5 );
                        editor.updateZoom();
                        pane.setCaretPosition( 5 );
                        return null;
                    } );
                }
                Rectangle drawn = RunningDesigner.onEdt( () -> {
                    if( change == 4 )
                    {
                        pane.select( 0, 6 );
                    }
                    // at 90 degrees a line runs upwards from the position's y, and is as wide as its letters are high
                    Rectangle from = pane.modelToView( change == 0 ? 10 : 6 ), to = pane.modelToView( change == 0 ? 11 : 10 );
                    pane.paint( new BufferedImage( pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB ).getGraphics() );
                    repainted.clear();
                    if( change == 0 )
                    {
                        pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED ) );
                    }
                    else if( change == 1 )
                    {
                        pane.select( 6, 10 );
                    }
                    else if( change == 3 )
                    {
                        type( pane, "X" );
                    }
                    else
                    {
                        pane.setCaretPosition( 6 );
                    }
                    if( change > 2 )
                    {
                        // unrotated, the letters run from the start position to the end position
                        from = pane.modelToView( change == 3 ? 5 : 0 );
                        to = pane.modelToView( 6 );
                        return new Rectangle( from.x, from.y, to.x - from.x, from.height );
                    }
                    return new Rectangle( from.x, to.y, from.height, from.y - to.y );
                } );
                // what is repainted in a later step, as the highlighter does, counts too
                assertTrue( RunningDesigner.onEdt( () -> repainted.stream().anyMatch( r -> r.contains( drawn ) ) ), "step " + step + ": " + repainted + " covers " + drawn );
            }
            // at "Alp|haX" two Deletes leave "AlpX"; the second Undo brings back "h" with the caret after "Alph", where
            // the first Undo put it, and the second Redo removes "a" with the caret after "Alp", where the first put it
            String[] keys = { "Delete", "Delete", "Undo", "Undo", "Redo", "Redo" };
            // rotation, zoom and vertical alignment (3 is bottom)
            double[][] settings = { { 90, 1, 1 }, { 0, 1.5, 1 }, { 0, 1, 3 } };
            for( int s = 0; s < settings.length; s++ )
            {
                double[] setting = settings[s];
                boolean again = s > 0;
                RunningDesigner.onEdt( () -> {
                    if( again )
                    {
                        // "AlphaX" again
                        EditMenu.undoAction.actionPerformed( null );
                        EditMenu.undoAction.actionPerformed( null );
                    }
                    ( (Text)editor.getElement() ).setTextRotation( (int)setting[0] );
                    ( (Text)editor.getElement() ).setVerAlign( (int)setting[2] );
                    document.getPage().setZoomFactor( setting[1] );
                    editor.updateZoom();
                    pane.setCaretPosition( 3 );
                    return null;
                } );
                for( int k = 0; k < keys.length; k++ )
                {
                    String key = keys[k];
                    Rectangle drawn = RunningDesigner.onEdt( () -> {
                        Rectangle before = lettersDrawn( pane, 3 );
                        pane.paint( new BufferedImage( pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB ).getGraphics() );
                        repainted.clear();
                        if( key.equals( "Delete" ) )
                        {
                            pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED ) );
                        }
                        else
                        {
                            // the actions of Ctrl+Z and Ctrl+Y
                            ( key.equals( "Undo" ) ? EditMenu.undoAction : EditMenu.redoAction ).actionPerformed( null );
                        }
                        // the letters from "Alp" to the line's end, before and after the change
                        return before.union( lettersDrawn( pane, 3 ) );
                    } );
                    // the repaint manager paints one rectangle around all that is repainted of the pane
                    String name = (int)setting[0] + " degrees, zoom " + setting[1] + ", alignment " + (int)setting[2] + ", " + key + " " + ( k % 2 + 1 );
                    assertTrue( RunningDesigner.onEdt( () -> repainted.stream().reduce( Rectangle::union ).map( r -> r.contains( drawn ) ).orElse( false ) ), name + ": " + repainted + " covers " + drawn );
                }
            }
        }
        finally
        {
            RepaintManager.setCurrentManager( null );
        }
    }

    /**
     * Returns the area where the letters from the given position to the end of the first line are drawn.
     */
    private Rectangle lettersDrawn( JEditorPane pane, int start ) throws BadLocationException
    {
        int end = pane.getDocument().getDefaultRootElement().getElement( 0 ).getEndOffset() - 1;
        Rectangle from = pane.modelToView( start ), to = pane.modelToView( end );
        if( ( (Text)editor.getElement() ).getTextRotation() == 90 )
        {
            // at 90 degrees a line runs upwards from the position's y, and is as wide as its letters are high
            return new Rectangle( from.x, to.y, from.height, from.y - to.y );
        }
        return new Rectangle( from.x, from.y, to.x - from.x, from.height );
    }

    /**
     * The key of the next line in a Text rotated by 90 degrees, Right, moves the caret from the start of "Alpha one" to
     * the start of "Beta two", and from "Alp|ha one" to the same place in the next line, "Bet|a two"; Left moves it back.
     */
    @Test
    void movesToTheNextRotatedLine() throws Exception
    {
        JEditorPane pane = editor.getEditorPane();
        typeRotatedLines( pane, "Alpha one", "Beta two" );
        // each step of its own, so that the caret takes its magic position after a move as it does when keys are typed
        for( int[] move : new int[][] { { 0, KeyEvent.VK_RIGHT, 10 }, { 3, KeyEvent.VK_RIGHT, 13 }, { -1, KeyEvent.VK_LEFT, 3 } } )
        {
            if( move[0] >= 0 )
            {
                RunningDesigner.onEdt( () -> {
                    pane.setCaretPosition( move[0] );
                    return null;
                } );
            }
            int dot = RunningDesigner.onEdt( () -> {
                pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, move[1], KeyEvent.CHAR_UNDEFINED ) );
                return pane.getCaretPosition();
            } );
            assertEquals( move[2], dot );
        }
    }

    /**
     * Rotates the Text being edited by 90 degrees and types two lines into it.
     */
    private void typeRotatedLines( JEditorPane pane, String first, String second ) throws Exception
    {
        RunningDesigner.onEdt( () -> {
            ( (Text)editor.getElement() ).setTextRotation( 90 );
            editor.getElement().setHeight( 1500 );
            editor.updateBounds();
            editor.updateZoom();
            type( pane, first );
            pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n' ) );
            type( pane, second );
            return null;
        } );
    }

    /**
     * The typed characters, also those typed before others and those taken back, show in the editor and are the text
     * of the element; undo takes the edit back.
     */
    @Test
    void showsAndKeepsWhatIsTyped() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            JEditorPane pane = editor.getEditorPane();
            assertTrue( pane.isEnabled() );
            type( pane, "World!" );
            pane.setCaretPosition( 0 );
            type( pane, "Hello " );
            pane.setCaretPosition( "Hello World!".length() );
            pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_BACK_SPACE, '\b' ) );
            assertEquals( "Hello World", shown( pane.getDocument() ) );
            assertEquals( "Hello World", textOf( (Text)editor.getElement() ) );
            document.getHost().getUndoRedo().undo();
            assertEquals( "Hello World!", shown( pane.getDocument() ) );
            document.getHost().getUndoRedo().redo();

            editor.stopEditing();
            assertEquals( "Hello World", textOf( (Text)section.getElements()[0] ) );
            return null;
        } );
    }

    /**
     * Two typed lines, with letters beyond Latin-1, are laid out and painted with the page, as the designer repaints it
     * after each key, and each line holds what was typed in it.
     */
    @Test
    void paintsTypedLines() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            JEditorPane pane = editor.getEditorPane();
            type( pane, "Größe" );
            pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n' ) );
            type( pane, "Dvořák čí" );
            document.getPage().paint( new BufferedImage( 600, 400, BufferedImage.TYPE_INT_RGB ).getGraphics() );
            assertEquals( "Größe\nDvořák čí", shown( pane.getDocument() ) );
            return null;
        } );
    }

    /**
     * Characters selected at the end of a part, "Beta" of "Alpha Beta", are drawn where they stand, on the highlight.
     */
    @Test
    void drawsTheSelectedCharactersOnTheHighlight() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            JEditorPane pane = editor.getEditorPane();
            type( pane, "Alpha Beta" );
            pane.select( 6, 10 );
            pane.getCaret().setSelectionVisible( true );
            BufferedImage image = new BufferedImage( pane.getWidth(), pane.getPreferredSize().height, BufferedImage.TYPE_INT_RGB );
            pane.paint( image.getGraphics() );
            Rectangle from = pane.modelToView( 6 ), to = pane.modelToView( 10 );
            boolean drawn = false;
            for( int x = from.x + 1; x < to.x - 1; x++ )
            {
                drawn |= image.getRGB( x, from.y + from.height / 2 ) != pane.getSelectionColor().getRGB();
            }
            assertTrue( drawn );
            return null;
        } );
    }

    /**
     * A bold word between two parts, "Two" of "AlTwopha", ends before the next part starts: the part after it stands
     * right of its letters as they are painted, with fractional metrics.
     */
    @Test
    void drawsThePartsSideBySide() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            JEditorPane pane = editor.getEditorPane();
            type( pane, "AlTwopha" );
            pane.select( 2, 5 );
            SimpleAttributeSet bold = new SimpleAttributeSet();
            StyleConstants.setBold( bold, true );
            editor.applyAttributes( bold );
            document.getPage().setZoomFactor( 1 );
            document.getPage().paint( new BufferedImage( 600, 400, BufferedImage.TYPE_INT_RGB ).getGraphics() );
            View view = pane.getUI().getRootView( pane );
            while( view.getViewCount() > 0 )
            {
                view = view.getView( view.getViewIndex( 2, Position.Bias.Forward ) );
            }
            Font font = ( (GlyphView)view ).getFont();
            double painted = font.getStringBounds( "Two", new FontRenderContext( null, false, true ) ).getWidth();
            assertTrue( pane.modelToView2D( 5 ).getX() >= pane.modelToView2D( 2 ).getX() + painted );
            return null;
        } );
    }

    /**
     * Characters selected inside a part of a Text whose letters are rotated right, "amm" of "Gamma", are drawn each
     * in its own place, on the highlight.
     */
    @Test
    void drawsSelectedRotatedCharactersOnTheHighlight() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            ( (Text)editor.getElement() ).setGlyphOrientation( 1 );
            editor.updateZoom();
            JEditorPane pane = editor.getEditorPane();
            type( pane, "Gamma" );
            pane.select( 1, 4 );
            pane.getCaret().setSelectionVisible( true );
            BufferedImage image = new BufferedImage( pane.getWidth(), pane.getPreferredSize().height, BufferedImage.TYPE_INT_RGB );
            pane.paint( image.getGraphics() );
            for( int i = 1; i < 4; i++ )
            {
                Rectangle from = pane.modelToView( i ), to = pane.modelToView( i + 1 );
                boolean drawn = false;
                for( int x = ( from.x + to.x ) / 2; x < to.x - 1; x++ )
                {
                    drawn |= image.getRGB( x, from.y + from.height / 2 ) != pane.getSelectionColor().getRGB();
                }
                assertTrue( drawn );
            }
            return null;
        } );
    }

    /**
     * View > Zoom 200 % lays out the text at twice its size, as its frame grows.
     */
    @Test
    void followsTheZoom() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            type( editor.getEditorPane(), "Heading" );
            editor.stopEditing();
            document.getPage().setZoomFactor( 1 );
            int width = editor.getEditorPane().getPreferredSize().width;
            document.getPage().setZoomFactor( 2 );
            assertEquals( 2 * width, editor.getEditorPane().getPreferredSize().width, 2 );
            document.getPage().setZoomFactor( 1 );
            return null;
        } );
    }

    /**
     * A font size given to the text as the font toolbar gives it is the size of the font that the text is drawn with.
     */
    @Test
    void drawsTheFontSize() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            type( editor.getEditorPane(), "Heading" );
            editor.stopEditing();
            float before = drawnFont( editor.getEditorPane() ).getSize2D();
            SimpleAttributeSet size = new SimpleAttributeSet();
            size.addAttribute( "FontStyleTwips", Integer.valueOf( 400 ) );
            editor.applyAttributes( size );
            assertEquals( 2 * before, drawnFont( editor.getEditorPane() ).getSize2D(), 1 );
            return null;
        } );
    }

    /**
     * Bold on a word in the middle of a text while it is edited is drawn at once on just that word: the paragraph's
     * views are those of its elements, each element is as long as its part, and laying it out throws nothing.
     */
    @Test
    void drawsBoldOnAMiddleWord() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            boldBeta();
            assertDrawsBetaBold( editor.getEditorPane() );
            return null;
        } );
    }

    /**
     * A copied Text of several formats pasted into a word of a Text being edited is drawn at once part by part; undo
     * takes the paste back in one step, and redo brings it again, also with a character typed after it.
     */
    @Test
    void pastesATextOfSeveralFormats() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            boldBeta();
            editor.stopEditing();
            Transferable copied = ClipboardTransfer.createTransferable( new DesignElement[] { editor } );
            InsertMenu.TEXT_ACTION.actionPerformed( null );
            RunningDesigner.drag( document.getPage(), section, 5000, 60, 8000, 300 );
            editor = (TextElementEditor)document.getPage().getSelectedEditors()[0];
            JEditorPane pane = editor.getEditorPane();
            type( pane, "one two" );
            pane.setCaretPosition( 5 );
            pane.getTransferHandler().importData( pane, copied );
            type( pane, "!" );
            document.getHost().getUndoRedo().undo();
            document.getHost().getUndoRedo().undo();
            assertEquals( "one two", shown( pane.getDocument() ) );
            document.getHost().getUndoRedo().redo();
            document.getHost().getUndoRedo().redo();
            assertEquals( "one tAlpha Beta Gamma!wo", shown( pane.getDocument() ) );
            assertDrawsBetaBold( pane );
            return null;
        } );
    }

    /**
     * A copied Text of two paragraphs pasted into a Text being edited after an Enter and its undo is drawn at once: the
     * views are those of the elements, the text comes once and its bold word stays bold; undo takes it back.
     */
    @Test
    void pastesATextOfTwoParagraphsAfterAnUndoneEnter() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            JEditorPane pane = editor.getEditorPane();
            type( pane, "Alpha" );
            pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n' ) );
            type( pane, "Beta" );
            pane.select( 6, 10 );
            SimpleAttributeSet bold = new SimpleAttributeSet();
            StyleConstants.setBold( bold, true );
            editor.applyAttributes( bold );
            editor.stopEditing();
            Transferable copied = ClipboardTransfer.createTransferable( new DesignElement[] { editor } );
            InsertMenu.TEXT_ACTION.actionPerformed( null );
            RunningDesigner.drag( document.getPage(), section, 5000, 60, 8000, 300 );
            editor = (TextElementEditor)document.getPage().getSelectedEditors()[0];
            pane = editor.getEditorPane();
            type( pane, "One" );
            pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n' ) );
            type( pane, "Two" );
            pane.setCaretPosition( 2 );
            pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n' ) );
            document.getHost().getUndoRedo().undo();
            document.getPage().paint( new BufferedImage( 600, 400, BufferedImage.TYPE_INT_RGB ).getGraphics() );
            pane.setCaretPosition( 5 );
            pane.getTransferHandler().importData( pane, copied );
            document.getPage().paint( new BufferedImage( 600, 400, BufferedImage.TYPE_INT_RGB ).getGraphics() );
            Set<Element> drawn = new LinkedHashSet<>();
            Set<String> bolds = new LinkedHashSet<>();
            leaves( pane.getUI().getRootView( pane ), drawn, bolds );
            assertEquals( leafElements( pane.getDocument() ), drawn );
            assertEquals( "One\nTAlpha\nBetawo", shown( pane.getDocument() ) );
            assertEquals( "OneTAlphaBetawo", textOf( (Text)editor.getElement() ) );
            assertEquals( "[Beta]", bolds.toString() );
            document.getHost().getUndoRedo().undo();
            assertEquals( "One\nTwo", shown( pane.getDocument() ) );
            return null;
        } );
    }

    /**
     * Delete of a selection across two paragraph ends, from after "Alpha" of "Alpha", "", "Beta" to after "Be", leaves
     * "Alphata" drawn as one paragraph; undo brings the three back.
     */
    @Test
    void deletesAcrossTwoParagraphEnds() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            JEditorPane pane = editor.getEditorPane();
            type( pane, "Alpha" );
            pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n' ) );
            pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n' ) );
            type( pane, "Beta" );
            pane.select( 5, 9 );
            pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED ) );
            document.getPage().paint( new BufferedImage( 600, 400, BufferedImage.TYPE_INT_RGB ).getGraphics() );
            assertEquals( "Alphata", shown( pane.getDocument() ) );
            assertEquals( 1, pane.getUI().getRootView( pane ).getView( 0 ).getViewCount() );
            document.getHost().getUndoRedo().undo();
            assertEquals( "Alpha\n\nBeta", shown( pane.getDocument() ) );
            assertEquals( 3, pane.getUI().getRootView( pane ).getView( 0 ).getViewCount() );
            return null;
        } );
    }

    /**
     * Delete of a whole paragraph of several parts, "Alpha **Beta** Gamma" selected all, also after a paragraph "One",
     * leaves the views matching the elements, with a character typed then drawn; undo brings the parts back with Beta
     * bold. Delete of "One" alone, a paragraph of one part, with a character typed then, is undone with "One" drawn
     * again.
     */
    @Test
    void deletesAParagraphOfSeveralParts() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            JEditorPane pane = editor.getEditorPane();
            boldBeta();
            // After "One" the Delete joins the two paragraphs before it removes the parts.
            for( String before : new String[] { "", "One\n" } )
            {
                pane.setCaretPosition( 0 );
                pane.replaceSelection( before );
                pane.selectAll();
                pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED ) );
                type( pane, "N" );
                document.getPage().paint( new BufferedImage( 600, 400, BufferedImage.TYPE_INT_RGB ).getGraphics() );
                Set<Element> drawn = new LinkedHashSet<>();
                leaves( pane.getUI().getRootView( pane ), drawn, new LinkedHashSet<>() );
                assertEquals( leafElements( pane.getDocument() ), drawn );
                assertEquals( "N", shown( pane.getDocument() ) );
                document.getHost().getUndoRedo().undo();
                document.getHost().getUndoRedo().undo();
                assertEquals( before + "Alpha Beta Gamma", shown( pane.getDocument() ) );
            }
            // "One" keeps its one part, emptied, which the undo of the Delete fills again.
            pane.select( 0, 3 );
            pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED ) );
            type( pane, "N" );
            // Each step is drawn, as on the screen, so that the undo of the Delete finds the views laid out.
            for( int i = 0; i < 2; i++ )
            {
                document.getHost().getUndoRedo().undo();
                document.getPage().paint( new BufferedImage( 600, 400, BufferedImage.TYPE_INT_RGB ).getGraphics() );
            }
            Set<Element> drawn = new LinkedHashSet<>();
            leaves( pane.getUI().getRootView( pane ), drawn, new LinkedHashSet<>() );
            assertEquals( leafElements( pane.getDocument() ), drawn );
            document.getHost().getUndoRedo().undo();
            assertDrawsBetaBold( pane );
            return null;
        } );
    }

    /**
     * A field dropped into a word, with a character typed before it, both undone and redone, is drawn again: the
     * paragraph's views are those of its elements.
     */
    @Test
    void redoesADroppedField() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            JEditorPane pane = editor.getEditorPane();
            type( pane, "Alpha" );
            pane.setCaretPosition( 3 );
            pane.getTransferHandler().importData( pane, new ObjectTransferable( new Field[] { section.getEngine().getFields().getSpecialField( 7 ) } ) );
            pane.setCaretPosition( 0 );
            type( pane, "H" );
            document.getHost().getUndoRedo().undo();
            document.getHost().getUndoRedo().undo();
            document.getHost().getUndoRedo().redo();
            document.getHost().getUndoRedo().redo();
            document.getPage().paint( new BufferedImage( 600, 400, BufferedImage.TYPE_INT_RGB ).getGraphics() );
            Set<Element> drawn = new LinkedHashSet<>();
            leaves( pane.getUI().getRootView( pane ), drawn, new LinkedHashSet<>() );
            assertEquals( pane.getDocument().getDefaultRootElement().getElement( 0 ).getElementCount(), drawn.size() );
            return null;
        } );
    }

    /**
     * Copy of characters up to the start of a paragraph of several parts puts those characters on the clipboard and
     * leaves the parts of the Text as they were.
     */
    @Test
    void copiesUpToAParagraphOfSeveralParts() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            JEditorPane pane = editor.getEditorPane();
            type( pane, "Alpha" );
            pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n' ) );
            type( pane, "Beta Gamma" );
            pane.select( 11, 16 );
            SimpleAttributeSet bold = new SimpleAttributeSet();
            StyleConstants.setBold( bold, true );
            editor.applyAttributes( bold );
            pane.select( 2, 6 );
            pane.copy();
            assertEquals( "pha\n", Toolkit.getDefaultToolkit().getSystemClipboard().getContents( null ).getTransferData( new DataFlavor( "text/plain;class=java.lang.String" ) ) );
            Paragraph second = ( (Text)editor.getElement() ).getParagraph( 1 );
            assertEquals( 2, second.getPartCount() );
            assertEquals( "AlphaBeta Gamma", textOf( (Text)editor.getElement() ) );
            return null;
        } );
    }

    /**
     * A click inside the text being edited, as to move the caret, keeps it edited: undo takes back what was typed.
     */
    @Test
    void keepsUndoOnAClickWhileEdited() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            JEditorPane pane = editor.getEditorPane();
            type( pane, "A" );
            pane.dispatchEvent( new MouseEvent( pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, 5, 5, 1, false, MouseEvent.BUTTON1 ) );
            document.getHost().getUndoRedo().undo();
            assertEquals( "", shown( pane.getDocument() ) );
            return null;
        } );
    }

    /**
     * Edit > Paste is offered while a text is edited after a text object was copied with Edit > Copy.
     */
    @Test
    void offersPasteOfACopiedText() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            type( editor.getEditorPane(), "Alpha" );
            editor.stopEditing();
            EditMenu.copyAction.actionPerformed( null );
            editor.startEditing();
            EditMenu.updateActionStates();
            assertTrue( EditMenu.pasteAction.isEnabled() );
            return null;
        } );
    }

    /**
     * Edit > Duplicate while a text is edited puts a copy of the selected characters after them, as it copies elements.
     */
    @Test
    void duplicatesTheSelectedCharacters() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            JEditorPane pane = editor.getEditorPane();
            type( pane, "Alpha Beta" );
            pane.select( 6, 10 );
            EditMenu.duplicateAction.actionPerformed( null );
            assertEquals( "Alpha BetaBeta", shown( pane.getDocument() ) );
            return null;
        } );
    }

    /**
     * A glyph orientation given to a text, as OK on the Text page gives it, is drawn at once: the views of the editor that
     * the dialog renews draw with the rotation painter.
     */
    @Test
    void drawsANewGlyphOrientation() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            type( editor.getEditorPane(), "Alpha" );
            editor.stopEditing();
            Text text = (Text)editor.getElement();
            text.setGlyphOrientation( 1 );
            document.getPage().createEditors( new Object[] { text } );
            document.getPage().paint( new BufferedImage( 600, 400, BufferedImage.TYPE_INT_RGB ).getGraphics() );
            View view = editor.getEditorPane().getUI().getRootView( editor.getEditorPane() );
            while( view.getViewCount() > 0 )
            {
                view = view.getView( 0 );
            }
            assertTrue( ( (GlyphView)view ).getGlyphPainter() instanceof RotationPainter );
            return null;
        } );
    }

    /**
     * Types "Alpha Beta Gamma" into the edited text and makes Beta bold as the Bold button does.
     */
    private void boldBeta()
    {
        type( editor.getEditorPane(), "Alpha Beta Gamma" );
        editor.getEditorPane().select( 6, 10 );
        SimpleAttributeSet bold = new SimpleAttributeSet();
        StyleConstants.setBold( bold, true );
        editor.applyAttributes( bold );
    }

    /**
     * Paints the page and checks that the views of the first paragraph are those of its elements, each element as long
     * as its part, and that Beta alone is drawn bold.
     */
    private void assertDrawsBetaBold( JEditorPane pane ) throws BadLocationException
    {
        document.getPage().paint( new BufferedImage( 600, 400, BufferedImage.TYPE_INT_RGB ).getGraphics() );
        Set<Element> drawn = new LinkedHashSet<>();
        Set<String> bolds = new LinkedHashSet<>();
        leaves( pane.getUI().getRootView( pane ), drawn, bolds );
        Element paragraph = pane.getDocument().getDefaultRootElement().getElement( 0 );
        Paragraph parts = ( (Text)editor.getElement() ).getParagraph( 0 );
        for( int i = 0; i < parts.getPartCount(); i++ )
        {
            Element part = paragraph.getElement( i );
            assertEquals( ( (TextPart)parts.getPart( i ) ).getText(), pane.getText( part.getStartOffset(), part.getEndOffset() - part.getStartOffset() ) );
        }
        assertEquals( paragraph.getElementCount(), drawn.size() );
        assertEquals( "[Beta]", bolds.toString() );
    }

    private static void leaves( View view, Set<Element> elements, Set<String> bolds ) throws BadLocationException
    {
        for( int i = 0; i < view.getViewCount(); i++ )
        {
            leaves( view.getView( i ), elements, bolds );
        }
        if( view.getViewCount() == 0 && elements.add( view.getElement() ) && ( (GlyphView)view ).getFont().isBold() )
        {
            bolds.add( view.getDocument().getText( view.getStartOffset(), view.getEndOffset() - view.getStartOffset() ) );
        }
    }

    /**
     * Returns the elements of the parts and line breaks of all paragraphs of the document.
     */
    private static Set<Element> leafElements( Document document )
    {
        Set<Element> elements = new LinkedHashSet<>();
        Element root = document.getDefaultRootElement();
        for( int i = 0; i < root.getElementCount(); i++ )
        {
            for( int j = 0; j < root.getElement( i ).getElementCount(); j++ )
            {
                elements.add( root.getElement( i ).getElement( j ) );
            }
        }
        return elements;
    }

    /**
     * The menu of a text that is not edited offers what the menu of every element offers, e.g. Position and size.
     */
    @Test
    void offersPositionWhenNotEdited() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            editor.stopEditing();
            DesignElement.getPopupMenu().removeAll();
            editor.populateMenu();
            assertTrue( Arrays.asList( DesignElement.getPopupMenu().getComponents() ).contains( DesignElement.EditorPopupMenu.positionItem ) );
            return null;
        } );
    }

    /**
     * Font... in the menu of a text that is not edited opens the font page for the whole text.
     */
    @Test
    void opensTheFontPageWhenNotEdited() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            type( editor.getEditorPane(), "Heading" );
            editor.stopEditing();
            return null;
        } );
        SwingUtilities.invokeLater( () -> editor.actionPerformed( new ActionEvent( DesignElement.EditorPopupMenu.fontPropertiesItem, 0, null ) ) );
        JDialog dialog = RunningDesigner.dialog( Messages.getMsg( "Property_Editor", "" ) );
        assertTrue( RunningDesigner.onEdt( () -> RunningDesigner.find( dialog, FontPropertiesPanel.class, null ).isShowing() ) );
        RunningDesigner.closeDialogs();
    }

    private static Font drawnFont( JEditorPane pane )
    {
        View view = pane.getUI().getRootView( pane );
        while( view.getViewCount() > 0 )
        {
            view = view.getView( 0 );
        }
        return ( (GlyphView)view ).getFont();
    }

    private static void type( JEditorPane pane, String keys )
    {
        for( char key : keys.toCharArray() )
        {
            pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key ) );
        }
    }

    /**
     * Returns the text that the elements of the document cover, which is what the editor shows.
     */
    private static String shown( Document document ) throws BadLocationException
    {
        StringBuilder builder = new StringBuilder();
        Element root = document.getDefaultRootElement();
        for( int i = 0; i < root.getElementCount(); i++ )
        {
            Element paragraph = root.getElement( i );
            for( int j = 0; j < paragraph.getElementCount(); j++ )
            {
                Element part = paragraph.getElement( j );
                builder.append( document.getText( part.getStartOffset(), part.getEndOffset() - part.getStartOffset() ) );
            }
        }
        return builder.toString().trim();
    }

    private static String textOf( Text text )
    {
        StringBuilder builder = new StringBuilder();
        for( int i = 0; i < text.getParagraphCount(); i++ )
        {
            Paragraph paragraph = text.getParagraph( i );
            for( int j = 0; j < paragraph.getPartCount(); j++ )
            {
                builder.append( ( (TextPart)paragraph.getPart( j ) ).getText() );
            }
        }
        return builder.toString();
    }

    /**
     * An empty line between two lines, "Alpha", Enter, Enter, "Beta", is drawn as high as a line: "Beta" stands two
     * lines under "Alpha".
     */
    @Test
    void drawsAnEmptyLineAsHighAsALine() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            JEditorPane pane = editor.getEditorPane();
            type( pane, "Alpha" );
            pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n' ) );
            pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n' ) );
            type( pane, "Beta" );
            document.getPage().paint( new BufferedImage( 600, 400, BufferedImage.TYPE_INT_RGB ).getGraphics() );
            Rectangle alpha = pane.modelToView( 0 ), empty = pane.modelToView( 6 ), beta = pane.modelToView( 7 );
            assertEquals( alpha.height, empty.height );
            assertEquals( alpha.y + 2 * alpha.height, beta.y );
            return null;
        } );
    }

    /**
     * Ending the edit of a text gives the tool bar back: the Open button, which the edit locks, is usable again.
     */
    @Test
    void unlocksTheToolBarWhenEditingEnds() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            Component open = Arrays.stream( DesignerToolBar.getToolBar().getComponents() )
                            .filter( c -> c instanceof ActionToolBar && ( (ActionToolBar)c ).getMainButton().getAction() == FileActions.OPEN_ACTION )
                            .findFirst().get();
            assertFalse( open.isEnabled() );
            editor.stopEditing();
            assertTrue( open.isEnabled() );
            return null;
        } );
    }

    /**
     * A text of two lines inserted with a format, as a paste inserts it, has the format on both lines.
     */
    @Test
    void insertsTwoLinesWithTheirFormat() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            Document doc = editor.getEditorPane().getDocument();
            SimpleAttributeSet bold = new SimpleAttributeSet();
            StyleConstants.setBold( bold, true );
            doc.insertString( 0, "ab\ncd", bold );
            assertEquals( "ab\ncd", shown( doc ) );
            assertTrue( ( (TextPart)( (Text)editor.getElement() ).getParagraph( 1 ).getPart( 0 ) ).isBold() );
            return null;
        } );
    }
}
