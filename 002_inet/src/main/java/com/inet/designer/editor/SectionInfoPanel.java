/*
 * Draws a strip beside the report design page that names each section of every area and, at grid
 * size 1, hatches sections that are suppressed or have a suppress formula. Painting walks the
 * page's band lists, converts unit positions to pixels and clips each band to the rows visible in
 * the row header; any zoom change from the zoom model triggers a repaint. Mouse handlers map the
 * clicked y pixel back to units to find the band under the cursor: a double left click opens the
 * section dialog, and a popup trigger loads that band into the shared menu and shows it. Menu
 * actions change the report, record an undo step through the editor's host and, except for
 * suppress, reload the report browser so its tree matches.
 */
package com.inet.designer.editor;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerMessages;
import com.inet.designer.ZoomModel;
import com.inet.designer.i18n.Messages;
import com.inet.designer.reportbrowser.ReportBrowser;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.report.Area;
import com.inet.report.Group;
import com.inet.report.ReportException;
import com.inet.report.Section;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel which displays section information in the left of the report.
 * 
 */
public class SectionInfoPanel extends JPanel implements ChangeListener {

    /**
     * While null, paint draws only a placeholder text; it can be replaced later through setEditor.
     */
    private DesignerDocument editor;

    /**
     * One menu serves all bands; the band it acts on is stored in it before each showing.
     */
    private final SectionPopupMenu popupMenu = new SectionPopupMenu();

    /**
     * Create a section info bar and register it for zoom changes.
     * 
     * @param zoomModel zoom model
     * @param editor the editor
     */
    public SectionInfoPanel( ZoomModel zoomModel, DesignerDocument editor ) {
        this.editor = editor;
        // Pixel positions depend on the zoom, so every zoom change must reach stateChanged and
        // repaint the strip.
        zoomModel.addChangeListener( this );
        installMouseHandlers();
    }

    private void installMouseHandlers() {
        this.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseClicked( MouseEvent e ) {
                // Equality with BUTTON1_MASK accepts only a left click without modifier keys; a
                // click count above one makes it a double click.
                if( e.getModifiers() == MouseEvent.BUTTON1_MASK && e.getClickCount() > 1 ) {
                    // Bands keep their positions in units, so the pixel y is converted before the
                    // lookup.
                    Band section = editor.getPage().sectionList.bandAtY( editor.getPage().toUnits( e.getY() ) );
                    openSectionDialog( section );
                }
            }

            @Override
            public void mouseReleased( MouseEvent e ) {
                // The popup trigger is checked on both release and press because platforms differ
                // in which of the two events carries it.
                if( e.isPopupTrigger() ) {
                    Band section = editor.getPage().sectionList.bandAtY( editor.getPage().toUnits( e.getY() ) );
                    popupMenu.setSection( section );
                    showPopupMenu( e, section );
                }
            }

            @Override
            public void mousePressed( MouseEvent e ) {
                if( e.isPopupTrigger() ) {
                    Band section = editor.getPage().sectionList.bandAtY( editor.getPage().toUnits( e.getY() ) );
                    popupMenu.setSection( section );
                    showPopupMenu( e, section );
                }

            }
        } );
    }

    /**
     * Sets the editor.
     * 
     * @param editor the editor
     */
    public void setEditor( DesignerDocument editor ) {
        this.editor = editor;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension( 150, 20 );
    }

    @Override
    public void paint( Graphics g ) {
        Graphics2D g2d = (Graphics2D)g;
        // Overriding paint bypasses paintComponent, so the background is filled here before
        // anything is drawn.
        g2d.setColor( getBackground() );
        g2d.fillRect( 0, 0, getWidth(), getHeight() );
        g2d.setColor( Color.black );
        if( editor == null ) {
            g.drawString( Messages.getMessage( "EditorSectionInfo.Section_Info" ), 10, 10 );
        } else {
            // Each entry is the band list of one area, painted in list order.
            ArrayList list = editor.getPage().sectionList.getBandLists();
            for( int i = 0; i < list.size(); i++ ) {
                paintSections( g2d, (BandList)list.get( i ) );
            }
        }
    }

    private void paintSections( Graphics2D g2d, BandList bandList ) {
        if( bandList == null )
            return;
        for( int i = 0; i < bandList.getSectionCount(); i++ ) {

            Band section = bandList.getSection( i );
            Area area = bandList.getArea();
            Section bandSection = section.getSection();
            // The height converts 60 units more than the section height; a section of 375 units is
            // drawn as 435 units.
            int top = editor.getPage().toPixels( section.getPosition() );
            int height = editor.getPage().toPixels( 60 + section.getSectionHeight() );
            int width = getWidth();
            int ymin = editor.getRowHeader().getViewPosition().y; // scroll offset
            int ymax = ymin + editor.getRowHeader().getHeight(); // bottom of the visible area

            // Sections that start at or below the bottom of the visible area are skipped; sections
            // above the top are still painted and cut off by the clip.
            if( top < ymax ) { // only paint, if the section is visible
                int y1 = top;
                // y2 serves as the clip height, the smaller of height minus 1 and ymax; with top
                // 100, height 50 and ymax 400 the clip is (0, 100, width, 49).
                int y2 = Math.min( height - 1, ymax );

                // The previous clip is restored after the band so the next band starts from the
                // unchanged clip.
                Shape oldClip = g2d.getClip();
                g2d.setClip( g2d.getClipRect().intersection( new Rectangle( 0, y1, width, y2 ) ) );
                g2d.setColor( getBackground() );
                // The checks run in a fixed order: an area suppress formula wins only while the
                // section itself is not suppressed, then area suppression, then a section formula,
                // then section suppression; formula cases pass 10 as the last hatch argument,
                // fixed suppression passes 5.
                if( DesignView.getGridSize() == 1 ) {
                    if( area.getSuppressFormula() != null && !area.getSuppressFormula().isEmpty() && !bandSection.isSuppress() ) {

                        DesignView.drawHatch( 2, top, width, height - 5, getInsets(), g2d, EditorConstants.grayColor, 10 );
                        // A strip of background colour one font height tall, starting 4 pixels
                        // below the top, is laid over the hatch so the title drawn later stays
                        // readable.
                        g2d.fillRect( 0, top + 4, width, g2d.getFontMetrics().getHeight() );
                    } else if( area.isSuppress() ) {
                        DesignView.drawHatch( 2, top, width, height - 5, getInsets(), g2d, EditorConstants.grayColor, 5 );
                        g2d.fillRect( 0, top + 4, width, g2d.getFontMetrics().getHeight() );
                    } else if( bandSection.getSuppressFormula() != null && !bandSection.getSuppressFormula().isEmpty() ) {

                        DesignView.drawHatch( 2, top, width, height - 5, getInsets(), g2d, EditorConstants.grayColor, 10 );
                        g2d.fillRect( 0, top + 4, width, g2d.getFontMetrics().getHeight() );
                    } else if( bandSection.isSuppress() ) {
                        DesignView.drawHatch( 2, top, width, height - 5, getInsets(), g2d, EditorConstants.grayColor, 5 );
                        g2d.fillRect( 0, top + 4, width, g2d.getFontMetrics().getHeight() );
                    }

                }
                String title = DesignerUtils.getAreaName( bandList.getArea() );
                // A suffix is added only when the area has several sections; if the name lookup
                // fails, the letter is derived from the index, so index 0 gives "a" and index 2
                // gives "c".
                if( bandList.getSectionCount() > 1 ) {
                    try {
                        title = title + " - " + bandSection.getSectionNameByNumber( i );
                    } catch( ReportException error ) {
                        title = title + " - " + (char)('a' + i); // show a,b,c ... if there is no name
                    }
                }
                g2d.setColor( Color.BLACK );
                g2d.drawString( title, 5, top + g2d.getFontMetrics().getHeight() );

                // The separator is drawn 2 pixels above the computed bottom of the band.
                g2d.drawLine( 0, top + height - 2, width, top + height - 2 );
                g2d.setClip( oldClip );
            }
        }
    }

    /**
     * Open the popup for a section.
     * 
     * @param e the mouse event
     * @param section the section
     */
    public void showPopupMenu( MouseEvent e, Band section ) {
        // Coordinates are relative to the event's source component, which is also where the menu
        // is shown.
        int x = e.getX();
        int y = e.getY();
        popupMenu.setSection( section );
        Section bandSection = section.getSection();

        Object area = bandSection.getParent();

        // group header or group footer area
        popupMenu.groupItem.setVisible( ((Area)area).getType() == 5 || ((Area)area).getType() == 6 );

        // Delete is offered only when the area keeps at least one other section and the data model
        // allows removing sections.
        popupMenu.deleteItem.setVisible( ((Area)area).getSectionCount() > 1 && DesignerApp.dataModel.isRemoveSectionAllowed() );

        popupMenu.suppressItem.setSelected( bandSection.isSuppress() );

        try {
            // Merge needs a following section: with three sections, the one at index 2 gets no
            // merge item. If the index lookup throws, an error is shown and the menu still opens.
            popupMenu.mergeItem.setVisible( bandSection.indexOf() < ((Area)area).getSectionCount() - 1 && DesignerApp.dataModel.isRemoveSectionAllowed() );
        } catch( Exception error ) {
            DesignerMessages.showError( error );
        }
        popupMenu.show( (Component)e.getSource(), x, y );
    }

    private void openSectionDialog( Band section ) {
        try {
            DesignerApp.dataModel.openSectionDialog( section.getSection() );
        } catch( Exception error ) {
            DesignerMessages.showError( error );
        }
    }

    private void openGroupDialog( Band section ) {
        // The section's parent is its area and the area's parent is cast to a group; the item for
        // this is shown only for group header and group footer areas.
        Area area = (Area)section.getSection().getParent();
        DesignerApp.dataModel.openGroupDialog( (Group)area.getParent() );
    }

    /**
     * Inserts a new section below a section of the report.
     * 
     * @param section the section
     */
    public void insertSection( Band section ) {
        try {
            // The new section is inserted after this one with a height of 375 units, and the bands
            // below it are laid out again. The report browser is reloaded afterwards so its tree
            // lists the new section.
            section.getEditor().insertSection( section.getEditor().indexOfSection( section ) + 1 ).setSectionHeight( 375 );
            // The undo step is recorded after the change so the history holds the state that
            // includes the new section.
            editor.getHost().addUndoStep( Messages.getMessage( "EditorSectionInfo.Insert_Section" ), true );
            ReportBrowser.getInstance().setReport( editor.getEngine() );
        } catch( Exception error ) {
            DesignerMessages.showError( error );
        }
    }

    private void deleteSection( Band section ) {
        try {
            // Deletion records the undo step before the layout refresh, while merging refreshes
            // first; both reload the browser last.
            editor.getPage().sectionList.removeBand( section );
            editor.getHost().addUndoStep( Messages.getMessage( "EditorSectionInfo.Delete_Section" ), true );
            editor.refreshLayout();
            ReportBrowser.getInstance().setReport( editor.getEngine() );
        } catch( Exception error ) {
            DesignerMessages.showError( error );
        }
    }

    private void mergeSection( Band section ) {
        try {
            editor.getPage().sectionList.absorbNext( section );
            editor.refreshLayout();
            editor.getHost().addUndoStep( Messages.getMessage( "EditorSectionInfo.Merge_Section" ), true );
            ReportBrowser.getInstance().setReport( editor.getEngine() );
        } catch( Exception error ) {
            DesignerMessages.showError( error );
        }
    }

    private void toggleSuppress( Band section ) {
        try {
            // The check box state was taken from this same flag when the menu was shown, so
            // selecting it flips the current setting.
            section.getSection().setSuppress( !section.getSection().isSuppress() );
            editor.refreshLayout();
            editor.getHost().addUndoStep( Messages.getMessage( "EditorSectionInfo.Suppress_Section" ), true );
        } catch( Exception error ) {
            DesignerMessages.showError( error );
        }
    }

    class SectionPopupMenu extends JPopupMenu implements ActionListener {

        private JCheckBoxMenuItem suppressItem = new JCheckBoxMenuItem();

        private JMenuItem sectionItem = new JMenuItem();

        private JMenuItem groupItem = new JMenuItem();

        private JMenuItem insertItem = new JMenuItem();

        private JMenuItem deleteItem = new JMenuItem();

        private JMenuItem mergeItem = new JMenuItem();

        /**
         * Stays null until the first popup trigger; each action uses the band set most recently.
         */
        private Band section = null;

        SectionPopupMenu() {
            suppressItem.setText( Messages.getMessage( "EditorSectionInfo.Suppress_Section" ) );
            sectionItem.setText( Messages.getMessage( "Section_Properties_" ) );
            groupItem.setText( Messages.getMessage( "Group_Properties_" ) );
            insertItem.setText( Messages.getMessage( "EditorSectionInfo.Insert_Section_Below" ) );
            deleteItem.setText( Messages.getMessage( "EditorSectionInfo.Delete_Section" ) );
            mergeItem.setText( Messages.getMessage( "EditorSectionInfo.Merge_Section_Below" ) );

            this.add( suppressItem );
            this.add( groupItem );
            this.add( insertItem );
            this.add( mergeItem );
            this.add( deleteItem );
            this.addSeparator();
            this.add( sectionItem );

            suppressItem.addActionListener( this );
            groupItem.addActionListener( this );
            insertItem.addActionListener( this );
            mergeItem.addActionListener( this );
            deleteItem.addActionListener( this );
            sectionItem.addActionListener( this );
        }

        public void setSection( Band section ) {
            this.section = section;
        }

        @Override
        public void actionPerformed( ActionEvent event ) {
            // Items are told apart by identity of the event source; any other source is only
            // logged.
            if( event.getSource() == sectionItem ) {
                openSectionDialog( section );
            } else if( event.getSource() == suppressItem ) {
                toggleSuppress( section );
            } else if( event.getSource() == groupItem ) {
                openGroupDialog( section );
            } else if( event.getSource() == insertItem ) {
                insertSection( section );
            } else if( event.getSource() == deleteItem ) {
                deleteSection( section );
            } else if( event.getSource() == mergeItem ) {
                mergeSection( section );
            } else {
                DesignerLog.logDebug( "Unexpected Event: " + event );
            }
        }
    }

    @Override
    public void stateChanged( ChangeEvent e ) {
        // Called by the zoom model on each zoom change; the repaint recomputes all pixel
        // positions.
        repaint();
    }
}
