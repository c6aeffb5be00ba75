/*
 * Shows a page layout editor inside a control dialog, where seven section panels all edit one
 * shared PageLayoutSettings model loaded from the report engine. Edits flow through refresh, which
 * runs three passes over every section in insertion order: storeValues copies widget values into
 * the model, adjustValues reconciles values that depend on each other, and updateView redraws the
 * widgets. verify checks margins, label sizes and signs, and enables or disables the commit button
 * through the control manager. commit writes the model back to the engine. Field edits are
 * debounced by a timer, and a change of layout type resizes the dialog and keeps it on screen.
 */
package com.inet.designer.dialog.pagelayout;

import com.inet.designer.DesignerControlManager;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.LabelFormat;
import com.inet.designer.editor.EditorWindow;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.FontSizeConverter;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlManager;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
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
 * The main dialog of the page layout component.
 */
public class PageLayoutDialog extends ControlPanel {

    /**
     * Enum representing what sort of update is requested.
     */
    public enum UpdateType {

        /**
         * Default update, recalculate everything.
         */
        DEFAULT,

        /**
         * The orientation has changed.
         */
        ORIENTATION,

        /**
         * The layout selection has changed.
         */
        LAYOUT,

        /**
         * A field value has changed.
         */
        FIELDVALUE,

        /**
         * The manufacturer has changed.
         */
        MANUFACTURER,

        /**
         * The paper has changed.
         */
        PAPER;
    }

    /**
     * Row heights for the standard layout: the third row, which holds the margin panel, has height
     * 0, so that panel collapses.
     */
    private static final double[] ROWS_STANDARD = new double[]{TableLayout.PREFERRED, TableLayout.PREFERRED, 0,
        TableLayout.FILL};

    /**
     * Row heights for every other layout type: the first three rows use their preferred height, so
     * the margin panel row is visible.
     */
    private static final double[] ROWS_OTHER = new double[]{TableLayout.PREFERRED, TableLayout.PREFERRED,
        TableLayout.PREFERRED, TableLayout.FILL};

    private final Engine engine;

    /**
     * Holds the panels added in buildLayout, in the order they were added; refresh, verify and
     * restoreDefaults walk them in this order. The capacity of 7 matches the seven panels.
     */
    private Collection<LayoutSection> sections = new ArrayList<LayoutSection>(7);

    private MarginPanel marginPanel;

    private SizePanel sizePanel;

    private PaperPanel paperPanel;

    /**
     * Shared by every section panel; it stays null if loading the settings in the constructor
     * throws.
     */
    private PageLayoutSettings model;

    /**
     * Filled lazily by getUnits and then reused.
     */
    private FontSizeConverter units;

    private PreviewPanel previewPanel;

    private ColumnPanel columnPanel;

    /**
     * Kept so that repositionDialog can swap the row specification when the layout type changes.
     */
    private TableLayout layout;

    /**
     * The pending debounce timer; each call to scheduleFieldValueUpdate replaces it.
     */
    private Timer refreshTimer;

    /**
     * Set only by showDialog. It stays null for the hidden instance made by resetAndCommit, so
     * setCommitEnabled does nothing there.
     */
    private ControlManager controlManager;

    /**
     * @param engine the report engine
     */
    private PageLayoutDialog(Engine engine) {

        super(LanguageMessages.getMessage("Page_Layout"));
        this.engine = engine;

        // A ReportException from loading the settings or building the panels is shown to the user
        // and the constructor returns normally, so model and the panel fields can be left unset.
        try {
            model = new PageLayoutSettings(engine);
            buildLayout();
        } catch (ReportException ex) {
            DesignerMessages.showError(ex);
        }
    }

    /**
     * @return the current measurement type
     */
    private FontSizeConverter getUnits() {

        // Fetched once on first use and cached for the life of this panel.
        if (units == null) {
            units = DesignerUtils.getMeasurement();
        }

        return units;
    }

    private void buildLayout() throws ReportException {

        PageLayoutHelper.init();

        JPanel pane = new ScrollablePanel();

        // TableLayout takes a value between 0 and 1 as a fraction of the total space, so the third
        // (preview) column gets 37% of the width. The row specification is chosen from the layout
        // type as it is when the panel is built.
        layout = new TableLayout(new double[]{TableLayout.PREFERRED, TableLayout.FILL, 0.37},
            model.getLayoutType() == LayoutType.STANDARD ? ROWS_STANDARD : ROWS_OTHER);
        pane.setLayout(layout);

        pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Constraint strings are "column,row", or "col1,row1,col2,row2" for a span across several
        // cells.
        OrientationPanel orientationPanel = new OrientationPanel(this, model);
        pane.add(orientationPanel, "0,0");
        sections.add(orientationPanel);

        paperPanel = new PaperPanel(this, model);
        pane.add(paperPanel, "1,0");
        sections.add(paperPanel);

        LayoutPanel layoutPanel = new LayoutPanel(this, model);
        pane.add(layoutPanel, "0,1");
        sections.add(layoutPanel);

        sizePanel = new SizePanel(this, model);
        pane.add(sizePanel, "1,1");
        sections.add(sizePanel);

        marginPanel = new MarginPanel(this, model);
        // Spans columns 0 to 1 in row 2, which has zero height in the standard layout.
        pane.add(marginPanel, "0,2,1,2");
        sections.add(marginPanel);

        columnPanel = new ColumnPanel(model, this);
        pane.add(columnPanel, "0,3,1,3");
        sections.add(columnPanel);

        previewPanel = new PreviewPanel(model, this);
        // The preview fills column 2 across all four rows.
        pane.add(previewPanel, "2,0,2,3");
        sections.add(previewPanel);

        // The scroll pane's borders and opacity are removed so the content blends into the dialog.
        // ScrollablePanel tracks the viewport width, so only vertical scrolling can occur.
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        scrollPane.getViewport().setBorder(null);
        scrollPane.setViewportView(pane);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);

    }

    /**
     * Create dialog and show it.
     *
     * @param editorWindow parent window
     */
    public static void showDialog(EditorWindow editorWindow) {

        PageLayoutDialog pageLayout = new PageLayoutDialog(editorWindow.getEngine());

        DesignerControlManager manager = new DesignerControlManager(pageLayout, LanguageMessages.getMessage("Page_Layout"));
        // Assigned after construction because the manager itself needs the panel as an argument.
        pageLayout.controlManager = manager;

        JDialog dialog = ControlDialog.create(manager, editorWindow, LanguageMessages.getMessage("Page_Layout"));
        dialog.setName("pagelayout_dialog");
        dialog.pack();
        dialog.setVisible(true);
        editorWindow.refresh();
    }

    /**
     * Acts only when the panel is hosted in a JDialog; a panel without a window, such as the one
     * from resetAndCommit, returns at once.
     */
    private void repositionDialog() {

        Window win = SwingUtilities.getWindowAncestor(this);
        if (win instanceof JDialog == false) {
            return;
        }

        JDialog dialog = (JDialog)win;

        // Keeps the current width and sets the height to the new preferred height, so the dialog
        // grows or shrinks with the margin row.
        layout.setRow(model.getLayoutType() == LayoutType.STANDARD ? ROWS_STANDARD : ROWS_OTHER);
        dialog.setSize(dialog.getSize().width, dialog.getPreferredSize().height);

        // getLocationOnScreen throws if the component is not showing, so the position is corrected
        // only for a visible dialog with a visible parent.
        if (dialog.getParent() == null || dialog.getParent().isShowing() == false || dialog.isShowing() == false) {
            return;
        }

        //fit result inside viewport
        Rectangle screenBounds = dialog.getGraphicsConfiguration().getBounds();
        // Usable screen area: the full screen bounds minus the screen insets, for example a
        // taskbar.
        Rectangle screenBinds = (Rectangle)screenBounds.clone();
        Insets insets = getDialogInsets(dialog);
        screenBinds.x += insets.left;
        screenBinds.y += insets.top;
        screenBinds.width = screenBinds.width - insets.left - insets.right;
        screenBinds.height = screenBinds.height - insets.top - insets.bottom;

        Dimension dialogDim = dialog.getSize();
        Point dialogPos = dialog.getLocationOnScreen();
        Point dialogResult = new Point(dialogPos.x, dialogPos.y);

        // Moves the dialog left when its right edge passes the usable area, but only while its
        // left edge is still on this screen. Example: usable width 1920, dialog width 600 at
        // x=1500; the right edge 2100 > 1920, so x becomes 1320.
        if (dialogResult.x + dialogDim.width > screenBinds.x + screenBinds.width
            && dialogResult.x < screenBounds.x + screenBounds.width) {
            dialogResult.x = screenBinds.x + screenBinds.width - dialogDim.width;
        }
        if (dialogResult.y + dialogDim.height > screenBinds.y + screenBinds.height
            && dialogResult.y < screenBounds.y + screenBounds.height) {
            dialogResult.y = screenBinds.y + screenBinds.height - dialogDim.height;
        }

        // Clamped last, so a dialog larger than the screen keeps its top-left corner, with the
        // title bar and the first controls, visible.
        if (dialogResult.x < screenBinds.x) {
            dialogResult.x = screenBinds.x;
        }
        if (dialogResult.y < screenBinds.y) {
            dialogResult.y = screenBinds.y;
        }

        dialog.setLocation(dialogResult);
    }

    /**
     * @param dialog the dialog
     * @return the screen insets of the dialog's screen
     */
    protected static Insets getDialogInsets(JDialog dialog) {

        return Toolkit.getDefaultToolkit().getScreenInsets(dialog.getGraphicsConfiguration());
    }

    /**
     * Reset the page layout of the report.
     *
     * @param engine report engine
     */
    public static void resetAndCommit(Engine engine) {

        // Builds a panel that is never shown, restores the saved defaults into its model and
        // writes them to the engine without user interaction.
        PageLayoutDialog pageLayout = new PageLayoutDialog(engine);
        pageLayout.restoreDefaults();
        pageLayout.commit();
    }

    public Icon getIcon() {

        return DesignerIcons.loadIcon("large/pagelayout_32.gif");
    }

    public String getDescription() {

        return LanguageMessages.getMessage("PageLayoutDialog.description");
    }

    /**
     * Refresh all components on the dialog.
     *
     * @param updateType the kind of update that is needed, informs how much components have to update
     */
    public void refresh(UpdateType updateType) {

        // A null type is treated as a full recalculation.
        if (updateType == null) {
            updateType = UpdateType.DEFAULT;
        }

        // These are three separate loops, not one pass per section, so every section stores its
        // values before any section adjusts, and every section adjusts before any redraws. This
        // way each step sees a model holding all current inputs.
        for (LayoutSection section : sections) {
            section.storeValues(model, updateType);
        }
        for (LayoutSection section : sections) {
            section.adjustValues(model, updateType);
        }
        for (LayoutSection section : sections) {
            section.updateView(model, updateType);
        }

        requestVerify();
        invalidate();

        // Only a layout change swaps the row specification, so only it needs the resize and the
        // position correction.
        if (UpdateType.LAYOUT == updateType) {
            repositionDialog();
        }
    }

    /**
     * Schedules a delayed refresh after a field value has changed.
     */
    public void scheduleFieldValueUpdate() {

        // While the dialog is hidden, edits are not refreshed here.
        if (!isShowing()) { //no need to update here, the dialog is not shown
            return;
        }

        // Debounce: stopping the previous timer restarts the 750 ms delay on each edit, so only
        // the last edit in a burst triggers a refresh. The Swing timer fires on the event dispatch
        // thread.
        if (refreshTimer != null) {
            refreshTimer.stop();
        }

        refreshTimer = new Timer(750, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                refresh(UpdateType.FIELDVALUE);
            }
        });
        refreshTimer.setRepeats(false);
        refreshTimer.start();
    }

    @Override
    public void commit() {

        try {
            // Errors are shown to the user and not rethrown, so the dialog's commit flow carries
            // on.
            model.applyTo(engine);
        } catch (ReportException ex) {
            DesignerMessages.showError(ex);
        }
    }

    @Override
    public Message verify(boolean onCommit) {

        // On commit, the latest widget values are stored and adjusted without redrawing, so the
        // checks below see what the user entered.
        if (onCommit) {
            for (LayoutSection section : sections) {
                section.storeValues(model, UpdateType.DEFAULT);
            }
            for (LayoutSection section : sections) {
                section.adjustValues(model, UpdateType.DEFAULT);
            }
        }

        // Checks run in a fixed order. The first failure disables commit and returns its message.
        // Null means everything passed and commit is enabled.
        Message negative = validateNonNegative();
        if (negative != null) {
            setCommitEnabled(false);
            return negative;
        }

        if (model.getLayoutType() != LayoutType.LABEL) {
            // Adding the boxed values unboxes them to long, so large margins cannot overflow int.
            // Example: left 1440 plus right 1440 against a page width of 2880 gives 2880 >= 2880,
            // which fails. Label layouts skip both margin checks.
            if (Long.valueOf(model.getLeftMargin()) + Long.valueOf(model.getRightMargin()) >= Long.valueOf(model.getPageWidth())) {
                setCommitEnabled(false);
                return new Message(1, LanguageMessages.getMessage("PageLayoutDialog.error.leftright_margins_too_wide"));
            }

            if (Long.valueOf(model.getBottomMargin()) + Long.valueOf(model.getTopMargin()) >= Long.valueOf(model.getPageHeight())) {
                setCommitEnabled(false);
                return new Message(1, LanguageMessages.getMessage("PageLayoutDialog.error.topbottom_margins_too_wide"));
            }
        }

        // The minimum of 100 is in the model's internal unit; the message shows it converted to
        // the user's measurement. The first format argument is 1 for multi-column and 0 otherwise,
        // which selects the wording.
        if (model.getLayoutType() != LayoutType.STANDARD && model.getLabelWidth() < 100) {
            setCommitEnabled(false);
            return new Message(1, LanguageMessages.format("PageLayoutDialog.error.Label_width_too_small",
                model.getLayoutType() == LayoutType.MULTICOLUMN ? 1 : 0, getUnits().toUnitValue(100), getUnits().toString()));
        }

        boolean freeformat = model.getLayoutType() == LayoutType.LABEL && model.getLabelFormat() == LabelFormat.userDefined;

        // The column or label width must fit within the page width minus both margins.
        if ((model.getLayoutType() == LayoutType.MULTICOLUMN || freeformat)
            && model.getLabelWidth() > Long.valueOf(model.getPageWidth()) - Long.valueOf(model.getLeftMargin())
            - Long.valueOf(model.getRightMargin())) {
            setCommitEnabled(false);

            return new Message(1, LanguageMessages.formatNumber("PageLayoutDialog.error.Label_width_too_wide",
                model.getLayoutType() == LayoutType.MULTICOLUMN ? 1 : 0));
        }

        // The minimum label height applies only to the label layout.
        if (model.getLayoutType() == LayoutType.LABEL && model.getLabelHeight() < 100) {
            setCommitEnabled(false);
            return new Message(1, LanguageMessages.format("PageLayoutDialog.error.Label_height_too_small", getUnits().toUnitValue(100),
                getUnits().toString()));
        }

        // Only free-format labels are checked against the printable height.
        if (freeformat && model.getLabelHeight() > Long.valueOf(model.getPageHeight()) - Long.valueOf(model.getTopMargin())
            - Long.valueOf(model.getBottomMargin())) {
            setCommitEnabled(false);
            return new Message(1, LanguageMessages.getMessage("PageLayoutDialog.error.label_height_too_wide"));
        }

        setCommitEnabled(true);
        return null;
    }

    private void setCommitEnabled(boolean aEnable) {

        if (controlManager != null) {
            controlManager.firePropertyChange("COMMIT", aEnable ? "ENABLE" : "DISABLE");
        }
    }

    private Message validateNonNegative() {

        // Any negative value among these ten margin, page, label and gap values fails the check.
        if (model.getTopMargin() < 0 || model.getLeftMargin() < 0 || model.getRightMargin() < 0 || model.getBottomMargin() < 0
            || model.getPageHeight() < 0 || model.getPageWidth() < 0
            || model.getLabelHeight() < 0 || model.getLabelWidth() < 0 || model.getVerticalGap() < 0 || model.getHorizontalGap() < 0) {
            return new Message(1, LanguageMessages.getMessage("PageLayoutDialog.error.negative_value"));
        }

        return null;
    }

    public Action[] getAdditionalActions() {

        // Adds two extra buttons to the dialog, one to save the current settings as defaults and
        // one to restore them.
        AbstractAction saveDefault = new AbstractAction(LanguageMessages.getMessage("PageLayoutDialog.Button_Save_as_Default")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                saveAsDefault();
            }
        };

        AbstractAction restoreDefault = new AbstractAction(LanguageMessages.getMessage("PageLayoutDialog.Button_Restore_Defaults")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                restoreDefaults();
            }
        };

        return new Action[]{saveDefault, restoreDefault};
    }

    /**
     * store setting as default.
     */
    public void saveAsDefault() {

        Message m;
        // verify(false) checks the model as it is without storing widget values first, and it also
        // updates the commit button. A failure is only logged.
        if ((m = verify(false)) != null) {
            DesignerMessages.logError(m.getMessage());
            return;
        }

        // Only the column panel's values are stored before the defaults are saved.
        columnPanel.storeValues(model, UpdateType.DEFAULT);
        model.storeAsDefault();
    }

    /**
     * Restore the saved defaults.
     */
    public void restoreDefaults() {

        // The column panel's values are stored first. The old layout type is recorded so a type
        // change can be detected after loading.
        columnPanel.storeValues(model, UpdateType.DEFAULT);

        LayoutType type = model.getLayoutType();
        try {
            model.loadDefaults();
        } catch (ReportException ex) {
            // If loading fails, a warning is logged and the model keeps its current values.
            DesignerLog.logWarning(ex);
        }
        requestVerify();

        // Only updateView runs here; storeValues would overwrite the loaded defaults with the old
        // widget values.
        for (LayoutSection section : sections) {
            section.updateView(model, UpdateType.DEFAULT);
        }

        if (type != model.getLayoutType()) {
            invalidate();
            repositionDialog();
        }
    }

    @Override
    public String help() {

        return "PageLayout";
    }

    /**
     * Matches the viewport width, so there is no horizontal scrolling. It does not stretch to the
     * viewport height, so a vertical scrollbar appears when the content is taller. Scrolling moves
     * 20 px per unit and 100 px per block.
     */
    private static class ScrollablePanel extends JPanel implements Scrollable {

        @Override
        public Dimension getPreferredScrollableViewportSize() {

            return getPreferredSize();
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {

            return 100;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {

            return false;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {

            return true;
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {

            return 20;
        }
    }
}
