package com.inet.designer.dialog.pagelayout;

import com.inet.designer.dialog.pagelayout.PageLayoutDialog.ChangeReason;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.report.ReportException;

import java.awt.BorderLayout;

import javax.swing.SwingUtilities;

/**
 * Contains the preview image of the dialog. The concrete rendering is done by the PreviewImagePanel, this panel
 * basically just accts as a container and controller to start the renderer thread.
 */
public class PreviewPanel extends TitledPanel implements PageLayoutPanel
{

    private PreviewImagePanel previewImagePanel;

    private PagePreviewRenderer renderer;

    private Thread renderThread;

    /**
     * Guarded by the renderer's monitor. True from queuing a render until its thread starts, so
     * bursts of requests queue only one render.
     */
    private boolean renderPending;

    /**
     * Creates a new panel with the given controller and model.
     * 
     * @param model the model to access the settings.
     * @param controller the controller of the dialog.
     */
    public PreviewPanel( PageLayoutModel model, PageLayoutDialog controller )
    {
        super( Messages.getMessage( "PageLayoutDialog.preview.title" ) );
        renderer = new PagePreviewRenderer( model, controller );
        previewImagePanel = new PreviewImagePanel( this, renderer, model );
        setLayout( new BorderLayout() );

        add( previewImagePanel );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh( PageLayoutModel model, ChangeReason reason )
    {
        if( previewImagePanel.refreshIfChanged( previewImagePanel.getBounds() ) )
        {
            requestRender();
        }
    }

    /**
     * Requests a background rendering of the preview image. The rendering is executed in a separate thread of the
     * dialog so that this method returns immediately.
     */
    public void requestRender()
    {
        synchronized( renderer )
        {
            if( renderPending )
            {
                // prevent 2 renders gettings added to the event queue
                return;
            }
            renderPending = true;
        }
        SwingUtilities.invokeLater( new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on the event thread, so renderThread is only touched there. An older render
                // is interrupted before the new one starts.
                if( renderThread != null && renderThread.isAlive() )
                {
                    renderThread.interrupt();
                }
                renderThread = new Thread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            synchronized( renderer )
                            {
                                // Cleared before rendering, so a change arriving while rendering
                                // still queues a new render.
                                renderPending = false;
                            }
                            renderer.renderPreview( previewImagePanel.getBounds() );
                            // Repaint on the event thread. The panel picks up the new image
                            // through getPreviewImage.
                            SwingUtilities.invokeLater( () -> previewImagePanel.repaint() );
                        }
                        catch( InterruptedException e )
                        {
                            // as fast as possible
                        }
                        catch( ReportException e )
                        {
                            // 237: the execution was interrupted
                            if( e.getErrorCode() != 237 )
                            {
                                DesignerLog.logDebug( e );
                            }
                        }
                    }

                }, "Page Preview" );
                renderThread.start();
            }

        } );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void applyValues( PageLayoutModel model, ChangeReason reason )
    {
        // no fields to update
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void applyDefaults( PageLayoutModel model, ChangeReason reason )
    {
        // Default gaps are set only on a layout change, and only while the label size is 0 and the
        // paper and margins are valid.
        if( reason == ChangeReason.LAYOUT )
        {
            if( model.getLayoutType() != LayoutType.STANDARD && model.getLabelWidth() == 0
                    && model.getPaperWidth() > 0 && model.getLeftMargin() >= 0 && model.getRightMargin() >= 0 )
            {
                // Example: paper 12000 wide with margins 1000 and 1000 gives a horizontal gap of
                // 3333.
                model.setHorizontalGap( (model.getPaperWidth() - model.getLeftMargin() - model.getRightMargin()) / 3 );
            }
            if( model.getLayoutType() == LayoutType.LABEL && model.getLabelHeight() == 0
                    && model.getPaperHeight() > 0 && model.getTopMargin() >= 0 && model.getBottomMargin() >= 0 )
            {
                // Example: paper 17000 high with margins 1000 and 1000 gives a vertical gap of
                // 1500.
                model.setVerticalGap( (model.getPaperHeight() - model.getTopMargin() - model.getBottomMargin()) * 1
                        / 10 );
            }
        }
    }
}
