package com.inet.designer.reportwizard;

import com.inet.designer.DesignerMessages;
import com.inet.html.InetHtmlEditorKit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.io.IOException;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * A panel, which can show a split panel as root container and can show/hide the given HTML content into the right part
 * of the split panel.
 */
public class HtmlPreviewPanel extends JPanel {

    private JTextPane editorPane = new JTextPane();

    private RootPaneContainer rootContainer;

    private JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, null, null);

    /**
     * Fixed preferred width of the preview; showPreview widens the window by this amount when the
     * preview opens.
     */
    private int previewWidth = 200;

    /**
     * @param rootPaneContainer the root pane container to change.
     */
    public HtmlPreviewPanel(RootPaneContainer rootPaneContainer) {
        super(new BorderLayout());
        // Fails early because showPreview and hidePreview swap the content pane of this container.
        if (rootPaneContainer == null) {
            throw new NullPointerException("'rootPaneContainer' is null");
        }
        this.rootContainer = rootPaneContainer;
        editorPane.setEditorKit(new InetHtmlEditorKit());
        editorPane.setEditable(false);

        buildComponents();
    }

    /**
     * Build the components.
     */
    protected void buildComponents() {
        splitPane.setDividerSize(5);
        splitPane.setBorder(null);
        add(new JScrollPane(editorPane), BorderLayout.CENTER);
    }

    /**
     * @return true if the preview is current shown. False otherwise.
     */
    public boolean isPreviewShown() {
        // The split pane only has a left component while the preview is shown, so this doubles as
        // the shown flag.
        return splitPane.getLeftComponent() != null;
    }

    /**
     * Show the preview with given url to the HTML content, if it isn't already shown.
     * 
     * @param url the url of the HTML content which should be loaded
     */
    public void showPreview(URL url) {
        if (url != null) {
            if (!isPreviewShown()) {
                Container oldContent = rootContainer.getContentPane();
                // Requires the content pane to already sit in a window; otherwise window is null
                // and the resize below throws.
                Window window = SwingUtilities.getWindowAncestor(oldContent);
                int oldWidth = getPreferredSize().width;
                Dimension oldSize = window.getSize();
                Insets contentInsets = window.getInsets();
                splitPane.setLeftComponent(oldContent);
                splitPane.setRightComponent(this);
                // The divider sits at the old window width minus the left inset, so the old
                // content keeps its width and the window grows by the preview width, e.g. 850 wide
                // plus 200 gives 1050.
                splitPane.setDividerLocation(oldSize.width - contentInsets.left);
                rootContainer.setContentPane(splitPane);
                window.setSize(oldSize.width + oldWidth, window.getHeight());
                window.setVisible(true);
            }
            // The page is loaded later on the event thread so the new layout is set up first; load
            // errors are shown to the user instead of thrown.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    try {
                        editorPane.setPage(url);
                    } catch (IOException e) {
                        DesignerMessages.showError(e);
                    }
                }
            });
        }
    }

    /**
     * Hide the preview of the HTML content, if it is currently shown.
     */
    public void hidePreview() {
        if (isPreviewShown()) {
            Component content = splitPane.getLeftComponent();
            Window window = SwingUtilities.getWindowAncestor(content);
            Dimension oldSize = window.getSize();
            Insets contentInsets = window.getInsets();
            // The preview's current width is taken before it leaves the split pane, since the user
            // may have moved the divider.
            int width = getSize().width;
            splitPane.setLeftComponent(null);
            splitPane.setRightComponent(null);
            rootContainer.setContentPane((Container)content);
            // Shrinks the window by the preview width, the right inset and the divider, roughly
            // undoing the growth in showPreview.
            window.setSize(oldSize.width - width - contentInsets.right - splitPane.getDividerSize(), oldSize.height);
            window.setVisible(true);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(previewWidth, super.getPreferredSize().height);
    }
}
