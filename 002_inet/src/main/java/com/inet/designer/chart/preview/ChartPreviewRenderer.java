package com.inet.designer.chart.preview;

import com.inet.designer.chart.ChartModelConverter;
import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.editor.border.BorderRenderer;
import com.inet.designer.editor.properties.BorderPropertiesPage;
import com.inet.designer.editor.properties.PropertiesEditorInit;
import com.inet.report.Chart2;
import com.inet.report.DChartSample;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Observable;

import javax.swing.SwingUtilities;

/**
 * Helper class to supply preview images for the {@link PreviewPopup}.
 * Observers are notified on the event dispatch thread once the settings of the
 * associated {@link ChartPropertiesDialog} have stopped changing; they can then
 * fetch a fresh image with {@link #getPreviewImage()}.
 */
public class ChartPreviewRenderer extends Observable implements ActionListener
{

    /**
     * Source of the chart and of the pending configuration; obtained once from the shared dialog
     * instance.
     */
    private ChartPropertiesDialog settings;

    /**
     * Private serialized copy of the dialog's chart, so preview changes never touch the edited
     * chart. Null after cleanUp() or when cloning failed, which turns getPreviewImage() into a
     * plain cache read.
     */
    private Chart2 chart;

    private Image previewImage;

    /**
     * Starts true so the first getPreviewImage() call renders an image.
     */
    private boolean dirty = true;

    /**
     * Ensures at most one settle thread at a time; set on each change burst and cleared on the EDT
     * after observers were notified.
     */
    private boolean refreshScheduled = false;

    /**
     * Volatile because it is written by the caller of actionPerformed and polled by the settle
     * thread.
     */
    private volatile long lastChangeTime = 0;

    public ChartPreviewRenderer()
    {
        settings = ChartPropertiesDialog.getInstance();
        chart = cloneChart(settings.getChart());
        settings.getPropertyRelay().setActionListener(this);
    }

    public void actionPerformed( ActionEvent e )
    {
        // Every change restarts the quiet period, so a burst of edits yields a single
        // notification.
        lastChangeTime = System.currentTimeMillis();
        if( !refreshScheduled )
        {
            refreshScheduled = true;
            Thread thread = new Thread(new Runnable()
            {

                public void run()
                {
                    try
                    {
                        // delay evaluation until the changes settle 
                        while( System.currentTimeMillis() - lastChangeTime <= 500 )
                        {
                            Thread.sleep( 20 );
                        }
                    }
                    catch( InterruptedException e )
                    {
                        // ignored, the evaluation is done anyway
                    }

                    // switch to AWT EDT for the callback
                    SwingUtilities.invokeLater(new Runnable()
                    {

                        public void run()
                        {
                            try
                            {
                                // Set on the EDT right before notification so the observer's
                                // getPreviewImage() call renders anew.
                                dirty = true;
                                ChartPreviewRenderer.this.setChanged();
                                ChartPreviewRenderer.this.notifyObservers();
                            }
                            finally
                            {
                                // In finally so an observer exception cannot block all later
                                // refreshes.
                                refreshScheduled = false;
                            }
                        }
                    } );

                }
            } );
            thread.setPriority( Thread.MIN_PRIORITY );
            thread.start();
        }

    }

    /**
     * @return the preview image of the current settings, or null if they are not valid.
     */
    public Image getPreviewImage()
    {
        // Renders at most once per notification; otherwise returns the cached image.
        if( chart != null && dirty )
        {
            // Cleared before rendering, so an invalid configuration is not re-checked until the
            // next change.
            dirty = false;
            if( settings.getVerifyResult().isEnabled() )
            {
                // apply changes from chart properties to the chart 
                ChartModelConverter.applyToChart( settings.collectConfig(), chart );
                // apply changes from border properties 
                ((BorderPropertiesPage)PropertiesEditorInit.borderPage).applyTo(chart);
                // Called after both apply steps so the sample sees the updated chart.
                chart.resetReferences();
                DChartSample sample = new DChartSample( chart );
                // maximum picture size = 2 x preview size
                Dimension dim = PreviewPopup.getPopupSize();
                int w = dim.width;
                int h = dim.height;
                int inset = 6;
                // Renders at twice the popup size and scales down afterwards for a smoother
                // result; with the 290x215 popup this is 580x430.
                BufferedImage image = sample.getImage( w * 2, h * 2, inset);
                Graphics g = image.createGraphics();
                // The border is drawn half the inset in from each edge; with inset 6 that is
                // offset 3 and size 574x424 at the doubled scale.
                BorderRenderer.paintLines(g, chart, inset / 2, inset / 2, w * 2 - 2 * (inset / 2), h * 2 - 2 * (inset / 2), 1, 4);
                g.dispose();
                previewImage = image.getScaledInstance( w, h, Image.SCALE_SMOOTH );
            }
            else
            {
                previewImage = null;
            }
        }
        return previewImage;
    }

    /**
     * cleans up all cached data to avoid memory leaks. 
     */
    public void cleanUp()
    {
        previewImage = null;
        // Drops the chart reference, which turns later getPreviewImage() calls into plain cache
        // reads.
        chart = null;
    }

    /**
     * Clones a {@link Chart2} by using serialization.
     * @param original the {@link Chart2} to clone.
     * @return the clone, or null if cloning failed.
     */
    private static final Chart2 cloneChart( Chart2 original )
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream( baos );
            oos.writeObject( original );
            byte[] buffer = baos.toByteArray();
            // The bytes are taken before close(); ObjectOutputStream buffers internally, so
            // flushing or closing must happen before the bytes are complete, and toByteArray()
            // before close() relies on writeObject having flushed block data.
            oos.close();

            ByteArrayInputStream bais = new ByteArrayInputStream( buffer );
            ObjectInputStream ois = new ObjectInputStream( bais );
            Chart2 clone = (Chart2)ois.readObject();
            ois.close();
            return clone;
        }
        catch( Exception e )
        {
            // Any failure yields a null chart, and the renderer then never produces an image.
            return null;
        }
    }
}
