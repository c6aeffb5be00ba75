package com.inet.designer.chart.axis.gui;

import com.inet.designer.chart.ChartSection;
import com.inet.designer.chart.axis.model.ChartAxisElement;
import com.inet.designer.i18n.Messages;

/**
 * Base class for Axis UI components.
 */
public abstract class AxisElementComponent extends ChartSection {
    public AxisElementComponent(int elemType, String name) {
        super(elemType, name);
    }

    /**
     * Initilaize the components from the model
     *
     * @param element the model
     */
    public abstract void loadElement( ChartAxisElement element );

    /**
     * Return the model for the components.
     *
     * @return the model
     */
    public abstract ChartAxisElement createModel();

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitleText( int elemType ) {
        // The element type runs from 0 to 6, and 5 and 6 share the marker title.
        switch( elemType ) {
            case ChartAxisElement.CATEGORY:
                return Messages.getString( "ChartDialog.BasicAxisProperties" ); //$NON-NLS-1$
            case ChartAxisElement.VALUE:
                return Messages.getString( "ChartDialog.GroupAxisProperties" ); //$NON-NLS-1$
            case ChartAxisElement.NUMERIC:
                return Messages.getString( "ChartDialog.DataAxisProperties" ); //$NON-NLS-1$
            case ChartAxisElement.DATE:
                return Messages.getString( "ChartDialog.DateAxisProperties" ); //$NON-NLS-1$
            case ChartAxisElement.GANTT:
                return Messages.getString( "ChartDialog.DigitAxisProperties" ); //$NON-NLS-1$
            case ChartAxisElement.NUMERIC_MARKER:
            case ChartAxisElement.DATE_MARKER:
                return Messages.getString( "ChartDialog.MarkerProperties" ); //$NON-NLS-1$
        }
        // Unknown states get an empty title rather than an exception.
        return ""; //$NON-NLS-1$
    }
}
