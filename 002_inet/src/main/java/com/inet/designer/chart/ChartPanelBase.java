package com.inet.designer.chart;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Base class of the content panels of the chart dialog's tabs. A panel fires "CHART_PROPERTY" property
 * changes when the user edits it and reloads its settings when the dialog's chart model changes.
 */
public abstract class ChartPanelBase extends JPanel
{

    /**
     * Creates a panel with the default flow layout.
     */
    public ChartPanelBase()
    {
        // Subclasses that use this constructor and then call setLayout, as the data tab does,
        // replace the flow layout.
        super();
    }

    /**
     * Creates a panel with the given layout.
     * 
     * @param layout the layout manager of the panel
     */
    public ChartPanelBase( LayoutManager layout )
    {
        // The layout is fixed here for subclasses that do not call setLayout themselves.
        super( layout );
    }

    /**
     * Loads the settings of this tab from the given chart model, for example after another sub chart of a combined
     * chart was selected. Panels without own settings keep this empty implementation.
     * 
     * @param model the chart model to read
     * @param index the index of the selected sub chart
     */
    public void loadFromItem( ChartModel model, int index )
    {
        // nothing to load
    }

    /**
     * Releases listeners and resources when the dialog closes. Panels without such resources keep this empty
     * implementation.
     */
    public void cleanUp()
    {
        // nothing to release
    }
}
