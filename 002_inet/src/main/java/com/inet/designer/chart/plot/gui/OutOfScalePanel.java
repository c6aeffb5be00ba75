/*
 * Edits a LineElement's out-of-scale settings with one checkbox and a combo of three
 * DrawOutOfScale modes. createElement copies both controls into a new LineElement, and loadElement
 * applies a LineElement back to them. Each user change fires a "CHART_PROPERTY" event with the
 * panel as old value.
 */
package com.inet.designer.chart.plot.gui;

import com.inet.designer.chart.ChartOption;
import com.inet.designer.chart.plot.model.LineElement;
import com.inet.designer.chart.plot.model.PlotElement;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.widgets.TableLayoutPanel;
import com.inet.lib.swing.widgets.CheckBox;
import com.inet.report.chart.plot.DrawOutOfScale;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * The OutOfScalePanel shows the options for drawing connected lines and values out of scale.
 */
@SuppressWarnings("serial")
public class OutOfScalePanel extends PlotElementComponent {

    private JCheckBox drawConnectedLinesCheck = new CheckBox(Messages.getMessage( "ChartDialog.DrawConnectedLines" ));
    private JLabel drawOutOfScaleLabel = new JLabel(Messages.getMessage( "ChartDialog.DrawOutOfScale" ));
    /**
     * loadElement finds the entry whose value is identical (==) to the element's mode, so entries
     * must hold the DrawOutOfScale constants themselves.
     */
    private ChartOption[] drawOutOfScaleOptions = new ChartOption[]{
            new ChartOption(DrawOutOfScale.DRAW_OUT_OF_SCALE, Messages.getMessage( "ChartDialog.Draw" )),
            new ChartOption(DrawOutOfScale.DRAW_ON_MAX, Messages.getMessage( "ChartDialog.Cut" )),
            new ChartOption(DrawOutOfScale.DO_NOT_DRAW, Messages.getMessage( "ChartDialog.DontDraw" ))};
    private JComboBox drawOutOfScaleCombo = new JComboBox<>(drawOutOfScaleOptions);

    /**
     * Layout first, so the default combo selection is set before any listener exists and sends no
     * event.
     */
    public OutOfScalePanel(String title) {
        super(4, title);
        initLayout();
        initListeners();
    }

    private void initLayout() {
        double[][] sizes = {
                {200, 130}, // columns
                {-2.0, -2.0} // rows
        };
        TableLayoutPanel panel = new TableLayoutPanel(sizes);
        panel.setHorizontalGap(5);
        panel.setVerticalGap(5);
        panel.add(drawConnectedLinesCheck, "0,0,l,f");
        panel.add(drawOutOfScaleLabel, "0,1");
        panel.add(drawOutOfScaleCombo, "1,1");
        addContent(panel);
        drawOutOfScaleCombo.setSelectedItem(drawOutOfScaleOptions[0]); // DrawOutOfScale.DRAW_OUT_OF_SCALE
    }

    private void initListeners() {
        ItemListener itemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                firePropertyChange("CHART_PROPERTY", OutOfScalePanel.this, null);
            }
        };
        // A checkbox toggle delivers a single item event, so no state filter is needed here.
        drawConnectedLinesCheck.addItemListener(itemListener);
        // A combo change delivers DESELECTED for the old item and SELECTED for the new one;
        // filtering on SELECTED yields exactly one event per change.
        drawOutOfScaleCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    firePropertyChange("CHART_PROPERTY", OutOfScalePanel.this, null);
                }
            }
        });
    }

    @Override
    public PlotElement createElement() {
        LineElement lineCompData = new LineElement();
        // The checkbox state is what gets stored through setDrawOutOfScale, while the combo choice
        // goes to setOutOfScaleMode.
        lineCompData.setDrawOutOfScale(drawConnectedLinesCheck.isSelected());
        lineCompData.setOutOfScaleMode(((DrawOutOfScale)((ChartOption)drawOutOfScaleCombo.getSelectedItem()).getValue()));
        return lineCompData;
    }

    @Override
    public void loadElement(PlotElement element) {
        if (!(element instanceof LineElement)) {
            return;
        }
        LineElement lineCompData = (LineElement)element;
        drawConnectedLinesCheck.setSelected(lineCompData.getDrawOutOfScale());
        for (ChartOption option : drawOutOfScaleOptions) {
            if (option.getValue() == lineCompData.getOutOfScaleMode()) {
                drawOutOfScaleCombo.setSelectedItem(option);
                break;
            }
        }
    }

}
