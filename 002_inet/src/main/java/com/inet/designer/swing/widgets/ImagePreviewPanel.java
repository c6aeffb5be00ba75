/*
 * Shows a thumbnail of the file currently selected in a JFileChooser, acting on the chooser's
 * property change events. Selecting a file cancels any pending load and starts a SwingWorker that
 * builds the thumbnail off the event thread by adding the file as a picture to an empty report
 * engine. The worker's done() then sets the icon, or shows the no-preview text if building failed.
 * A directory change or a cleared selection resets the label to the no-preview text, and removing
 * the panel from its ancestors cancels the running worker.
 */
package com.inet.designer.swing.widgets;

import com.inet.designer.i18n.Messages;
import com.inet.report.RDC;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * This class creates an Image Preview Panel for the JFileChooser.
 */
public class ImagePreviewPanel extends JComponent implements PropertyChangeListener {
    /**the label to show the image. */
    private JLabel imageLabel = new JLabel();

    private JLabel headerLabel = new JLabel(Messages.getMessage("ChartDialog.Preview"));

    private String noPreviewText = Messages.getMessage("Nopreview");

    /**
     * The most recent thumbnail load; it is replaced on each new selection and is the only state
     * shared between propertyChange and the ancestor listener.
     */
    private SwingWorker<Image, Object> loadWorker;

    /**
     * Constructor initial this Panel. 
     */
    public ImagePreviewPanel(JFileChooser chooser) {
        setPreferredSize(new Dimension(150, 100));
        // The panel registers itself for every chooser property, but propertyChange reacts only to
        // directory and selected-file changes.
        chooser.addPropertyChangeListener(this);

        setLayout(new BorderLayout());
        headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        add(headerLabel, BorderLayout.NORTH);
        add(imageLabel, BorderLayout.CENTER);
        setBorder(BorderFactory.createLoweredBevelBorder());

        imageLabel.setHorizontalAlignment(SwingConstants.CENTER);

        addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorRemoved(AncestorEvent event) {
                if (loadWorker != null) {
                    // cancel(true) interrupts the background thread if the thumbnail is still
                    // being built when the panel leaves the component hierarchy.
                    loadWorker.cancel(true);
                }
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }

            @Override
            public void ancestorAdded(AncestorEvent event) {
            }
        });
    }

    /**
     * Updates the preview when the directory or the selected file of the chooser changes.
     */
    public void propertyChange(PropertyChangeEvent e) {
        final String prop = e.getPropertyName();
        if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
            imageLabel.setIcon(null);
            imageLabel.setText(noPreviewText);
            if (isShowing()) {
                repaint();
            }
            return;
        }
        if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
            if (e.getNewValue() != null) {
                if (loadWorker != null) {
                    // The previous load is cancelled so a slow earlier file does not keep running
                    // after the user moves to another one.
                    loadWorker.cancel(true);
                }
                imageLabel.setText(null);

                loadWorker = new SwingWorker<Image, Object>() {

                    // The picture and the thumbnail are both sized to the label's current width
                    // and height, so a 150x100 panel yields a thumbnail fitted to that label area.
                    protected Image renderThumbnail() throws Exception {
                        return RDC.createEmptyEngine("java").getArea(0).getSection(0).addPicture(0, 0,
                                                                                                 imageLabel.getWidth(),
                                                                                                 imageLabel.getHeight(),
                                                                                                 (File)e.getNewValue())
                                .createPictureMetaData().createThumbnail(imageLabel.getWidth(),
                                                                         imageLabel.getHeight());
                    }

                    @Override
                    protected void done() {
                        try {
                            // get() rethrows any exception from renderThumbnail wrapped in an
                            // ExecutionException, and throws CancellationException for a cancelled
                            // worker; both end in the catch branch.
                            Image image = get();
                            if (image != null) {
                                imageLabel.setIcon(new ImageIcon(image));
                                imageLabel.setText(null);
                            }
                        } catch (Exception e) {
                            imageLabel.setIcon(null);
                            imageLabel.setText(noPreviewText);
                        }
                    }

                    @Override
                    protected Image doInBackground() throws Exception {
                        return renderThumbnail();
                    }

                };
                loadWorker.execute();

            } else {
                // A null new value means the selection was cleared, so no load is started.
                imageLabel.setIcon(null);
                imageLabel.setText(noPreviewText);
            }
        }
    }
}
