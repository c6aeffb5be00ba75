/*
 * Preview section of the page layout dialog: it owns a PreviewRenderer and a PreviewImagePanel and
 * renders on a background thread. requestRender merges requests through renderPending, guarded by
 * the renderer's lock, so repeated calls before a render starts lead to one event-queue task. That
 * task interrupts any running render thread and starts a new "Page Preview" thread, which renders
 * and then posts a repaint. applyLayoutDefaults gives column width and label height non-zero
 * starting values when the layout type changes; commit does nothing.
 */
package com.inet.designer.dialog.pagelayout;

import com.inet.designer.dialog.pagelayout.PageLayoutDialog.UpdateType;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.util.DesignerLog;
import com.inet.report.ReportException;

import java.awt.BorderLayout;

import javax.swing.SwingUtilities;

public class PreviewPanel extends TitledPanel implements LayoutSection {
    
    private PreviewImagePanel imagePanel;
    private PreviewRenderer renderer;
    /**
     * Read and replaced only inside the event-queue task of requestRender.
     */
    private Thread renderThread;
    /**
     * Set by requestRender and cleared by the render thread as it starts, so a request arriving
     * during a render schedules a fresh one.
     */
    private boolean renderPending;


    /**
     * Create a new preview panel.
     *
     * @param model The model for the preview
     * @param controller the controller to use
     */
    public PreviewPanel(PageLayoutSettings model, PageLayoutDialog controller) {
        super(LanguageMessages.getMessage("PageLayoutDialog.preview.title"));

        this.renderer = new PreviewRenderer(model, controller);
        imagePanel = new PreviewImagePanel(this, renderer, model);

        setLayout(new BorderLayout());
        add(imagePanel);

    }

    /**
     * @inheritedDoc
     */
    @Override
    public void refresh(PageLayoutSettings model, UpdateType source) {
        // Renders only when needsRefresh sees new bounds or settings that differ from the last
        // stored copy.
        if (imagePanel.needsRefresh(imagePanel.getBounds())) {
            requestRender();
        }
    }
    
    /**
     * Render the image (and repaint on finish)
     */
    public void requestRender() {
        // The renderer object is the lock for renderPending, shared with the render thread.
        synchronized (renderer) {
            if (renderPending) {
                return;
            }
            renderPending = true;
        }
        SwingUtilities.invokeLater(new Runnable() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void run() {
                
                // Interrupting only signals; the old thread stops when its wait in
                // PreviewRenderer.executeEngine throws InterruptedException.
                if (renderThread != null && renderThread.isAlive()) {
                    // abort render
                    renderThread.interrupt();
                }
                
                renderThread = new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        
                        try {
                            synchronized (renderer) {
                                // Cleared before rendering starts, so settings changed during this
                                // render trigger another render with the newer values.
                                renderPending = false;
                            }
                            
                            renderer.renderPage(imagePanel.getBounds());
                            // The repaint is posted to the event queue, where paint picks up the
                            // new image from the renderer.
                            SwingUtilities.invokeLater(() -> {
                                    imagePanel.repaint();
                            });                       
                           
                        } catch (InterruptedException e) {
                            // terminated 
                            return;
                        } catch (ReportException e) {
                            // Error code 237 is not logged; other report errors are logged at info
                            // level. In both cases the previous image stays in the renderer.
                            if (e.getErrorCode() != 237) {
                                DesignerLog.info(e);
                            }
                        }
                        
                    }
                }, "Page Preview");
                renderThread.start();
            }
        });
    }

    /**
     * @inheritedDoc
     */
    @Override
    public void commit(PageLayoutSettings model, UpdateType source) {
        //nothing to do
    }

    /**
     * Apply the defaults to layout
     *
     * @param model The model to edit
     * @param source the source
     */
    @Override
    public void applyLayoutDefaults(PageLayoutSettings model, UpdateType source) {
        // Acts only when the layout type was changed.
        if (source == UpdateType.LAYOUT) {
            // For example, paper width 12000 with margins 1000 and 1000 gives column width (12000
            // - 2000) / 3 = 3333, using integer division.
            if (model.getLayoutType() != LayoutType.STANDARD && model.getColumnWidth() == 0 && model.getPaperWidth() > 0 && model.getLeftMargin() >= 0
                    && model.getRightMargin() >= 0) {
                //ensure that the column width sets to a non-zero value
                model.setColumnWidth((model.getPaperWidth() - model.getLeftMargin() - model.getRightMargin()) / 3);
            }
            if (model.getLayoutType() == LayoutType.LABEL && model.getLabelHeight() == 0 && model.getPaperHeight() > 0 && model.getBottomMargin() >= 0 && model.getTopMargin() >= 0) {
                // For example, paper height 16000 with margins 1000 and 1000 gives label height
                // 14000 / 10 = 1400.
                model.setLabelHeight((model.getPaperHeight() - model.getTopMargin() - model.getBottomMargin()) * 1 / 10);
            }
        }
    }
}
