/*
 * Each test opens a new empty report whose area 2 holds one text. It keeps the engine, that area,
 * the text and the document of the active report editor. Edits are driven by synthetic mouse
 * events on the event thread. drag sends a press, two drag events and a release to the design
 * view, converting report units with toPixels. drawBox picks the box tool first, and
 * sectionCommand right-clicks the section bar and clicks a popup item found by its translated
 * text. Results are checked in the report model and, through shownSections, in the bands the
 * editor lays out.
 */
package com.inet.designer.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.actions.menu.InsertMenu;
import com.inet.designer.i18n.Messages;
import com.inet.report.Area;
import com.inet.report.Box;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Section;
import com.inet.report.Text;

/**
 * A report opened in the designer shows its sections and elements in the editor, and the edits of the editor (an
 * element drawn with an insert tool, the commands of the section bar) change the report.
 */
public class ReportEditorTest
{
    private Engine engine;

    /**
     * Area 2; the tests add sections and elements to it and read them back.
     */
    private Area detail;

    private Text text;

    /**
     * Document of the report editor that is active after opening; it supplies the design view and
     * the section bar.
     */
    private DesignerDocument document;

    @BeforeEach
    void openReport() throws Exception
    {
        RunningDesigner.start();
        engine = DesignerApp.createEmptyEngine();
        detail = engine.getArea( 2 );
        text = detail.getSection( 0 ).addText( 100, 50, 2000, 250 );
        document = RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return ActiveViews.getActiveReportEditor( false );
        } );
        // The active editor must show the engine just opened.
        assertSame( engine, document.getEngine() );
    }

    @Test
    void showsTheSectionsAndElementsOfTheReport() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            // The layout's bands must list the same sections as the engine, in the same order.
            assertEquals( engine.getSections(), shownSections() );
            DesignElement[] elements = document.getPage().getEditors();
            assertEquals( 1, elements.length );
            assertSame( text, elements[0].getElement() );
            assertSame( detail.getSection( 0 ), elements[0].getBand().getSection() );
            return null;
        } );
    }

    @Test
    void drawsABoxWithTheBoxTool() throws Exception
    {
        Box box = drawBox( detail.getSection( 0 ), 60, 300 );
        // drawBox drags 2000 by 240 units here; the lower bounds leave room for pixel rounding.
        assertTrue( box.getWidth() > 1500 && box.getHeight() > 150, box.getWidth() + " x " + box.getHeight() );
        // No end section, so the box lies within a single section.
        assertNull( box.getEndSection() );
        // The text and the new box.
        assertEquals( 2, RunningDesigner.onEdt( () -> document.getPage().getEditors().length ) );
    }

    /**
     * A drag too small for an element inserts nothing; a box dragged over the border of two sections starts in the
     * upper one and ends in the lower one.
     */
    @Test
    void boxToolRules() throws Exception
    {
        Section section = detail.getSection( 0 );
        RunningDesigner.onEdt( () -> {
            InsertMenu.BOX_ACTION.actionPerformed( null );
            int top = document.getPage().findSectionModel( section ).getPosition();
            // A 10 by 10 unit drag is too small for a box, so the section keeps only its text.
            drag( document.getPage(), 1000, top + 100, 1010, top + 110 );
            return null;
        } );
        assertEquals( 1, section.getElements().length );

        Section footer = engine.getArea( 3 ).getSection( 0 );
        // With a 60-unit gap between bands, the end point lies 200 units into the next band, which
        // is area 3's first section.
        Box box = drawBox( section, 100, section.getHeight() + 60 + 200 );
        assertSame( footer, box.getEndSection() );
    }

    @Test
    void insertsASectionBelow() throws Exception
    {
        sectionCommand( detail.getSection( 0 ), "EditorSectionInfo.Insert_Section_Below" );
        assertEquals( 2, detail.getSectionCount() );
        // 375 units is the height the command gives a new section.
        assertEquals( 375, detail.getSection( 1 ).getHeight() );
        assertEquals( engine.getSections(), RunningDesigner.onEdt( this::shownSections ) );
        // the sections below are laid out for the height of the new one
        RunningDesigner.onEdt( () -> {
            Band below = document.getPage().findSectionModel( engine.getArea( 3 ).getSection( 0 ) );
            int top = below.getPosition();
            // A fresh layout must leave the band where it was; a move would mean the insert left
            // stale positions.
            document.getPage().sectionList.relayout();
            assertEquals( top, below.getPosition() );
            return null;
        } );
    }

    @Test
    void draggingADividerLaysOutTheSectionsBelow() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            DesignView page = document.getPage();
            Band band = page.findSectionModel( detail.getSection( 0 ) );
            Band below = page.findSectionModel( engine.getArea( 3 ).getSection( 0 ) );
            // Bottom of the detail band in report units; 30 units below lies in the 60-unit gap
            // before the next band.
            int bottom = band.getPosition() + band.getSectionHeight();
            // The move comes before the press, as with a real mouse, so the view sees the pointer
            // over the divider.
            page.dispatchEvent( mouse( page, MouseEvent.MOUSE_MOVED, 1000, bottom + 30 ) );
            drag( page, 1000, bottom + 30, 1000, bottom + 600 );
            // The pointer moved 570 units, so the section must have grown by more than 500,
            // allowing for rounding.
            assertTrue( band.getPosition() + band.getSectionHeight() > bottom + 500 );
            // The next band must start 60 units below the grown band, the same gap as before the
            // drag.
            assertEquals( band.getPosition() + band.getSectionHeight() + 60, below.getPosition() );
            return null;
        } );
    }

    @Test
    void mergingKeepsTheElementsOfTheMergedSection() throws Exception
    {
        sectionCommand( detail.getSection( 0 ), "EditorSectionInfo.Insert_Section_Below" );
        Box box = drawBox( detail.getSection( 1 ), 60, 300 );
        // The box's offset inside the second section, before merging.
        int offset = box.getY();
        int firstHeight = detail.getSection( 0 ).getHeight();

        sectionCommand( detail.getSection( 0 ), "EditorSectionInfo.Merge_Section_Below" );
        assertEquals( 1, detail.getSectionCount() );
        // Merged height is the first section's height plus the 375 of the inserted one.
        assertEquals( firstHeight + 375, detail.getSection( 0 ).getHeight() );
        assertSame( detail.getSection( 0 ), box.getParent() );
        // The box moves down by the first section's height, keeping its place on the page.
        assertEquals( firstHeight + offset, box.getY() );
        assertEquals( 2, RunningDesigner.onEdt( () -> document.getPage().getEditors().length ) );
    }

    @Test
    void deletingASectionRemovesItsElements() throws Exception
    {
        sectionCommand( detail.getSection( 0 ), "EditorSectionInfo.Insert_Section_Below" );
        Box box = drawBox( detail.getSection( 1 ), 60, 300 );

        sectionCommand( detail.getSection( 1 ), "EditorSectionInfo.Delete_Section" );
        assertEquals( 1, detail.getSectionCount() );
        // The box is detached from the report together with its section.
        assertNull( box.getParent() );
        assertEquals( 1, RunningDesigner.onEdt( () -> document.getPage().getEditors().length ) );
        assertEquals( engine.getSections(), RunningDesigner.onEdt( this::shownSections ) );
    }

    /**
     * Collects the section of each band of the design view's layout, in band order.
     */
    private List<Section> shownSections()
    {
        SectionLayout layout = document.getPage().sectionList;
        List<Section> shown = new ArrayList<>();
        for( int i = 0; i < layout.getBandCount(); i++ )
        {
            shown.add( layout.getBand( i ).getSection() );
        }
        return shown;
    }

    /**
     * Draws a box with the box tool of the Insert menu into a section, from a height to another below its top.
     */
    private Box drawBox( Section section, int fromY, int toY ) throws Exception
    {
        // Element count before drawing; the new box is expected right after the existing elements.
        int count = section.getElements().length;
        RunningDesigner.onEdt( () -> {
            InsertMenu.BOX_ACTION.actionPerformed( null );
            int top = document.getPage().findSectionModel( section ).getPosition();
            drag( document.getPage(), 1000, top + fromY, 3000, top + toY );
            return null;
        } );
        Element[] elements = section.getElements();
        assertEquals( count + 1, elements.length );
        // Taken at index count, the first position after the elements that were already there.
        return (Box)elements[count];
    }

    /**
     * Opens the popup menu of the section bar at a section and chooses a command.
     */
    private void sectionCommand( Section section, String key ) throws Exception
    {
        RunningDesigner.onEdt( () -> {
            DesignView page = document.getPage();
            SectionInfoPanel bar = document.getSideBar();
            // 10 units below the section's top, in pixels; the bar's rows are expected to line up
            // with the page's.
            int y = page.toPixels( page.findSectionModel( section ).getPosition() + 10 );
            // A right-button press with the popup-trigger flag set, which opens the section bar's
            // menu.
            bar.dispatchEvent( new MouseEvent( bar, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 5, y, 1,
                                               true, MouseEvent.BUTTON3 ) );
            // The popup just opened is the first element of the menu selection path.
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            JPopupMenu menu = (JPopupMenu)path[0];
            JMenuItem command = null;
            for( MenuElement item : menu.getSubElements() )
            {
                // Items are matched by their translated text and must be visible; on several
                // matches, the last one wins.
                if( ( (JMenuItem)item ).getText().equals( Messages.getMessage( key ) ) && ( (JMenuItem)item ).isVisible() )
                {
                    command = (JMenuItem)item;
                }
            }
            // The popup is hidden before the click so no menu stays open; if nothing matched, the
            // assertion reports the key.
            menu.setVisible( false );
            assertNotNull( command, key );
            command.doClick();
            return null;
        } );
    }

    /**
     * Coordinates are in report units; a step at the midpoint gives the view a movement in
     * between, as a real drag would.
     */
    private static void drag( DesignView page, int x1, int y1, int x2, int y2 )
    {
        page.dispatchEvent( mouse( page, MouseEvent.MOUSE_PRESSED, x1, y1 ) );
        page.dispatchEvent( mouse( page, MouseEvent.MOUSE_DRAGGED, ( x1 + x2 ) / 2, ( y1 + y2 ) / 2 ) );
        page.dispatchEvent( mouse( page, MouseEvent.MOUSE_DRAGGED, x2, y2 ) );
        page.dispatchEvent( mouse( page, MouseEvent.MOUSE_RELEASED, x2, y2 ) );
    }

    private static MouseEvent mouse( DesignView page, int id, int x, int y )
    {
        // Press and drag events carry the left-button mask; the release carries none, since no
        // button is held after it.
        int modifiers = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        return new MouseEvent( page, id, System.currentTimeMillis(), modifiers, page.toPixels( x ), page.toPixels( y ), 1, false,
                               MouseEvent.BUTTON1 );
    }
}
