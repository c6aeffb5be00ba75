/*
 * Shows the editor sections for one chart axis and converts between them and an AxisModel. The
 * axis is chosen by 0, 1 or 2 at construction. Section components are created on first use, one
 * per element type, and cached in a map, so values entered in a section survive when a style
 * change hides the section and shows it again. refresh rebuilds the visible children from the
 * element types that the current chart style gives for this axis, and shows an info label instead
 * when the combined-chart selection excludes this axis. Changes from the sections and from the
 * style chooser come back out as "CHART_PROPERTY" events from this panel.
 */
package com.inet.designer.chart.axis.gui;

import com.inet.designer.chart.ChartModel;
import com.inet.designer.chart.ChartPanelBase;
import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.axis.model.AxisModel;
import com.inet.designer.chart.axis.model.ChartAxisElement;
import com.inet.designer.chart.combined.gui.CombinedChartPanel;
import com.inet.designer.chart.style.gui.ChartStyleChooser;
import com.inet.report.chart.plot.ChartStyle;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * A panel that displays the various type specific UI components for the supported axis elements.
 */
public class AxisPanel extends ChartPanelBase implements PropertyChangeListener {

    /**
     * Section cache keyed by element type. getElement fills it on first use and nothing removes
     * entries, so each type keeps one component for the life of the panel.
     */
    private Hashtable<Integer, AxisElementComponent> elementComponents = new Hashtable<Integer, AxisElementComponent>();

    private int axisType;
    /**
     * Shown instead of the sections when refresh decides this axis does not apply to the selected
     * combined type. It is created once and added again on each such refresh.
     */
    private JComponent emptyPanel = ChartPropertiesDialog.createCombinedInfoLabel();

    public AxisPanel( int axis, AxisModel model ) {
        // Only 0, 1 and 2 are accepted; getAxisName, loadFromItem and refresh all branch on
        // exactly these three values.
        if( axis != 0 && axis != 1 && axis != 2 ) {
            throw new IllegalArgumentException( "'axis' is illegal" );
        }
        this.axisType = axis;

        // create ui
        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );

        // The model is loaded before the style listener is attached and before the first refresh,
        // so the sections already hold the model values when they are first laid out.
        loadModel( model );

        // tab 0 is the chart style tab
        ChartStyleChooser styleChooser = (ChartStyleChooser)ChartPropertiesDialog.getInstance().getTabComponent( 0 );
        // After this, style chooser events reach propertyChange, which rebuilds the sections for
        // the new style.
        styleChooser.addPropertyChangeListener( "CHART_PROPERTY", this );

        ChartStyle style = ChartPropertiesDialog.getInstance().getChartStyle();
        refresh( style );
    }

    /**
     * Pushes each element of the model into its matching section, creating sections as needed. A
     * null model leaves the sections unchanged, and an element type that getElement does not know
     * throws IllegalArgumentException.
     */
    private void loadModel( AxisModel model ) {
        if( model == null ) {
            return;
        }

        ChartAxisElement[] elements = model.getElements();
        for (ChartAxisElement element : elements) {
            getElement(element.getElemType()).loadElement(element);
        }
    }

    /**
     * @return the current axis model.
     */
    public AxisModel getModel() {
        // prepare and fill axis model
        int modelType = AxisModel.getStyleElementType( getAxisType(), ChartPropertiesDialog.getInstance().getChartStyle() );
        // -1 means the current style defines no element set for this axis, so callers get null
        // instead of a model.
        if( modelType == -1 ) {
            return null;
        }
        AxisModel model = new AxisModel( modelType );

        // The element types come from the style-derived model type, not from the cache. Sections
        // created for an earlier style but unused by the current one are therefore left out of the
        // result.
        int[] elemTypes = AxisModel.getElementTypes( modelType );
        for (int elemType : elemTypes) {
            model.addElement(getElement(elemType).createModel());
        }
        return model;
    }

    /**
     * refresh the display according to the chart type.
     */
    public void refresh( ChartStyle style ) {
        int modelType = AxisModel.getStyleElementType( getAxisType(), style );
        // Every call starts from an empty panel and adds either the current sections, each
        // followed by a 10 pixel strut, or the info label.
        removeAll();

        boolean refreshPanel = false;
        // While the first tab is selected, the axis is always shown. Otherwise the combined
        // panel's selected type decides: axis 0 is hidden for types 0 and 2, axis 2 is hidden for
        // types 1 and 3, and axis 1 is shown for every type. For example, axis 2 with selected
        // type 3 leaves refreshPanel false, so only the info label is added.
        if( ChartPropertiesDialog.getInstance().getSelectedTabIndex() > 0 ) {
            // tab 8 is the combined chart tab
            CombinedChartPanel chartPanel = (CombinedChartPanel)ChartPropertiesDialog.getInstance().getTabComponent( 8 );
            int selectedType = chartPanel.getSelectedType();
            if( getAxisType() == 0 ) {
                refreshPanel = true;
                if( selectedType == 0 || selectedType == 2 ) {
                    refreshPanel = false;
                }
            } else if( getAxisType() == 2 ) {
                refreshPanel = true;
                if( selectedType == 1 || selectedType == 3 ) {
                    refreshPanel = false;
                }
            } else {
                refreshPanel = true;
            }
        } else {
            refreshPanel = true;
        }

        // With model type -1 and refreshPanel true, nothing is added and the panel stays empty
        // rather than showing the info label.
        if( modelType != -1 && refreshPanel ) {
            int[] elemTypes = AxisModel.getElementTypes( modelType );
            for (int elemType : elemTypes) {
                AxisElementComponent section = getElement(elemType);
                add(section);
                Component box = Box.createVerticalStrut(10);
                add(box);
            }
        }

        if( !refreshPanel ) {
            add( emptyPanel );
        }

        // Children were swapped while the panel may already be visible, so layout and painting
        // have to be redone.
        revalidate();
        repaint();

        // Listeners are notified on every refresh, including the one run from the constructor.
        firePropertyChange( "CHART_PROPERTY", this, null );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadFromItem( ChartModel model, int objectID ) {
        // Picks the chart model's axis model that matches this panel's axis type. Any other type
        // leaves null, which loadModel ignores.
        AxisModel axisModel = null;
        switch( getAxisType() ) {
            case 0:
                axisModel = model.getCategoryAxisModel();
                break;
            case 1:
                axisModel = model.getDataAxisModel();
                break;
            case 2:
                axisModel = model.getSeriesAxisModel();
                break;
            default:
                break;
        }

        loadModel( axisModel );
        // This refresh uses the style stored in the chart model, not the dialog's current style.
        refresh( model.getStyleModel().getStyle() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        // Style chooser events rebuild the layout. Any other source, such as the sections
        // registered in getElement, is only passed on as a change from this panel.
        if( evt.getSource() instanceof ChartStyleChooser ) {
            ChartStyle style = ChartPropertiesDialog.getInstance().getChartStyle();
            refresh( style );
        } else {
            firePropertyChange( "CHART_PROPERTY", this, null );
        }
    }

    private AxisElementComponent getElement( int elemType ) {
        // On a cache miss, a section is built for the element type and named from the axis name
        // plus a per-type suffix; then it is listened to and cached. The two marker types share a
        // suffix but get separate components, because the key is the element type. An unknown type
        // throws before anything is cached.
        AxisElementComponent elementCompo = elementComponents.get( new Integer( elemType ) );
        if( elementCompo == null ) {
            switch( elemType ) {
                case ChartAxisElement.CATEGORY:
                    elementCompo = new BasicAxisComponent( getAxisType(), getAxisName() + ".BasicElemComponent" );
                    break;

                case ChartAxisElement.VALUE:
                    elementCompo = new LabelAxisPanel( getAxisName() + ".GroupElemComponent" );
                    break;

                case ChartAxisElement.NUMERIC:
                    elementCompo = new NumericAxisPanel( getAxisName() + ".DataElemComponent" );
                    break;

                case ChartAxisElement.DATE:
                    elementCompo = new DateAxisPanel( getAxisName() + ".DateElemComponent" );
                    break;

                case ChartAxisElement.GANTT:
                    elementCompo = new AxisOptionsPanel( getAxisType(), getAxisName() + ".DigitElemComponent" );
                    break;

                case ChartAxisElement.NUMERIC_MARKER:
                case ChartAxisElement.DATE_MARKER:
                    elementCompo = new MarkerAxisPanel( elemType, getAxisName() + ".MarkerElemComponent" );
                    break;

                default:
                    throw new IllegalArgumentException( "'elemType' is illegal" );
            }
            // This lets every edit in a section reach propertyChange, which fires it again from
            // the panel.
            elementCompo.addPropertyChangeListener( "CHART_PROPERTY", this );
            elementComponents.put( new Integer( elemType ), elementCompo );
        }

        return elementCompo;
    }

    /**
     * @return the type of the axis this panel provides the UI for; this will be one of 0, 1 or 2
     */
    public int getAxisType() {
        return axisType;
    }

    /**
     * Axis 1 maps to "SeriesAxis" and axis 2 to "DataAxis", while loadFromItem reads the data
     * model for 1 and the series model for 2. These names are used only to build help IDs.
     */
    private String getAxisName() {
        switch( getAxisType() ) {
            case 0:
                return "CategoryAxis";
            case 1:
                return "SeriesAxis";
            case 2:
                return "DataAxis";
        }
        return "DataAxis"; // default;
    }
}
