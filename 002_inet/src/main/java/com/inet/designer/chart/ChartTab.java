package com.inet.designer.chart;

import com.inet.designer.dialog.DialogIcons;
import com.inet.designer.editor.properties.PropertyEditorPanel;
import com.inet.designer.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A ChartTab is a representation of the tabs displayed on the left side of
 * the ChartProperties dialog.
 */
public class ChartTab extends PropertyEditorPanel {


    /**
     * Type value for a tab that configures the style of the chart.
     */
    public static final int STYLE = 0;

    /**
     * Type value for a tab that binds data to the chart.
     */
    public static final int DATA = 1;

    /**
     * Type value for a tab that configures the category axis of the chart.
     */
    public static final int CATEGORY_AXIS = 2;

    /**
     * Type value for a tab that configures the series axis of the chart.
     */
    public static final int SERIES_AXIS = 3;

    /**
     * Type value for a tab that configures the data axis of the chart.
     */
    public static final int DATA_AXIS = 4;

    /**
     * Type value for a tab that configures common and additional plot elements
     * of the chart.
     */
    public static final int PLOT_ELEMENTS = 5;

    /**
     * Type value for a tab that configures titles, labels and texts of the
     * chart.
     */
    public static final int TEXT = 6;

    /**
     * Type value for a tab that configures the color of the chart.
     */
    public static final int COLORS = 7;

    /**
     * Type value for a tab that configures a combined chart.
     */
    public static final int COMBINED = 8;

    /**
     * The tab type of this tab.
     */
    private int tabType;

    /**
     * The content panel of the tab that provides the tab UI.
     */
    private ChartPanelBase content;

    /**
     * The content panel factory
     */
    private ChartEditorFactory contentFactory = new ChartEditorFactory();

    /**
     * Constructs a new Tab of the given type.
     *
     * @param tabType The tab type this tab represents.
     */
    ChartTab(int tabType) {
        // The title is looked up before validation, so an invalid type fails in getTitle.
        super(getTitle(tabType));
        // Valid types are 0 to 8, matching the constants.
        if (tabType < 0 || tabType > COMBINED) {
            throw new IllegalArgumentException("'tabType' is illegal");
        }
        this.tabType = tabType;
        setLayout(new BorderLayout());
        // No right border inset.
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));
        if (isScrollable()) {
            putClientProperty("CONTROL_SCROLLABLE", Boolean.TRUE);
        }
    }

    /**
     * Determines which type of tab this is. 
     *
     * @return one of the tab type constants of this class.
     */
    public int getTabType() {
        return tabType;
    }

    public synchronized void select() {
        if (!isInitialized()) {
            init();
        }
    }

    /**
     * Returns whether the content panel of this tab has already been created.
     *
     * @return <code>true</code> if the content panel exists
     */
    public synchronized boolean isInitialized() {
        return content != null;
    }

    public synchronized void init() {
        getContent();
    }

    /**
     * Returns the content panel of this tab. It is created and registered
     * with the dialog on first call.
     *
     * @return The content panel of this tab.
     */
    public synchronized JComponent getContent() {
        if (!isInitialized()) {
            content = contentFactory.createEditor(this);
            add(content);
            // Registration requires a live dialog instance; without one this throws.
            ChartPropertiesDialog.getInstance().registerTab(tabType, content);
        }
        return content;
    }

    public boolean isScrollable() {
        switch (getTabType()) {
        case CATEGORY_AXIS:
        case DATA_AXIS:
        case SERIES_AXIS:
        case PLOT_ELEMENTS:
        case COMBINED:
            return true;
        case STYLE:
        case DATA:
        case TEXT:
        case COLORS:
        default:
            return false;
        }
    }

    /**
     * Cleans up the content panel if it has been created.
     */
    @Override
    public synchronized void cleanUp() {
        // Uncreated tabs need no cleanup.
        if (isInitialized()) {
            content.cleanUp();
        }
    }

    /**
     * Description of this tab.
     *
     * @return The description of this tab
     */
    public String getDescription() {
        return getDescriptionText(tabType);
    }

    /**
     * Returns the icon of this tab.
     *
     * @return The icon of this tab.
     */
    public Icon getIcon() {
        switch (tabType) {
        case STYLE:
            return DialogIcons.largeChartType;
        case DATA:
            return DialogIcons.largeChartData;
        case CATEGORY_AXIS:
            return DialogIcons.largeChartGroupAxis;
        case SERIES_AXIS:
            return DialogIcons.largeChartSeriesAxis;
        case DATA_AXIS:
            return DialogIcons.largeChartDataAxis;
        case PLOT_ELEMENTS:
            return DialogIcons.largeChartPlot;
        case TEXT:
            return DialogIcons.largeChartText;
        case COLORS:
            return DialogIcons.largeChartColor;
        case COMBINED:
            return DialogIcons.largeChartCombined;
        default:
            throw new IllegalArgumentException("'type' is illegal");
        }
    }

    @Override
    public String help() {

        switch (tabType) {
        case STYLE:
            return "ChartProps_Type";
        case DATA:
            return "ChartProps_Data";
        case CATEGORY_AXIS:
            // All three axis tabs share one help topic.
            return "ChartProps_GroupDataAxis";
        case SERIES_AXIS:
            return "ChartProps_GroupDataAxis";
        case DATA_AXIS:
            return "ChartProps_GroupDataAxis";
        case PLOT_ELEMENTS:
            return "ChartProps_Plot";
        case TEXT:
            return "ChartProps_Text";
        case COLORS:
            return "ChartProps_Color";
        case COMBINED:
            return "ChartProps_Combined";
        default:
            throw new IllegalArgumentException("'type' is illegal");
        }
    }

    /**
     * Returns the name associated with a certain tabType.
     *
     * @param type The type id of a tab
     * @return The name of the tab
     */
    public static String getTitle(int type) {
        switch (type) {
        case STYLE:
            return Messages.getString("ChartDialog.Style.title");
        case DATA:
            return Messages.getString("ChartDialog.Data.title");
        case CATEGORY_AXIS:
            return Messages.getString("ChartDialog.CategoryAxis.title");
        case SERIES_AXIS:
            return Messages.getString("ChartDialog.SeriesAxis.title");
        case DATA_AXIS:
            return Messages.getString("ChartDialog.DataAxis.title");
        case PLOT_ELEMENTS:
            return Messages.getString("ChartDialog.Plot.title");
        case TEXT:
            return Messages.getString("ChartDialog.Text.title");
        case COLORS:
            return Messages.getString("ChartDialog.Color.title");
        case COMBINED:
            return Messages.getString("ChartDialog.Combined.title");
        default:
            throw new IllegalArgumentException("'type' is illegal");
        }
    }

    /**
     * Returns the description associated with a certain tabType.
     *
     * @param type The type id of a tab
     * @return The description of the tab
     */
    public static String getDescriptionText(int type) {
        switch (type) {
        case STYLE:
            return Messages.getString("ChartDialog.Style.desc");
        case DATA:
            return Messages.getString("ChartDialog.Data.desc");
        case CATEGORY_AXIS:
            return Messages.getString("ChartDialog.CategoryAxis.desc");
        case SERIES_AXIS:
            return Messages.getString("ChartDialog.SeriesAxis.desc");
        case DATA_AXIS:
            return Messages.getString("ChartDialog.DataAxis.desc");
        case PLOT_ELEMENTS:
            return Messages.getString("ChartDialog.Plot.desc");
        case TEXT:
            return Messages.getString("ChartDialog.Text.desc");
        case COLORS:
            return Messages.getString("ChartDialog.Color.desc");
        case COMBINED:
            return Messages.getString("ChartDialog.Combined.desc");
        default:
            throw new IllegalArgumentException("'type' is illegal");
        }
    }

    /**
     * Returns a list of possible tab types.
     *
     * @return An array of integers, each one representing possible tab type
     */
    public static int[] getTabTypes() {
        // The order here is the initial tab order in the dialog.
        return new int[] { STYLE, DATA, CATEGORY_AXIS, SERIES_AXIS, DATA_AXIS, PLOT_ELEMENTS, TEXT, COLORS,
                COMBINED, };
    }
}
