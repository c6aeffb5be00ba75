package com.inet.designer.dialog.pagelayout;

import com.inet.designer.HelpControl;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.LabelFormat;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.MeasureUnit;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlManager;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Allows the user to view and modify document page layout settings.
 */
public class PageLayoutDialog extends ControlPanel {

    /**
     * Describes what caused the recent refresh of the {@link PageLayoutDialog}.
     */
    public static enum ChangeReason {
        /**
         * The refresh has no specific cause, for example when it is requested with no reason.
         */
        DEFAULT,
        /**
         * The refresh is the result of a change to the orientation.
         */
        ORIENTATION,
        /**
         * The refresh is the result of a change to the layout type.
         */
        LAYOUT,
        /**
         * The refresh is the result of a change to one of the input fields.
         */
        FIELDVALUE,
        /**
         * The refresh is the result of a change to the label manufacturer.
         */
        MANUFACTURER,
        /**
         * The refresh is the result of a change to the selected paper type.
         */
        PAPER
    }

    /**
     * The third row holds the margin panel. A height of 0 hides it for the STANDARD layout.
     */
    private static final double[] STANDARD_ROWS = {TableLayout.PREFERRED, TableLayout.PREFERRED, 0, TableLayout.FILL};

    /**
     * Additional row for the margin section. Used when the current {@link LayoutType} is not
     * {@link LayoutType#STANDARD}.
     */
    private static final double[] ALTERNATE_ROWS = {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
                                                              TableLayout.FILL};

    private MarginsPanel marginPanel;

    private ColumnPanel paperSizePanel;

    private Collection<PageLayoutPanel> sections = new ArrayList<PageLayoutPanel>(7);

    private final Engine engine;

    private LayoutTypePanel unitPanel;

    private PageLayoutModel pageSettings;

    private MeasureUnit unitFormat;

    private PreviewPanel previewPanel;

    private OptionsPanel optionsPanel;

    private ControlManager manager;

    private Timer refreshTimer;

    private TableLayout layout;

    /**
     * Creates a new {@link PageLayoutDialog} instance.
     *
     * @param engine the {@link Engine} instance.
     */
    private PageLayoutDialog(Engine engine) {
        super(Messages.getMsg("Page_Layout"));
        this.engine = engine;
        // If PageLayoutModel or the content fails, the error is shown and pageSettings is left null,
        // so the panel is neither shown nor committed.
        try {
            this.pageSettings = new PageLayoutModel(engine);
            buildContent();
        } catch (ReportException e) {
            this.pageSettings = null;
            DesignerMessages.showError(e);
        }
    }

    /**
     * @return The {@link MeasureUnit} instance based on the preference option.
     */
    private MeasureUnit getUnitFormat() {
        if (unitFormat == null) {
            unitFormat = DesignerUtils.getMeasurementUnit();
        }
        return unitFormat;
    }

    /**
     * Creates and adds all components for this dialog.
     *
     * @throws ReportException thrown by the engine
     */
    private void buildContent() throws ReportException {
        PanelUtils.initialize();

        final JPanel content = new ScrollablePanel();
        // The preview column takes 37% of the width. The row spec depends on the layout type when
        // the dialog opens, and resizeAndPosition swaps it later.
        layout = new TableLayout(new double[]{TableLayout.PREFERRED, TableLayout.FILL, 0.37}, pageSettings.getLayoutType() == LayoutType.STANDARD ? STANDARD_ROWS
                : ALTERNATE_ROWS);

        content.setLayout(layout);
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        final PaperPanel paperPanel = new PaperPanel(this, pageSettings);
        content.add(paperPanel, "0,0");
        sections.add(paperPanel);

        unitPanel = new LayoutTypePanel(this, pageSettings);
        content.add(unitPanel, "1,0");
        sections.add(unitPanel);

        final OrientationPanel orientationPanel = new OrientationPanel(this, pageSettings);
        content.add(orientationPanel, "0,1");
        sections.add(orientationPanel);

        paperSizePanel = new ColumnPanel(this, pageSettings);
        content.add(paperSizePanel, "1,1");
        sections.add(paperSizePanel);

        marginPanel = new MarginsPanel(this, pageSettings);
        // The margin and options panels span columns 0 to 1, and the preview fills column 2 across
        // all rows.
        content.add(marginPanel, "0,2,1,2");
        sections.add(marginPanel);

        optionsPanel = new OptionsPanel(pageSettings, this);
        content.add(optionsPanel, "0,3,1,3");
        sections.add(optionsPanel);

        previewPanel = new PreviewPanel(pageSettings, this);
        content.add(previewPanel, "2,0,2,3");
        sections.add(previewPanel);

        // scroll pane without borders and with a transparent view port
        final JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        scrollPane.getViewport().setBorder(null);
        scrollPane.setViewportView(content);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);

        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Creates and shows the modal dialog for the {@link DesignerDocument}.
     *
     * @param document the current document instance
     */
    public static void show(final DesignerDocument document) {
        // The HelpControl manager is assigned after construction. Until then setCommitEnabled does
        // nothing because manager is null.
        final PageLayoutDialog dialogPanel = new PageLayoutDialog(document.getEngine());
        if (dialogPanel.pageSettings == null) {
            return;
        }
        final ControlManager manager = new HelpControl(dialogPanel, Messages.getMsg("Page_Layout"));
        dialogPanel.manager = manager;

        final JDialog dialog = ControlDialog.create(manager, document, Messages.getMsg("Page_Layout"));
        dialog.setName("pagelayout_dialog");
        dialog.pack();
        dialog.setVisible(true);

        // This runs after setVisible returns, so the modal dialog is closed by the time the view
        // refreshes.
        document.refreshLayout();
    }

    /**
     * Resizes and repositions the dialog so all components are visible using the active screen.
     */
    private void resizeAndPosition() {
        Window dialog = SwingUtilities.getWindowAncestor(this);

        if (!(dialog instanceof JDialog)) {
            return;
        }

        // The row spec has to be swapped before the preferred height is read. Otherwise the margin
        // row would keep its old height of 0 or PREFERRED.
        layout.setRow(pageSettings.getLayoutType() == LayoutType.STANDARD ? STANDARD_ROWS : ALTERNATE_ROWS);

        // The height follows the preferred size, and the width the user chose is kept unless it is too narrow for the
        // fields of the column panel, whose FILL columns would get no width.
        dialog.setSize(Math.max(dialog.getSize().width, dialog.getPreferredSize().width), dialog.getPreferredSize().height);

        Object parent = ((JDialog) dialog).getParent();

        // getLocationOnScreen throws unless the component is showing, so repositioning is skipped
        // while the dialog or its parent is hidden.
        if (parent != null && ((Component) parent).isShowing() && dialog.isShowing()) {
            /*
             * Get the bounds of the screen the dialog is on
             */
            Rectangle parentBounds = dialog.getGraphicsConfiguration().getBounds();

            /*
             * Get the usable area of the screen without its insets
             */
            Rectangle screenBounds = (Rectangle) parentBounds.clone();
            Insets screenInsets = getScreenInsets((JDialog) dialog);
            screenBounds.x += screenInsets.left;
            screenBounds.y += screenInsets.top;
            screenBounds.width -= (screenInsets.left + screenInsets.right);
            screenBounds.height -= (screenInsets.top + screenInsets.bottom);

            /*
             * Calculate the position of the child window
             */
            Dimension d = dialog.getSize();
            Point location = ((JDialog) dialog).getLocationOnScreen();
            Point newLocation = new Point(location.x, location.y);

            // Try to make child fully visible
            if (newLocation.x + d.width > screenBounds.x + screenBounds.width
                    && newLocation.x < parentBounds.x + parentBounds.width) {
                newLocation.x = (screenBounds.x + screenBounds.width) - d.width;
            }
            if (newLocation.y + d.height > screenBounds.y + screenBounds.height
                    && newLocation.y < parentBounds.y + parentBounds.height) {
                newLocation.y = (screenBounds.y + screenBounds.height) - d.height;
            }

            // Child should always be at least somewhat visible
            if (newLocation.x < screenBounds.x) {
                newLocation.x = screenBounds.x;
            }
            if (newLocation.y < screenBounds.y) {
                newLocation.y = screenBounds.y;
            }

            dialog.setLocation(newLocation);
        }
    }

    /**
     * Returns the insets of the screen the dialog is on.
     *
     * @param window the active window
     * @return the insets of the dialog's screen
     * @see Toolkit#getScreenInsets(java.awt.GraphicsConfiguration)
     */
    protected static Insets getScreenInsets(JDialog window) {
        return Toolkit.getDefaultToolkit().getScreenInsets(window.getGraphicsConfiguration());
    }

    /**
     * Restores the default values.
     *
     * @param engine the {@link Engine} instance.
     */
    public static void applyDefaults(Engine engine) {
        // The panel is built without being shown, so restoreDefaults skips resizing because there
        // is no JDialog ancestor, and commit writes the defaults straight to the engine.
        final PageLayoutDialog dialogPanel = new PageLayoutDialog(engine);
        if (dialogPanel.pageSettings == null) {
            return;
        }
        dialogPanel.restoreDefaults();
        dialogPanel.commit();
    }

    public Icon getIcon() {
        return DesignerIcons.getIcon("large/pagelayout_32.gif"); //$NON-NLS-1$
    }

    public String getDescription() {
        return Messages.getMsg("PageLayoutDialog.description"); //$NON-NLS-1$
    }

    /**
     * Refresh all child panels. First the values of all sections are applied, then validated, then all child panels
     * are updated to reflect the new values in their UI.
     *
     * @param reason the cause of the refresh, <code>null</code> is treated as {@link ChangeReason#DEFAULT}
     */
    public void refresh(ChangeReason reason) {
        if (reason == null) {
            reason = ChangeReason.DEFAULT;
        }

        // There are three separate passes, and their order matters: every section applies its
        // values before any section validates, and all validation ends before any UI update.
        // Validation can therefore see the values of all sections, and no panel redraws from a
        // half-applied state.
        for (final PageLayoutPanel section : sections) {
            section.applyValues(pageSettings, reason);
        }

        for (final PageLayoutPanel section : sections) {
            section.applyDefaults(pageSettings, reason);
        }

        for (final PageLayoutPanel section : sections) {
            section.refresh(pageSettings, reason);
        }
        requestVerify();
        invalidate();
        // Only a LAYOUT change can switch between STANDARD_ROWS and ALTERNATE_ROWS, so only a
        // LAYOUT change needs the dialog to be resized.
        if (ChangeReason.LAYOUT == reason) {
            resizeAndPosition();
        }
    }

    /**
     * Schedule a refresh after the values changed.
     */
    public void scheduleRefresh() {
        // A hidden panel never schedules a refresh. This covers the instance created by
        // applyDefaults, which is never shown.
        if (!isShowing()) {
            return;
        }
        // Each call restarts the 750 ms delay, so a burst of field edits leads to one FIELDVALUE
        // refresh after the last edit.
        if (refreshTimer != null) {
            refreshTimer.stop();
        }
        refreshTimer = new Timer(750, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                refresh(ChangeReason.FIELDVALUE);
            }
        });
        // The timer fires only once per schedule.
        refreshTimer.setRepeats(false);
        refreshTimer.start();
    }

    @Override
    public void commit() {
        try {
            pageSettings.writeTo(engine);
        } catch (ReportException e) {
            DesignerMessages.showError(e);
        }
    }

    @Override
    public Message verify(boolean onCommit) {

        // Values are pulled from the UI and validated only on commit, so the committed settings
        // match what is shown. Without onCommit the stored pageSettings are checked as they stand.
        if (onCommit) {
            for (final PageLayoutPanel section : sections) {
                section.applyValues(pageSettings, ChangeReason.DEFAULT);
            }

            for (final PageLayoutPanel section : sections) {
                section.applyDefaults(pageSettings, ChangeReason.DEFAULT);
            }

        }

        // Negative values are checked first and end the method early. Because of this, the later
        // margin and size comparisons never see negative input.
        Message message = checkNegativeValues();
        if (message != null) {
            setCommitEnabled(false);
            return message;
        }
        // the page margins are not checked for labels
        if (pageSettings.getLayoutType() != LayoutType.LABEL) {
            // check margins
            if ((Long.valueOf(pageSettings.getLeftMargin()) + pageSettings.getRightMargin()) >= pageSettings.getPaperWidth()) {
                setCommitEnabled(false);
                return new Message(1, Messages.getMsg("PageLayoutDialog.error.leftright_margins_too_wide"));
            }
            // The top and bottom margins are summed as long for the same overflow reason. The
            // check is reached only for layouts other than LABEL.
            if ((Long.valueOf(pageSettings.getBottomMargin()) + pageSettings.getTopMargin()) >= pageSettings.getPaperHeight()) {
                setCommitEnabled(false);
                return new Message(1, Messages.getMsg("PageLayoutDialog.error.topbottom_margins_too_wide"));
            }
        }

        // check for too small width or height
        if (pageSettings.getLayoutType() != LayoutType.STANDARD) {
            // The value 100 is in the same internal units as the page settings, and toUnitValue
            // converts it for display. The choice argument is 1 for MULTICOLUMN and 0 otherwise,
            // which selects the message variant.
            if (pageSettings.getLabelWidth() < 100) {

                setCommitEnabled(false);
                return new Message(
                    1,
                        Messages.formatMessage("PageLayoutDialog.error.Label_width_too_small", new Object[]{ pageSettings.getLayoutType() == LayoutType.MULTICOLUMN ? 1 : 0,
                                                                             getUnitFormat().fromTwips(100),
                                                                             getUnitFormat().toString() }));

            }
            boolean userDefinedLabel = pageSettings.getLayoutType() == LayoutType.LABEL && pageSettings.getLabelFormat() == LabelFormat.USER_DEFINED;
            if (pageSettings.getLayoutType() == LayoutType.MULTICOLUMN
                || userDefinedLabel) {

                // The page width is widened to long before the margins are subtracted, so the
                // printable width cannot wrap around. As an example, a page width of 12000 with
                // margins of 1000 and 1000 leaves 10000, and any label width above that is
                // rejected.
                if (pageSettings.getLabelWidth() > Long.valueOf(pageSettings.getPaperWidth())
                        - pageSettings.getLeftMargin() - pageSettings.getRightMargin()) {
                    setCommitEnabled(false);
                    return new Message(
                                       1,
                            Messages.getMsg("PageLayoutDialog.error.Label_width_too_wide", pageSettings.getLayoutType() == LayoutType.MULTICOLUMN ? 1 : 0));
                }
            }
            if (pageSettings.getLayoutType() == LayoutType.LABEL
                    && pageSettings.getLabelHeight() < 100) {
                setCommitEnabled(false);
                return new Message(
                    1,
                        Messages.getMsg("PageLayoutDialog.error.Label_height_too_small",
                                                   getUnitFormat().fromTwips(100), getUnitFormat().toString()));
            }
            // The check against printable height runs only for a user-defined LABEL format. For
            // MULTICOLUMN and non-user-defined labels, only the minimum height of 100 applies.
            if (userDefinedLabel && pageSettings.getLabelHeight() > Long.valueOf(pageSettings.getPaperHeight())
                    - pageSettings.getTopMargin() - pageSettings.getBottomMargin()) {
                setCommitEnabled(false);
                return new Message(1, Messages.getMsg("PageLayoutDialog.error.label_height_too_wide"));
            }
        }
        // Every path that returns an error disables commit first. This line re-enables it only
        // when every check has passed.
        setCommitEnabled(true);
        return null;
    }

    private void setCommitEnabled(boolean enable) {
        if (manager != null) {
            manager.firePropertyChange("COMMIT", enable ? "ENABLE" : "DISABLE");
        }
    }

    /**
     * @return an {@link Message} if a negative value is found in one of the input fields.
     */
    private Message checkNegativeValues() {
        if (pageSettings.getTopMargin() < 0 || pageSettings.getLeftMargin() < 0
                || pageSettings.getRightMargin() < 0 || pageSettings.getBottomMargin() < 0
                || pageSettings.getPaperHeight() < 0 || pageSettings.getPaperWidth() < 0
                || pageSettings.getLabelHeight() < 0 || pageSettings.getLabelWidth() < 0
                || pageSettings.getHorizontalGap() < 0 || pageSettings.getVerticalGap() < 0) {
            return new Message(1, Messages.getMsg("PageLayoutDialog.error.negative_value"));
        }
        return null;
    }

    public Action[] getAdditionalActions() {
        AbstractAction save = new AbstractAction(Messages.getMsg("PageLayoutDialog.Button_Save_as_Default")) {

            public void actionPerformed(ActionEvent e) {
                saveAsDefault();
            }
        };
        AbstractAction restore = new AbstractAction(Messages.getMsg("PageLayoutDialog.Button_Restore_Defaults")) {

            public void actionPerformed(ActionEvent e) {
                restoreDefaults();
            }
        };
        return new Action[]{save, restore};
    }

    /**
     * Saves the current settings from the dialog as default.
     */
    public void saveAsDefault() {

        Message message;
        // Invalid settings are not saved as defaults. The reason is only logged, and no error
        // dialog is shown.
        if ((message = verify(false)) != null) {
            DesignerMessages.logInfo(message.getMessage());
            return;
        }
        // Only the options panel is applied here, and the other sections are expected to be
        // current from earlier refreshes.
        optionsPanel.applyValues(pageSettings, ChangeReason.DEFAULT);

        pageSettings.saveAsDefault();
    }

    /**
     * Restores the default settings to the dialog.
     */
    public void restoreDefaults() {
        // The options are applied before the defaults are restored. restoreDefaults may read them.
        optionsPanel.applyValues(pageSettings, ChangeReason.DEFAULT);

        LayoutType oldUtil = pageSettings.getLayoutType();
        try {
            pageSettings.restoreDefaults();
        } catch (ReportException e1) {
            DesignerLog.logError(e1);
        }
        requestVerify();
        for (final PageLayoutPanel section : sections) {
            section.refresh(pageSettings, ChangeReason.DEFAULT);
        }
        // A resize happens only when the restored defaults changed the layout type, since only
        // that changes the row spec.
        if (oldUtil != pageSettings.getLayoutType()) {
            invalidate();
            resizeAndPosition();
        }
    }

    @Override
    public String help() {
        return "PageLayout";
    }

    /**
     * A {@link JPanel} that adjusts its viewport width to avoid horizontal scrolling.
     */
    private static class ScrollablePanel extends JPanel implements Scrollable {

        /**
         * @see javax.swing.Scrollable#getPreferredScrollableViewportSize()
         */
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        /**
         * @see javax.swing.Scrollable#getScrollableBlockIncrement(java.awt.Rectangle, int, int)
         */
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 100;
        }

        /**
         * @see javax.swing.Scrollable#getScrollableTracksViewportHeight()
         */
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }

        /**
         * @see javax.swing.Scrollable#getScrollableTracksViewportWidth()
         */
        public boolean getScrollableTracksViewportWidth() {
            // Tracking the viewport width rules out horizontal scrolling. Height is not tracked,
            // so vertical scrolling stays possible.
            return true;
        }

        /**
         * @see javax.swing.Scrollable#getScrollableUnitIncrement(java.awt.Rectangle, int, int)
         */
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 20;
        }
    }

}
