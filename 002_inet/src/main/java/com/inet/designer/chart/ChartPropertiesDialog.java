package com.inet.designer.chart;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.chart.axis.gui.AxisPanel;
import com.inet.designer.chart.axis.model.AxisModel;
import com.inet.designer.chart.color.gui.ChartColorPanel;
import com.inet.designer.chart.combined.gui.CombinedChartPanel;
import com.inet.designer.chart.combined.model.CombinedChartModel;
import com.inet.designer.chart.data.gui.ChartDataEditor;
import com.inet.designer.chart.plot.gui.PlotElementPanel;
import com.inet.designer.chart.preview.PreviewButton;
import com.inet.designer.chart.style.gui.ChartStyleChooser;
import com.inet.designer.chart.style.model.ChartStyleChoice;
import com.inet.designer.chart.text.gui.ChartTextPanel;
import com.inet.designer.dialog.DialogIcons;
import com.inet.designer.editor.Band;
import com.inet.designer.editor.DesignElement;
import com.inet.designer.editor.DesignView;
import com.inet.designer.editor.EditorSelection;
import com.inet.designer.editor.EngineSource;
import com.inet.designer.editor.properties.PropertiesEditorInit;
import com.inet.designer.editor.properties.PropertyEditorPanel;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.ReportUtils;
import com.inet.help.swing.HelpManager;
import com.inet.lib.swing.control.ControlGroup;
import com.inet.lib.util.PreferencesUtils;
import com.inet.report.Chart2;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.swing.control.Control;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.Message;
import com.inet.swing.control.SideNavigationBar;
import com.inet.swing.layout.LineBreakingFlowLayout;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Dialog for editing the properties of a chart.
 */
public class ChartPropertiesDialog extends ControlGroup {

    /*
     * This part of the code is to provide some persistence for the preview flag.
     */
    // preference storage
    private static final String prefPath = PreferencesUtils.getRelativePrefPath(
            ChartPropertiesDialog.class);

    /**
     * Evaluated once at class load from the same preference path as prefs.
     */
    public final static boolean userWriteable = PreferencesUtils.isUserWriteable(
            prefPath);

    /**
     * Null when the preference node is not user readable; every read must check for null first.
     */
    public static Preferences prefs;

    private boolean committed;

    private PropertyChangeRelay propertyRelay = new PropertyChangeRelay();

    /**
     * Contains tabs that have already been created
     */
    private Hashtable<Integer, ChartTab> tabs = new Hashtable<Integer, ChartTab>();

    /**
     * Source of the edited chart; the chart itself is used if no source is available.
     */
    private EngineSource<Chart2> chartHolder;

    private Chart2 chart;

    private ChartModel chartConfig;

    private JPanel buttonPanel = new JPanel(new LineBreakingFlowLayout(0, 1, 1));

    /**
     * The most recently constructed dialog; ChartTab.getContent relies on it to register new
     * content, so it must be set before any tab content is created.
     */
    private static ChartPropertiesDialog instance;

    static {
        if (PreferencesUtils.isUserReadable(prefPath)) {
            prefs = PreferencesUtils.userRoot().node(prefPath);
        } else {
            prefs = null;
        }
    }

    /**
     * Creates the dialog content for the given chart and registers it as the current instance.
     *
     * @param chart the chart to be configured.
     */
    private ChartPropertiesDialog(Chart2 chart) {
        // The engine source is preferred over the chart itself by getChart, so the edited chart
        // may be resolved freshly on each access.
        this.chartHolder = DesignerFrame.getCurrentDocument().createReference(chart);
        this.chart = chart;
        instance = this;
        addPropertyChangeListener(new HelpListener());
        // The relay receives this dialog's own property changes too, until cleanUp removes it.
        addPropertyChangeListener(propertyRelay);
    }

    /**
     * If the ChartPropertiesDialog is still alive this method returns its instance - else null.
     *
     * @return the current ChartDialog
     */
    public static ChartPropertiesDialog getInstance() {
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        // Only clears the static reference if no newer dialog has replaced it.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Adds the component to the propertyRelay so that its CHART_PROPERTY events are relayed.
     * For the style tab the visible tabs are refreshed on changes, for the data tab
     * a verification is triggered.
     *
     * @param tabType The tab where the component is situated.
     * @param component The component which should be handled.
     */
    public void registerTab(int tabType, JComponent component) {
        propertyRelay.addComponent(component);
        if (tabType == ChartTab.STYLE) {
            // style changes need to recalculate the visible tabs
            component.addPropertyChangeListener("CHART_PROPERTY", new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Runs synchronously on every style change, so the axis tabs follow the chosen
                    // style immediately.
                    refreshTabs();
                }
            });
        } else if (tabType == ChartTab.DATA) {
            component.addPropertyChangeListener("CHART_PROPERTY", new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Deferred so verification sees the data model after the current change has
                    // been fully processed.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            fireVerify();
                        }
                    });
                }
            });
        }
    }

    /**
     * Refreshes the axis tabs based on the style chosen in the style tab. The tabs
     * will be added/removed from the list of currently displayed Tabs and
     * initialized if needed.
     */
    public void refreshTabs() {
        ChartStyle style = getChartStyle();
        Control currentSel = getSelected();

        // Fetching the tabs creates them if missing but does not initialize their content.
        ChartTab catTab = getTab(ChartTab.CATEGORY_AXIS);
        ChartTab seriesTab = getTab(ChartTab.SERIES_AXIS);
        ChartTab dataTab = getTab(ChartTab.DATA_AXIS);
        // The axis tabs are re-inserted directly after the data tab, in category, series, data
        // order; for example with the data tab at index 1 they land at 2, 3 and 4.
        int index = indexOf(getTab(ChartTab.DATA));
        remove(catTab);
        remove(seriesTab);
        remove(dataTab);

        if (isTabVisible(catTab, style)) {
            if (!catTab.isInitialized()) {
                catTab.init();
            }
            add(++index, catTab);
        }
        if (isTabVisible(seriesTab, style)) {
            if (!seriesTab.isInitialized()) {
                seriesTab.init();
            }
            add(++index, seriesTab);
        }
        if (isTabVisible(dataTab, style)) {
            if (!dataTab.isInitialized()) {
                dataTab.init();
            }
            add(++index, dataTab);
        }
        // The previous selection is restored only if it is still displayed; a removed axis tab
        // loses the selection.
        if (currentSel != null && indexOf(currentSel) >= 0) {
            setSelected(currentSel);
        }
    }

    public void fireVerify() {
        // The "dummy" old value differs from the null new value, so the event is never suppressed
        // as unchanged.
        propertyChange(new PropertyChangeEvent(this, "VERIFY", "dummy", null));
    }

    public void setStatus(String msg) {
        firePropertyChange("STATUS", new Message(0, msg));
    }

    public Chart2 getChart() {
        if (chartHolder != null) {
            return chartHolder.getValue();
        }
        return chart;
    }


    /**
     * Returns the chart model of this dialog. It is created lazily from the chart;
     * for a combined chart the first series is merged into it.
     *
     * @return the chart model of this dialog.
     */
    public ChartModel getChartConfig() {
        // Built once per dialog; later changes to the chart are not reflected in the cached model.
        if (chartConfig == null) {
            chartConfig = ChartModelConverter.createChartModel(getChart());
            CombinedChartModel c = chartConfig.getCombinedModel();
            if (c != null) {
                // An empty series list leaves the model unmerged.
                if (!c.getSeries().isEmpty()) {
                    ChartModel.copyModels(chartConfig, c.getSeries().get(0));
                }
            }
        }
        return chartConfig;
    }

    public PropertyChangeRelay getPropertyRelay() {
        return propertyRelay;
    }

    /**
     * The panel where the tabs are located.
     *
     * @return the panel where the tabs are located.
     */
    public JPanel getButtonPanel() {
        return buttonPanel;
    }

    /**
     * Returns the ChartProperties dialogs tab of the given tabType. The tab is
     * created on first request.
     *
     * @param tabType the tab of the tabType.
     * @return the tab.
     */
    public ChartTab getTab(int tabType) {
        // Each tab type maps to a single ChartTab for the lifetime of the dialog.
        ChartTab tab = tabs.get(new Integer(tabType));
        if (tab == null) {
            tab = new ChartTab(tabType);
            tabs.put(new Integer(tabType), tab);
        }
        return tab;
    }

    /**
     * Returns the content panel of ChartProperties dialogs tab of the given
     * tabType.
     *
     * @param tabType the tab tabType.
     * @return the content panel.
     */
    public JComponent getTabComponent(int tabType) {
        return getTab(tabType).getContent();
    }

    public ChartStyle getChartStyle() {
        // Forces creation of the style tab content if it does not exist yet.
        return ((ChartStyleChooser)getTabComponent(ChartTab.STYLE)).getStyleModel().getStyle();
    }

    /**
     * Collects all model in the ChartDialog to a single Object containing
     * everything.
     *
     * @return the collected chart model.
     */
    public ChartModel collectConfig() {
        ChartModel config = new ChartModel();
        config.setStyleModel(((ChartStyleChooser)getTabComponent(ChartTab.STYLE)).getStyleModel());
        config.setDataModel(((ChartDataEditor)getTabComponent(ChartTab.DATA)).getDataModel());
        ChartTab tab = getTab(ChartTab.CATEGORY_AXIS);
        // Axis models are collected only for axis tabs currently displayed, so hidden axes leave
        // their model unset.
        if (contains(tab)) {
            config.setCategoryAxisModel(((AxisPanel)tab.getContent()).getModel());
        }
        tab = getTab(ChartTab.SERIES_AXIS);
        if (contains(tab)) {
            config.setSeriesAxisModel(((AxisPanel)tab.getContent()).getModel());
        }
        tab = getTab(ChartTab.DATA_AXIS);
        if (contains(tab)) {
            config.setDataAxisModel(((AxisPanel)tab.getContent()).getModel());
        }
        // Accessing these tab components creates their content if it was never opened.
        config.setPlotModel(((PlotElementPanel)getTabComponent(ChartTab.PLOT_ELEMENTS)).createModel());
        config.setTextModel(((ChartTextPanel)getTabComponent(ChartTab.TEXT)).getTextModel());
        config.setColorModel(((ChartColorPanel)getTabComponent(ChartTab.COLORS)).getSettings());
        config.setCombinedModel(((CombinedChartPanel)getTabComponent(ChartTab.COMBINED)).createModel(config));
        return config;
    }

    /**
     * Gives you the index of the currently selected Tab.
     *
     * @return the index of the selected tab.
     */
    public int getSelectedTabIndex() {
        AbstractButton sb;
        // Assumes every component of the button panel is an AbstractButton.
        for (int i = 0; i < buttonPanel.getComponentCount(); i++) {
            sb = (AbstractButton)buttonPanel.getComponent(i);
            if (sb.isSelected()) {
                return i;
            }
        }
        // -1 when no button is selected.
        return -1;
    }

    /**
     * Returns the number of tabs.
     *
     * @return the number of tabs.
     */
    public int getTabCount() {
        return buttonPanel.getComponentCount();
    }

    /**
     * Utility method to create a common InfoLabel for all combined charts that
     * displays an info Text.
     *
     * @return the created combined info label
     */
    public static JComponent createCombinedInfoLabel() {
        return new JLabel(Messages.getString("ChartDialog.CombinedInfo"), DialogIcons.warningIcon, SwingConstants.LEFT);
    }

    public ChartSelection getVerifyResult() {
        // More than one navigation button means a combined chart; otherwise only the data tab is
        // checked.
        if (getTabCount() > 1) { //combined chart
            return buildResult(collectConfig());
        }
        return ((ChartDataEditor)getTabComponent(ChartTab.DATA)).getDataModel().validate(getChart(), getChartStyle());
    }

    /**
     * Checks settings of properties dialog and returns a ChartSelection object
     * containing information about the error in case the verification failed.
     * If everything is ok, this method returns ChartSelection.EMPTY.
     *
     * @param config The current settings of the ChartDialog which we want to check
     * @return the result of the verification
     */
    public ChartSelection buildResult(ChartModel config) {
        ChartSelection sel;
        final CombinedChartModel combCfg = config.getCombinedModel();
        if (combCfg == null) { // single chart
            ChartStyleChoice st = config.getStyleModel();
            return config.getDataModel().validate(getChart(), st.getStyle());
        }
        // combined chart
        List cfg = combCfg.getSeries();
        // The selected button index is used directly as a series index, so buttons and series must
        // be in the same order; a result of -1 would fail here.
        int currentIndex = getSelectedTabIndex();
        ChartModel currentChartConfig = (ChartModel)cfg.get(currentIndex);
        ChartSelection currentSelection =
                currentChartConfig.getDataModel().validate(getChart(), currentChartConfig.getStyleModel().getStyle());
        // The current series is checked first so its error is reported before errors of other
        // series.
        if (!currentSelection.isEnabled()) {
            currentSelection.setIndex(currentIndex);
            currentSelection.setLabel(((AbstractButton)buttonPanel.getComponent(currentIndex)).getText());
            return currentSelection;
        }
        for (int i = 0; i < cfg.size(); i++) {
            if (i == currentIndex) {
                continue;
            }
            ChartModel tabConfig = (ChartModel)cfg.get(i);
            ChartStyleChoice style = tabConfig.getStyleModel();
            sel = tabConfig.getDataModel().validate(getChart(), style.getStyle());
            if (!sel.isEnabled()) {
                sel.setIndex(i);
                sel.setLabel(((AbstractButton)buttonPanel.getComponent(i)).getText());
                return sel;
            }
        }
        return ChartSelection.EMPTY;
    }

    /**
     * Verifies the collected model, commits the additional property controls and
     * applies the model to the chart.
     *
     * @return true if the commit was successfull; false otherwise.
     */
    @Override
    public boolean commit() {
        ChartModel config = collectConfig();
        ChartSelection sel = buildResult(config);
        // An invalid selection aborts before any control is committed or the chart is changed.
        if (!sel.isEnabled()) {
            return false;
        }

        PropertiesEditorInit.generalPanel.commit();
        PropertiesEditorInit.borderPage.commit();
        // The element control is only committed when it was added, which showDialog does only for
        // a chart with a design element.
        if (DesignerApp.findEditorFor(getChart()) != null) {
            PropertiesEditorInit.elementNamePanel.commit();
        }
        PropertiesEditorInit.hyperlinkPanel.commit();

        // Applied after the property controls are committed.
        ChartModelConverter.applyToChart(config, getChart());

        for (int i = 0; i < getControlCount(); i++) {
            getControl(i).cleanUp();
        }
        cleanUp();

        ActiveViews.getActiveTab(false).addUndoStep(Messages.getString("Chart_Properties"), true);
        committed = true;
        return true;
    }

    @Override
    public boolean rollback() {
        super.rollback();
        cleanUp();
        committed = false;
        return true;
    }

    /**
     * Removes the property relay from this dialog and cleans it up.
     */
    public void cleanUp() {
        removePropertyChangeListener(propertyRelay);
        propertyRelay.cleanUp();
    }

    @Override
    public Message verify(boolean directly) {
        ChartSelection chartSelection = getVerifyResult();
        boolean isSelectionValid = chartSelection.isEnabled();
        firePropertyChange("COMMIT", isSelectionValid ? "ENABLE" : "DISABLE");

        ChartDataEditor dataTab = (ChartDataEditor)getTabComponent(ChartTab.DATA);
        // The source is cleared only when the failing series is not the one currently shown.
        if (!isSelectionValid && chartSelection.getIndex() >= 0 && getSelectedTabIndex() != chartSelection.getIndex()) {
            // clear source for combined charts that aren't from the current result
            chartSelection.setSource(null);
        }
        dataTab.setSelection(chartSelection);
        if (isSelectionValid) {
            return null;
        }
        String title = chartSelection.getName();
        String msg = ChartTab.getTitle(ChartTab.DATA);
        String label = chartSelection.getLabel();
        int tabIndex = chartSelection.getIndex();
        if (label != null) {
            msg = "[" + label + "]  " + msg;
        }
        // The title is inserted unescaped into HTML.
        String text = "<html><b>" + msg + " - </b><u><font color=\"blue\">" + title + "</font></u></html>";
        Message conf = new Message(1, text);
        conf.setControl(getTab(ChartTab.DATA));
        if (tabIndex != -1) {
            // Lets the message handler select the failing series button through propertyChange.
            conf.put("COMBINED_TAB_INDEX", tabIndex);
        }
        return conf;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("COMBINED_TAB_INDEX".equals(evt.getPropertyName())) {
            int tabIndex = ((Integer)evt.getNewValue()).intValue();
            // Out of range indices are ignored.
            if (tabIndex >= 0 && tabIndex < getTabCount()) {
                AbstractButton button = (AbstractButton)buttonPanel.getComponent(tabIndex);
                if (!button.isSelected()) {
                    button.setSelected(true);
                }
            }
        } else {
            super.propertyChange(evt);
        }
    }

    public static boolean isTabVisible(ChartTab tab, ChartStyle style) {
        switch (tab.getTabType()) {
            case ChartTab.CATEGORY_AXIS:
                // Axis tabs are shown only when the style has an element type for that axis; the
                // arguments 0, 2 and 1 match category, data and series.
                return -1 != AxisModel.getStyleElementType(0, style);
            case ChartTab.DATA_AXIS:
                return -1 != AxisModel.getStyleElementType(2, style);
            case ChartTab.SERIES_AXIS:
                return -1 != AxisModel.getStyleElementType(1, style);
        }

        // All non-axis tabs are always visible.
        return true;
    }

    /**
     * Opens the chart dialog.
     *
     * @param selection the selection whose first element is the chart to edit
     * @param initialTab the tab to select first, or <code>null</code> for the style tab
     * @return <code>true</code> if dialog was closed with OK, <code>false</code> if cancel.
     */
    public static boolean showDialog(EditorSelection selection, PropertyEditorPanel initialTab) {
        // Only the first selected object is edited and it must be a Chart2.
        final Chart2 chart = (Chart2)selection.getSelectedObjects()[0];
        // Constructing the dialog sets the static instance needed by tab content creation below.
        final ChartPropertiesDialog properties = new ChartPropertiesDialog(chart);
        final Vector tabsToInit = new Vector();

        // show visible tabs or add them to init list
        ChartStyle style = properties.getChartConfig().getStyleModel().getStyle();
        int[] tabTypes = ChartTab.getTabTypes();
        for (int tabType : tabTypes) {
            ChartTab tab = properties.getTab(tabType);
            if (isTabVisible(tab, style)) {
                properties.addSilent(tab);
                // Style and data are created at once; the others are initialized later on the
                // event thread.
                if (tabType == ChartTab.STYLE || tabType == ChartTab.DATA) {
                    tab.init();
                } else {
                    tabsToInit.add(tab);
                }
            }
        }

        // add online help tabs
        properties.addSilent(PropertiesEditorInit.generalPanel);
        properties.addSilent(PropertiesEditorInit.borderPage);
        DesignElement element = DesignerApp.findEditorFor(chart);
        if (element != null) {
            properties.addSilent(PropertiesEditorInit.elementNamePanel);
            PropertiesEditorInit.elementNamePanel.loadSelection(selection);
        }
        properties.addSilent(PropertiesEditorInit.hyperlinkPanel);
        PropertiesEditorInit.generalPanel.loadSelection(selection);
        PropertiesEditorInit.borderPage.loadSelection(selection);
        PropertiesEditorInit.hyperlinkPanel.loadSelection(selection);

        int min = -1;
        for (int i = 0; i < tabTypes.length; i++) {
            // Width covers every tab type, including tabs hidden for the current style.
            min = Math.max(min, SideNavigationBar.getWidthForControl(properties.getTab(tabTypes[i])));
        }
        min = Math.max(min, SideNavigationBar.getWidthForControl(PropertiesEditorInit.generalPanel));
        min = Math.max(min, SideNavigationBar.getWidthForControl(PropertiesEditorInit.borderPage));
        if (element != null) {
            min = Math.max(min, SideNavigationBar.getWidthForControl(PropertiesEditorInit.elementNamePanel));
        }
        min = Math.max(min, SideNavigationBar.getWidthForControl(PropertiesEditorInit.hyperlinkPanel));
        Properties props = new Properties();
        props.put("NavigationBar.MinWidth", String.valueOf(min));
        props.put("CLIENT_BAR_COMPONENT", properties.buttonPanel);
        ControlDialog dialog = ControlDialog.create(properties, DesignerFrame.instance.getDesktopPane(), Messages.getString("Chart_Properties"), props);

        double[][] dim = {{TableLayout.PREFERRED}, {TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL}};
        JPanel previewPanel = new JPanel(new TableLayout(dim));
        final PreviewButton showPreviewPanel = new PreviewButton();
        previewPanel.add(showPreviewPanel, "0,1,c,c");
        dialog.getContentPane().add(previewPanel, BorderLayout.EAST);

        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                properties.removeSilent(PropertiesEditorInit.generalPanel);
                properties.removeSilent(PropertiesEditorInit.borderPage);
                // Removed even if it was never added.
                properties.removeSilent(PropertiesEditorInit.elementNamePanel);
                properties.removeSilent(PropertiesEditorInit.hyperlinkPanel);
            }
        });

        Rectangle stored = DesignerApp.getBounds(ChartPropertiesDialog.class);
        if (initialTab == null) {
            initialTab = properties.getTab(ChartTab.STYLE);
        }
        properties.setSelected(initialTab);

        if (stored != null) {
            dialog.setBounds(stored);
        } else {
            dialog.pack();
        }

        // initialize the remaining tabs, verify and show the preview if enabled
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ((ChartStyleChooser)properties.getTabComponent(ChartTab.STYLE)).reselectItem();
                for (int i = 0; i < tabsToInit.size(); i++) {
                    ((ChartTab)tabsToInit.get(i)).init();
                }
                properties.fireVerify();

                if (prefs != null && prefs.getBoolean("ShowPreview", true)) {
                    showPreviewPanel.showPopup();
                }
            }
        };
        // The thread is never started; only its run method is executed on the event thread by
        // invokeLater.
        Thread swingThread = new Thread(runnable);
        swingThread.setPriority(Thread.MIN_PRIORITY);
        SwingUtilities.invokeLater(swingThread);

        // Blocks until the dialog closes, so the deferred initialization runs inside its event
        // loop.
        dialog.setVisible(true);

        DesignerApp.setBounds(ChartPropertiesDialog.class, dialog.getBounds());

        // After a commit the chart's design elements get new bounds and are reinserted in the
        // element order.
        if (properties.committed) {
            // refresh the design elements of the chart
            DesignView view = ReportUtils.getActiveEditor();
            ArrayList array = view.findElements(new Object[] { chart });
            view.deselectElements(new Object[] { chart });
            // update bounds
            for (int f = 0; f < array.size(); f++) {
                DesignElement el = (DesignElement)array.get(f);
                el.updateBounds();
            }
            if (!array.isEmpty()) {
                Band band = ((DesignElement)array.get(0)).getBand();
                DesignElement[] elements = (DesignElement[])array.toArray(new DesignElement[array.size()]);
                int index = view.sectionList.indexOfElements(band, elements);
                view.sectionList.moveElementsTo(band, index);
            }
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Released later so pending event-thread tasks can still reach the chart.
                    properties.chart = null;
                    properties.chartHolder = null;
                }
            });

        }
        System.gc();

        return properties.committed;
    }

    /**
     * Shows the online help when a HELP property change is fired.
     */
    static class HelpListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("HELP")) {
                // The old value must carry the component used to find the parent window.
                HelpManager.showHelp((String)evt.getNewValue(), SwingUtilities.getWindowAncestor((Component)evt.getOldValue()));
            }
        }
    }
}
