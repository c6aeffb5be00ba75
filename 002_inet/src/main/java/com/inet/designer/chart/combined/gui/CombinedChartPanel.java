package com.inet.designer.chart.combined.gui;

import com.inet.designer.chart.ChartModel;
import com.inet.designer.chart.ChartPanelBase;
import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.ChartTab;
import com.inet.designer.chart.ChartUtils;
import com.inet.designer.chart.axis.gui.AxisPanel;
import com.inet.designer.chart.axis.model.MarkerAxisElement;
import com.inet.designer.chart.combined.model.CombinedChartModel;
import com.inet.designer.chart.data.gui.ChartDataEditor;
import com.inet.designer.chart.style.gui.ChartStyleChooser;
import com.inet.designer.chart.text.gui.ChartTextPanel;
import com.inet.designer.dialog.DialogIcons;
import com.inet.designer.DesignerIcons;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.widgets.TableLayoutPanel;
import com.inet.report.FormulaField;
import com.inet.report.chart.plot.AreaStyle;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.ContinuousAreaStyle;
import com.inet.report.chart.plot.ContinuousBarStyle;
import com.inet.report.chart.plot.ContinuousLineStyle;
import com.inet.report.chart.plot.LineStyle;
import com.inet.swing.InetTitleLine;
import com.inet.swing.LaF;
import com.inet.swing.border.GlassButtonBorder;
import com.inet.swing.control.GlassButtonUI;
import com.inet.swing.widgets.ExpandableComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Tab of the chart properties dialog that edits a combined chart: one toggle button per sub-chart
 * in the dialog's shared button panel, a table that mirrors those buttons, and radio buttons for
 * the combine type.
 */
public class CombinedChartPanel extends ChartPanelBase implements PropertyChangeListener {

    private JPanel chartButtonPanel;
    private ButtonGroup btns;
    private JButton newButton;
    private String incompatibleText;
    private JLabel incompatibleLabel;
    
    private JRadioButton layerYRadio;
    private JRadioButton layerXRadio;
    private JRadioButton combinedXRadio;
    private JRadioButton combinedYRadio; 
    
    private JTable chartTable;
    private ReorderPanel reorderPanel;
    
    /**
     * Creates a new combined chart tab with the specified chart model as base.
     * 
     * @param chart
     *            the chart configuration
     */
    public CombinedChartPanel(ChartModel chart) {
        super();
        
        // init members
        this.chartButtonPanel = ChartPropertiesDialog.getInstance().getButtonPanel();
        this.btns = new ButtonGroup();
        this.newButton = LaF.BUTTONFACTORY.createPlainButton( Messages.get("New") ); //$NON-NLS-1$
        this.incompatibleText = Messages.get("ChartDialog.ChartTypeIncompatible"); //$NON-NLS-1$
        this.incompatibleLabel = new JLabel(incompatibleText, DesignerIcons.getIcon("messages/info_14.png"), JLabel.LEFT); //$NON-NLS-1$
        this.layerYRadio = new JRadioButton((String) null, true);
        this.layerXRadio = new JRadioButton();
        this.combinedXRadio = new JRadioButton();
        this.combinedYRadio = new JRadioButton();
        
        // build the layout
        buildLayout();
        
        // add the listeners
        addItemListeners();
        
        // The model is loaded after listeners are attached, so selecting the stored type already
        // fires the radio listener.
        loadModel(chart);        
        
        ChartStyleChooser styleChooser = (ChartStyleChooser) ChartPropertiesDialog.getInstance().getTabComponent(0);
        styleChooser.addPropertyChangeListener("CHART_PROPERTY", this); //$NON-NLS-1$
        // A synthetic event from the style chooser sets the initial enabled state of the New
        // button and the incompatibility label.
        this.propertyChange(new PropertyChangeEvent(styleChooser, null, null, null));
    }

    private void buildLayout() {
        // The dialog's button panel stays hidden until refreshState shows it for more than one
        // tab.
        chartButtonPanel.setVisible(false);
        
        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(layerYRadio);
        radioGroup.add(layerXRadio);
        radioGroup.add(combinedXRadio);
        radioGroup.add(combinedYRadio);
        
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        double[] colSize1 = new double[/* layout fields */] {
            /*0*/-1.0, // fill
            /*1*/-1.0, // fill
        };
        
        double[] rowSize1 = new double[/* layout fields */] {
            /*0*/-2.0, // preferred
            /*1*/-1.0, // fill
            /*2*/5, // space
            /*3*/-2.0, // preferred
            /*4*/-1.0 // fill
        };
        /*
         * Types of the combined chart
         */
        final TableLayoutPanel typeLayout = new TableLayoutPanel(colSize1, rowSize1);
        typeLayout.setHorizontalGap(5);
        typeLayout.setVerticalGap(10);
        typeLayout.add(new JLabel(Messages.get("ChartDialog.SamePlot")), "0,0,l,c");   //$NON-NLS-1$
        typeLayout.add(new RadioOptionPanel(layerYRadio, DialogIcons.combinedLayerYIcon, Messages.get("ChartDialog.CombinedLayerY.desc")), "0,1,f,f");//$NON-NLS-1$
        typeLayout.add(new RadioOptionPanel(layerXRadio, DialogIcons.combinedLayerXIcon, Messages.get("ChartDialog.CombinedLayerX.desc")), "1,1,f,f");//$NON-NLS-1$
        typeLayout.add(new JLabel(Messages.get("ChartDialog.DifferentPlots")), "0,3,l,c"); //$NON-NLS-1$
        typeLayout.add(new RadioOptionPanel(combinedXRadio, DialogIcons.combinedXIcon, Messages.get("ChartDialog.CombinedX.desc")), "0,4,f,f");//$NON-NLS-1$
        typeLayout.add(new RadioOptionPanel(combinedYRadio, DialogIcons.combinedYIcon, Messages.get("ChartDialog.CombinedY.desc")), "1,4,f,f");//$NON-NLS-1$

        ExpandableComponent typeComponent = new ExpandableComponent("CombinedComponent_1");
        typeComponent.addTitle(new InetTitleLine(Messages.get("ChartDialog.CombinedTypes")));
        typeComponent.addContent(typeLayout);
        
        // The type options are only useful with at least two charts, so they are enabled or
        // disabled whenever a chart button is added or removed.
        chartButtonPanel.addContainerListener(new ContainerListener() {
            
            public void componentRemoved(ContainerEvent e) {
                setEnabledRecursive(typeLayout, chartTable.getRowCount() > 1);
            }
            
            public void componentAdded(ContainerEvent e) {
                setEnabledRecursive(typeLayout, chartTable.getRowCount() > 1);
            }
        });
        /*
         * Chart order layout
         */
        double[] colSize = new double[/* layout fields */] {
            /*0*/200,
            /*1*/10, //Spacing
            /*2*/-2.0, // preferred
            /*3*/20, //Spacing
            /*4*/-2.0, // preferred
        };
        
        double[] rowSize = new double[/* layout fields */] {
            /*0*/-2.0, // preferred
            /*1*/5, // space
            /*2*/-2.0, // preferred
        };
        
        TableLayoutPanel orderLayout = new TableLayoutPanel(colSize, rowSize);
        
        createChartTable();
        reorderPanel = new ReorderPanel();
        newButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
                // The new chart starts as a copy of the current dialog settings; formula fields
                // are duplicated below so the copy does not share formula objects with the chart
                // it came from.
                ChartModel newChart = ChartPropertiesDialog.getInstance().collectConfig(); 
                // duplicate formulas
                FormulaField formula = newChart.getColorModel().getFormula();
                if(formula != null) {
                    FormulaField field = (FormulaField) formula.duplicate("background color"); //$NON-NLS-1$
                    // The duplicated background color formula keeps the formula text of the
                    // original.
                    field.setFormula(formula.getFormula());
                    newChart.getColorModel().setFormula(field);
                }
                // Series axis elements 5 and 6 are cast to MarkerAxisElement; either may be null
                // and is then skipped.
                MarkerAxisElement markerAxisElement = (MarkerAxisElement) newChart.getSeriesAxisModel().getElement(5);
                if(markerAxisElement != null) {
                    // duplicate formulas
                    markerAxisElement.duplicateMarkerFormulas();
                }
                markerAxisElement = (MarkerAxisElement) newChart.getSeriesAxisModel().getElement(6);
                if(markerAxisElement != null) {
                    // duplicate formulas
                    markerAxisElement.duplicateMarkerFormulas();
                }
                
                ChartToggleButton chartToggle = addChartButton(newChart);
                chartToggle.addStateListener();
                // addStateListener comes before setSelected, so the selection already triggers
                // applyChange for the new chart.
                chartToggle.setSelected(true);
                reorderPanel.updateButtons();
            }
        });
        
        orderLayout.add(chartTable, "0,0,f,c");
        orderLayout.add(reorderPanel, "2,0,f,f");
        orderLayout.add(newButton, "4,0,l,t");
        orderLayout.add(incompatibleLabel, "0,2,4,2,l,c");
        
        ExpandableComponent orderComponent = new ExpandableComponent("CombinedComponent_2");
        orderComponent.addTitle(new InetTitleLine(Messages.get("ChartDialog.CombinedOrder")));
        orderComponent.addContent(orderLayout);
        
        // add the tables to the surrounding panel
        add(typeComponent);
        add(Box.createVerticalStrut(5));
        add(orderComponent);
    }
    
    private void addItemListeners() {
        ItemListener radioListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if(e.getStateChange() == ItemEvent.SELECTED) {
                    // Tells listeners the combined layout changed, then refreshes the X axis, Y
                    // axis and text tabs (dialog tabs 2, 4 and 6) for the current style.
                    firePropertyChange("CHART_PROPERTY", CombinedChartPanel.this, null); //$NON-NLS-1$
                    ChartPropertiesDialog dlg = ChartPropertiesDialog.getInstance();
                    ChartStyle style = dlg.getChartStyle();
                    AxisPanel axisX = (AxisPanel) dlg.getTabComponent(2);
                    AxisPanel axisY = (AxisPanel) dlg.getTabComponent(4);
                    ChartTextPanel textPanel = (ChartTextPanel)dlg.getTabComponent(6);
                    axisX.refresh(style);
                    axisY.refresh(style);
                    textPanel.refresh(style);
                }
            }
        };
        
        layerYRadio.addItemListener(radioListener);
        layerXRadio.addItemListener(radioListener);
        combinedXRadio.addItemListener(radioListener);
        combinedYRadio.addItemListener(radioListener);
    }
    
    @SuppressWarnings("serial")
    private void createChartTable() {
        // Rows are read straight from the button panel, so row i always matches button i and needs
        // no separate list kept in sync.
        chartTable = new JTable(new AbstractTableModel() {
            public Object getValueAt(int rowIndex, int columnIndex) {
                if (columnIndex == 0 && rowIndex != -1) {
                    ChartToggleButton chartButton = (ChartToggleButton) chartButtonPanel.getComponent(rowIndex);
                    return chartButton.getText();
                }
                return null;
            }

            public int getRowCount() {
                return chartButtonPanel.getComponentCount();
            }

            public int getColumnCount() {
                return 2;
            }
        });
        chartTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                Point clickedLocation = e.getPoint();
                int fieldIndex = chartTable.columnAtPoint(clickedLocation);
                int rowIndex = chartTable.rowAtPoint(clickedLocation);
                // Column 1 is the trash column; a click there removes the chart, except when it is
                // the last one.
                if (fieldIndex == 1 && rowIndex != -1 && chartTable.getRowCount() > 1) {
                    removeChartAt(rowIndex);
                    if (reorderPanel != null) {
                        reorderPanel.updateButtons();
                    }
                }
            }
        });

        // init columns
        TableColumnModel tableColumnModel = chartTable.getColumnModel();

        // column 0
        tableColumnModel.getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                // default
                DefaultTableCellRenderer label = (DefaultTableCellRenderer) super.getTableCellRendererComponent(
                        chartTable, value, isSelected, hasFocus, row, column);

                // set icon
                if (row != -1) {
                    ChartToggleButton chartButton = (ChartToggleButton) chartButtonPanel.getComponent(row);
                    label.setIcon(chartButton.getIcon());
                }

                return label;
            }
        });

        // column 1
        tableColumnModel.getColumn(1).setMaxWidth(20);
        DefaultTableCellRenderer trashRenderer = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                // default
                DefaultTableCellRenderer label = (DefaultTableCellRenderer) super.getTableCellRendererComponent(
                        chartTable, value, isSelected, hasFocus, row, column);

                // set background color
                label.setBackground(Color.WHITE);
                // The trash icon is shown disabled when only one chart is left, matching the click
                // check above.
                label.setEnabled(table.getRowCount() > 1);

                return label;
            }
        };
        trashRenderer.setIcon(DesignerIcons.getIcon("chdTrash.png")); //$NON-NLS-1$
        trashRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        tableColumnModel.getColumn(1).setCellRenderer(trashRenderer);
        ChartDataEditor.styleTable(chartTable);
        chartTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        chartTable.setRowSelectionAllowed(true);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        Object source = evt.getSource();
        if (source instanceof ChartStyleChooser) {
            boolean compat = ChartUtils.supportsGrouping(((ChartStyleChooser) source).getStyleModel());
            // New is enabled only for styles that support grouping and while the dialog has fewer
            // than 8 tabs.
            newButton.setEnabled(compat && ChartPropertiesDialog.getInstance().getTabCount() < 8);
            incompatibleLabel.setVisible(!compat);
        }
    }
    
    /**
     * Loads the specified model and initializes the GUI
     * @param chart The model to store the configuration
     */
    private void loadModel(ChartModel chart) {
        CombinedChartModel combinedModel = chart.getCombinedModel();
        // With no combined model or an empty series list, the single chart becomes the only
        // button.
        if (combinedModel == null || combinedModel.getSeries().isEmpty()) {
            // No combined chart specified, so add this as new one
            ChartToggleButton newChart = addChartButton(chart);
            newChart.setSelected(true);
            newChart.addStateListener();
        } else {
            // init the type
            switch(combinedModel.getChartType()) {
            // Type codes 0 to 3 match getSelectedType; any other value leaves layerY, the default,
            // selected.
            case 0:
                layerYRadio.setSelected(true);
                break;
            case 1:
                layerXRadio.setSelected(true);
                break;
            case 2:
                combinedXRadio.setSelected(true);
                break;
            case 3:
                combinedYRadio.setSelected(true);
                break;
            }
        
            // add the buttons
            List charts = combinedModel.getSeries();
            for(int i=0; i<charts.size(); i++) {
                ChartToggleButton btn = addChartButton((ChartModel) charts.get(i));
                // set the first chart as active
                if(i==0) {
                    // The first chart is selected before its listener is added, so loading does
                    // not fire applyChange; refreshState below runs instead.
                    btn.setSelected(true);
                }
                btn.addStateListener();
            }
        }
        refreshState();
    }

    /**
     * Adds a new chart button in the same group like the the other buttons
     * @param chart the chart configuration for the new button
     * @return the new button
     */
    private ChartToggleButton addChartButton(ChartModel chart) {
        // Labels use one more than the highest index in use, not the count, so after removing
        // "Chart 2" of three charts the next one is "Chart 4" and no label is repeated.
        int highestIndex = 0;
        // find the highest index of buttons
        for(int i=0; i<chartButtonPanel.getComponentCount(); i++) {
            ChartToggleButton btn = (ChartToggleButton) chartButtonPanel.getComponent(i);
            highestIndex = Math.max(highestIndex, btn.index);
        }
        // create button with the highest index
        ChartToggleButton btn = new ChartToggleButton(++highestIndex);
        // set the model
        btn.setChart(chart);
        // add the button to the group
        btns.add(btn);
        // and add the button to the panel
        chartButtonPanel.add(btn);
        
        return btn;
    }
    
    /**
     * Removes the button at the specified index and selects the previous button. If the removed button was not
     * selected or no button is left, the change is applied.
     * 
     * @param index the button index
     */
    private void removeChartAt(int index) {
        ChartToggleButton button = (ChartToggleButton) chartButtonPanel.getComponent(index);
        // remember if the button was selected
        boolean isSelected = button.isSelected();
        // remove the button from panel and button group
        chartButtonPanel.remove(button);
        btns.remove(button);

        // select the previous button
        if (isSelected && chartButtonPanel.getComponentCount() > 0) {
            index = index > 0 ? index - 1 : 0;
            ((ChartToggleButton) chartButtonPanel.getComponent(index)).setSelected(true);
        } else {
            applyChange();
        }
    }
    
    /**
     * Swaps the chart configuration of two rows. 
     * @param row1 index of the first button
     * @param row2 index of the second button
     */
    private void swapChartRows(int row1, int row2) {
        int rowCount = chartButtonPanel.getComponentCount();
        
        // all indexes must be in range
        if(row1 == row2 || 0 > Math.min(row1, row2) || Math.max(row1, row2) >= rowCount) {
            return;
        }
        
        Component[] components = chartButtonPanel.getComponents();
        Component temp = components[row1];
        components[row1] = components[row2];
        components[row2] = temp;
        
        // The container has no swap operation, so all buttons are removed and added back in the
        // new order; the ContainerListener then updates the type panel.
        chartButtonPanel.removeAll();
        for (Component component : components) {
            chartButtonPanel.add(component);
        }
    }

    /**
     * Refreshes the components with a new size and enabled state.
     */
    private void refreshState() {
        ChartPropertiesDialog dlg = ChartPropertiesDialog.getInstance();
        int tabCount = dlg.getTabCount();
        
        // initialize the enabled state
        chartButtonPanel.setVisible(tabCount>1);
        // Tabs are limited to fewer than 8; New also needs a style that supports grouping.
        boolean maxTabs = tabCount < 8;
        boolean compat = ChartUtils.supportsGrouping(((ChartStyleChooser) dlg.getTabComponent(0)).getStyleModel());
        newButton.setEnabled(compat && maxTabs);
        
        // revalidate and repaint to update the GUI
        JPanel cp = (JPanel) chartButtonPanel.getParent();
        cp.revalidate();
        cp.repaint();
        chartTable.revalidate();
        chartTable.repaint();
        
        // refresh the enabled state of the style tab
        ChartStyleChooser chooser = (ChartStyleChooser) dlg.getTabComponent(0);
        chooser.updateEnabledState(chooser.getStyleModel());
    }

    /**
     * Copies the options of the selected chart in the overview table to the chart configuration of the dialog. All
     * initialized tabs are informed about the change, then the states are refreshed.
     */
    public void applyChange() {
        // get the dialog
        ChartPropertiesDialog dlg = ChartPropertiesDialog.getInstance();
        ChartModel chart = dlg.getChartConfig();
        // copy the options of the current selection
        int index = dlg.getSelectedTabIndex();
        // The selected dialog tab index is also used as the index of the chart button.
        ChartToggleButton selected = (ChartToggleButton) chartButtonPanel.getComponent(index);
        // Copies the selected button's saved chart into the dialog's config before the initialized
        // tabs reload from it.
        ChartModel.copyModels(chart, selected.getChart());
        
        // check all other opened tabs and inform them about the changes, too
        for(int tab : ChartTab.getTabTypes()) {
            if(dlg.getTab(tab).isInitialized()) {
                ((ChartPanelBase)dlg.getTabComponent(tab)).loadFromItem(chart, index);
            }
        }
        
        // refresh the states and repaint them
        refreshState();
    }

    /**
     * Enables or disables the container and everything inside it.
     */
    private void setEnabledRecursive(Container c, boolean enable) {
        if (c != null) {
            c.setEnabled(enable);
            for (int i = 0; i < c.getComponentCount(); i++) {
                Component child = c.getComponent(i);
                if (child instanceof Container) {
                    setEnabledRecursive((Container) child, enable);
                } else {
                    child.setEnabled(enable);
                }
            }
        }
    }
    
    /**
     * @return returns the selected combined chart type
     */
    public int getSelectedType() {
        if(layerYRadio.isSelected()) {
            return 0;
        } else if(layerXRadio.isSelected()) {
            return 1;
        } else if(combinedXRadio.isSelected()) {
            return 2;
        } else if(combinedYRadio.isSelected()) {
            return 3;
        } else {
            // With no radio selected this returns the default type 0.
            return 0;
        }
    }
    
    /**
     * Creates a new combined chart model. When there are fewer than two tabs, null is returned.
     * @param valueAxis the current chart configuration, applied to the selected chart
     * @return a new combined chart model
     */
    public CombinedChartModel createModel(ChartModel valueAxis) {
        ChartPropertiesDialog dlg = ChartPropertiesDialog.getInstance();
        // There is only one tab, so nothing to do...
        if(dlg.getTabCount() < 2) {
            return null;
        }
        
        // create a new container
        CombinedChartModel chart = new CombinedChartModel();
        // set the selected type
        chart.setChartType(getSelectedType());
        // get all charts
        List charts = chart.getSeries();
        // and add all buttons to the container
        Component[] comps = chartButtonPanel.getComponents();
        for(int i=0, n=comps.length; i<n; i++) {
            ChartToggleButton btn = (ChartToggleButton) comps[i];
            // The selected chart's stored model may be older than the dialog, so it is replaced
            // with the current configuration before it is collected.
            if (btn.isSelected()) {
                btn.setChart(valueAxis);
            }
            charts.add(btn.getChart());
        }
        return chart;
    }
    
    /**
     * The panel with the two buttons to change the row order in the chart order table.
     */
    @SuppressWarnings("serial")
    private class ReorderPanel extends TableLayoutPanel implements ActionListener {

        private JButton moveUpButton;
        private JButton moveDownButton;
        
        /**
         * Creates a new panel with the two buttons.
         */
        public ReorderPanel() {
            super(new double[][] {
                {-2.0},
                {-2.0, -2.0} });
            
            setHorizontalGap(3);
            
            moveUpButton = LaF.BUTTONFACTORY.createPlainButton( DesignerIcons.getIcon("arrowup.png") ); //$NON-NLS-1$
            moveDownButton = LaF.BUTTONFACTORY.createPlainButton( DesignerIcons.getIcon("arrowdown.png") ); //$NON-NLS-1$
            add(moveUpButton, "0,0,c,c");
            add(moveDownButton, "0,1,c,c");
            // add initial state
            moveUpButton.setEnabled(false);
            moveUpButton.addActionListener(this);
            moveDownButton.setEnabled(false);
            moveDownButton.addActionListener(this);

            chartTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    updateButtons();
                }
            });
        }

        /**
         * Detects if there is a selection, and enable or disable the buttons. 
         */
        private void updateButtons() {
            int selectedChartIndex = chartTable.getSelectedRow();
            int charts = chartTable.getRowCount();
            // the selection is the first, so disable the up "move" button
            moveUpButton.setEnabled(charts > 1 && selectedChartIndex > 0);
            // the selection is the last entry, so disable the down "move" button
            moveDownButton.setEnabled(charts > 1 && 0 <= selectedChartIndex && selectedChartIndex < charts-1);
        }

        public void actionPerformed(ActionEvent e) {
            int rowIndex = chartTable.getSelectedRow();
            int rowCount = chartTable.getRowCount();
            /* When no row is selected, the row index is -1, and nothing should be done. */
            if (rowIndex == -1) {
                return;
            }
            // get the source and row index
            Object source = e.getSource();
            if(source == moveUpButton && rowIndex > 0) {
                swapChartRows(rowIndex, rowIndex-1);
                // The selection moves with the row so repeated clicks keep moving the same chart.
                chartTable.setRowSelectionInterval(rowIndex-1, rowIndex-1);
            } else if(source == moveDownButton && rowIndex < rowCount - 1) {
                swapChartRows(rowIndex, rowIndex+1);
                chartTable.setRowSelectionInterval(rowIndex+1, rowIndex+1);
            }
            // Runs even when no move happened, for example if the selection is already at an edge.
            applyChange();
        }
    }
    
    /**
     * A toggle button which represents a chart in the combined chart overview.
     */
    @SuppressWarnings("serial")
    private class ChartToggleButton extends JToggleButton {

        private ChartModel chart;
        private int index;
        
        /**
         * Creates a new toggle button with the specified index as text.
         * @param index the chart index which should be unique
         */
        ChartToggleButton(int index) {
            // The label uses the unique index, not the row position, so names stay the same when
            // rows are reordered.
            super( Messages.get("Chart") + " " + index); //$NON-NLS-1$ //$NON-NLS-2$
            // Each button owns its own ChartModel; setChart copies values into it and does not
            // keep the argument.
            chart = new ChartModel();
            this.index = index;
            
            setIcon(DialogIcons.smallBar2D);
            setBorder( new GlassButtonBorder(new Insets(3, 5, 3, 5)) );
            setUI( new GlassButtonUI(this) );
            setRolloverEnabled(true);
            
            // set tooltip
            String label = getText();
            setToolTipText(label);
        }
        
        /**
         * Adds a listener which stores the current options of the dialog in this button's chart model on deselect
         * and applies the chart on select.
         */
        private void addStateListener() {
            addItemListener(new ItemListener() {
                
                public void itemStateChanged(ItemEvent e) {
                    // On deselect the dialog's current settings are saved into this button before
                    // another chart is loaded; on select this chart is loaded into the dialog.
                    if(e.getStateChange() == ItemEvent.DESELECTED){                        
                        ChartPropertiesDialog dlg = ChartPropertiesDialog.getInstance();
                        ChartModel chart = dlg.collectConfig();
                        setChart(chart);
                    } else if(e.getStateChange() == ItemEvent.SELECTED) {
                        applyChange();
                    }
                }
            });
        }
        
        public ChartModel getChart() {
            return chart;
        }
        
        public void setChart(ChartModel newChart) {
            ChartModel.copyModels(chart, newChart);
            updateIcon();
        }
        
        public void updateIcon() {
            // update button icon
            ChartStyle style = chart.getStyleModel().getStyle();
            ImageIcon icon = DialogIcons.smallBar2D;
            // Styles not listed here keep the default icon.
            if(style instanceof LineStyle) {
                icon = DialogIcons.smallLine;
            } else if(style instanceof AreaStyle) {
                icon = DialogIcons.smallArea2DStacked;
            } else if(style instanceof ContinuousBarStyle) {  
                icon = DialogIcons.smallBar2DCont;
            } else if(style instanceof ContinuousLineStyle) {
                icon = DialogIcons.smallLineContM;
            } else if(style instanceof ContinuousAreaStyle) {
                icon = DialogIcons.smallArea2DCont;
            }
            setIcon(icon);
        }
    }
    
    @SuppressWarnings("serial")
    private static class RadioOptionPanel extends TableLayoutPanel {
        
        private RadioOptionPanel(final JRadioButton radioButton, Icon icon, String description) {
            super(new double[] {-2.0, -2.0, -1.0},
                  new double[] {-2.0});
            
            add(radioButton, "0,0,c,c");
            JLabel label = new JLabel(icon);
            label.setBackground(Color.WHITE);
            label.setOpaque(true);
            label.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // A click on the icon selects its radio button as well, but not when the radio
                    // is disabled.
                    if (radioButton.isEnabled() && !radioButton.isSelected()) {
                        radioButton.setSelected(true);
                    }
                }
            });
            add(label, "1,0,c,c");
            JTextPane textPane = new JTextPane();
            textPane.setOpaque(false);
            textPane.setBackground(new Color(0, 0, 0, 0));
            textPane.setEditable(false);
            textPane.setText(description);
            add(textPane, "2,0,f,f");
            setVerticalGap(5);
            setToolTipText(description);
        }
        
        public Dimension getPreferredSize() {
            // A fixed size keeps the four option panels the same size in the grid.
            return new Dimension(200, 70);
        }
    }
}
