/*
 * Keeps one RulerBar per band of the editor's section list and lays each one beside its band. The
 * zoom model and the section list both call stateChanged, which adds or removes bars until their
 * count matches the band count. If the counts already match, it lays the bars out again.
 * BandLayout then places bar i at the pixel top and height of band i. setFormat and
 * setScrollOffset push the unit and the scroll offset to every bar. Each bar also listens to the
 * editor's mouse, motion and selection events; addBand registers it and removeBand unregisters it.
 */
package com.inet.designer.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.inet.designer.ZoomModel;
import com.inet.designer.util.MeasureUnit;

/**
 * Holds one ruler bar for each band of the editor.
 */
public class BandContainer extends JPanel implements ChangeListener
{

    private MeasureUnit format;

    private ZoomModel model;

    private ArrayList<RulerBar> bands = new ArrayList<RulerBar>();

    /**
     * Last offset from setScrollOffset, kept so layoutContainer can apply it again after it moves
     * the bars.
     */
    private int scrollOffset;

    private DesignView editor;

    public BandContainer( DesignView editorPane, MeasureUnit format, ZoomModel model )
    {
        // The layout is set before anything else, and setFormat here only stores the format,
        // because no bars exist yet for its loop to update.
        setLayout( new BandLayout() );
        setFormat( format );
        this.model = model;
        this.editor = editorPane;
        // Both sources end in stateChanged, so a zoom change and a section change are handled by
        // the same count check.
        this.model.addChangeListener( this );
        editorPane.sectionList.addChangeListener( this );
    }

    /**
     * Bars are always appended, so index i in bands belongs to band i of the section list; the new
     * bar takes the current format field.
     */
    private void addBand()
    {
        RulerBar bar = new RulerBar( 1, format, model );
        add( bar );
        bands.add( bar );
        editor.addMouseMotionListener( bar );
        editor.addMouseListener( bar );
        editor.getSelectionModel().addChangeListener( bar );
    }

    /**
     * Unregisters exactly what addBand registered, so a removed bar stops getting editor events.
     */
    private void removeBand( RulerBar rb )
    {
        editor.removeMouseMotionListener( rb );
        editor.removeMouseListener( rb );
        editor.getSelectionModel().removeChangeListener( rb );
        bands.remove( rb );
        remove( rb );
    }

    /**
     * Set a new ruler format.
     * 
     * @param format the new format
     */
    public void setFormat( MeasureUnit format )
    {
        this.format = format;
        // Only existing bars need the new unit here; bars made later read it from the format
        // field.
        for( int i = 0; i < bands.size(); i++ )
        {
            bands.get( i ).setScale( format );
        }
    }

    /**
     * Called when the scroll offset has changed.
     * 
     * @param offset the new offset
     */
    public void setScrollOffset( int offset )
    {
        scrollOffset = offset;
        for( int i = 0; i < bands.size(); i++ )
        {
            bands.get( i ).setOffset( offset );
        }
    }

    @Override
    public void stateChanged( ChangeEvent e )
    {
        // Compares band and bar counts: with 3 bars and 5 bands, addBand runs twice; with 5 bars
        // and 3 bands, the bars at indexes 4 and then 3 are removed.
        if( editor.sectionList.getBandCount() > bands.size() )
        {
            for( int i = bands.size(); i < editor.sectionList.getBandCount(); i++ )
                addBand();
        }
        else if( editor.sectionList.getBandCount() < bands.size() )
        {
            // Runs from the end so each removal takes the last bar and the indexes still to visit
            // do not shift.
            for( int i = bands.size() - 1; i >= editor.sectionList.getBandCount(); i-- )
            {
                RulerBar rb = bands.get( i );
                removeBand( rb );
            }
        }
        else
        {
            doLayout();
            repaint();
        }
    }

    /**
     * Overrides every FlowLayout method it uses; add and remove calls are ignored because the bars
     * are tracked in the bands list.
     */
    class BandLayout extends FlowLayout
    {

        @Override
        public void addLayoutComponent( String s, Component c )
        {
        }

        @Override
        public void removeLayoutComponent( Component c )
        {
        }

        @Override
        public Dimension preferredLayoutSize( Container c )
        {
            // The ruler column is always 25 px wide and as high as the editor.
            return new Dimension( 25, editor.getHeight() );
        }

        @Override
        public Dimension minimumLayoutSize( Container c )
        {
            return new Dimension( 25, editor.getHeight() );
        }

        @Override
        public void layoutContainer( Container c )
        {
            // Walks the bands, not the bars, so each bar follows its band's position converted to
            // pixels at the current zoom.
            for( int i = 0; i < editor.sectionList.getBandCount(); i++ )
            {
                Band b = editor.sectionList.getBand( i );
                RulerBar rb = getBand( i );
                // A bar is missing when the list has more bands than bars; that band is skipped
                // until stateChanged adds its bar.
                if( rb != null )
                {
                    Insets ins = rb.getInsets();
                    int top = editor.toPixels( b.getPosition() );
                    // The top and bottom insets are taken off here and added back in setBounds, so
                    // the bar is the section height. With a section of 100 px, top
                    // inset 3 and bottom inset 2, h is 95 and the bar is 100 px high.
                    int h = editor.toPixels( b.getSectionHeight() ) - ins.top - ins.bottom;

                    rb.setBounds( 0, top, getWidth(), h + ins.top + ins.bottom );
                    // The origin and the offset are set after the bounds, so the bar's scale
                    // starts at the band's top and follows the current scroll position.
                    rb.setOrigin( top );
                    rb.setOffset( scrollOffset );

                }
            }
        }

        private RulerBar getBand( int index )
        {
            // Any index past the last bar gives null.
            if( index < bands.size() )
                return bands.get( index );
            return null;
        }
    }
}
