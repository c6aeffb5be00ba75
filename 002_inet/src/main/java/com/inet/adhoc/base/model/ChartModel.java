package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;

/**
 * The choices of the chart page: the type and orientation of the chart, how the data is grouped, the category and
 * series groups and the summary fields that give the values.
 */
public class ChartModel extends ModelElement {

    /**
     * The kinds of chart that the chart page offers.
     */
    public enum ChartType {
        Bar_2D, Bar_2D_Stacked, Bar_2D_Boxed, Bar_2D_Percent, Bar_3D, Bar_3D_Stacked, Bar_3D_Percent,
        Line, Line_Stacked, Line_Percent, Line_Marker, Line_Marker_Stacked, Line_Marker_Percent,
        Area_2D_Stacked, Area_2D_Percent, Area_3D_Stacked, Area_3D_Percent,
        Pie_2D, Pie_3D, Ring_2D, Ring_3D
    }

    /**
     * How the records are grouped into the data of the chart.
     */
    public enum DatasetState {
        State_For_All_Records, State_For_Each_Record, State_For_One_Group, State_For_Two_Groups;

        /**
         * @return the key of the display text
         */
        public String getKey() {
            return "DatasetState." + name();
        }
    }

    /** The grouping of a new chart. */
    public static final DatasetState DEFAULT_STATE = DatasetState.State_For_All_Records;

    /**
     * A new chart is a vertical Bar_2D over all records, with no groups and no summary fields.
     */
    private ChartType chartType = ChartType.Bar_2D;

    private boolean horizontal;

    private DatasetState state = DEFAULT_STATE;

    private GroupingField categoryField;

    private GroupingField seriesField;

    /**
     * Never null: the setter replaces null with an empty list.
     */
    private List<SummaryField2> summaryFields = new ArrayList<SummaryField2>();

    /**
     * @return the kind of chart
     */
    public ChartType getChartType() {
        return chartType;
    }

    /**
     * @param chartType the kind of chart
     */
    public void setChartType( ChartType chartType ) {
        this.chartType = chartType;
    }

    /**
     * @return true, if the bars or lines run horizontally
     */
    public boolean isHorizontal() {
        return horizontal;
    }

    /**
     * @param horizontal true, if the bars or lines run horizontally
     */
    public void setHorizontal( boolean horizontal ) {
        this.horizontal = horizontal;
    }

    /**
     * @return how the records are grouped
     */
    public DatasetState getState() {
        return state;
    }

    /**
     * @param state how the records are grouped
     */
    public void setState( DatasetState state ) {
        this.state = state;
    }

    /**
     * @return the group of the categories, or null
     */
    public GroupingField getCategoryField() {
        return categoryField;
    }

    /**
     * @param categoryField the group of the categories, can be null
     */
    public void setCategoryField( GroupingField categoryField ) {
        this.categoryField = categoryField;
    }

    /**
     * @return the group of the series, or null
     */
    public GroupingField getSeriesField() {
        return seriesField;
    }

    /**
     * @param seriesField the group of the series, can be null
     */
    public void setSeriesField( GroupingField seriesField ) {
        this.seriesField = seriesField;
    }

    /**
     * @return the summary fields that give the values, never null
     */
    public List<SummaryField2> getSummaryFields() {
        // Returns the live list, so changes by the caller change this model.
        return summaryFields;
    }

    /**
     * @param summaryFields the summary fields that give the values
     */
    public void setSummaryFields( List<SummaryField2> summaryFields ) {
        // The given list itself is stored, not a copy, so later changes by the caller show up in
        // this model.
        this.summaryFields = summaryFields == null ? new ArrayList<SummaryField2>() : summaryFields;
    }

    /**
     * @return a deep copy of this model
     */
    public ChartModel copy() {
        ChartModel copy = new ChartModel();
        copy.chartType = chartType;
        copy.horizontal = horizontal;
        copy.state = state;
        // The groups are copied only when set; null stays null.
        copy.categoryField = categoryField == null ? null : categoryField.copy();
        copy.seriesField = seriesField == null ? null : seriesField.copy();
        copy.summaryFields = XmlUtil.copyList( summaryFields );
        return copy;
    }

    @Override
    public Element toXml( Document document, Locale locale ) {
        Element element = document.createElement( ElementName.Chart.name() );
        // Enum names are written, so renaming a ChartType or DatasetState constant makes older XML
        // fail in fromXml.
        AttributeName.setAttributeValue( element, AttributeName.chartType, chartType.name() );
        AttributeName.setAttributeValue( element, AttributeName.horizontal, String.valueOf( horizontal ) );
        AttributeName.setAttributeValue( element, AttributeName.datasetState, state.name() );
        if( categoryField != null ) {
            Element category = document.createElement( ElementName.Category.name() );
            category.appendChild( categoryField.toXml( document, locale ) );
            element.appendChild( category );
        }
        if( seriesField != null ) {
            Element series = document.createElement( ElementName.Series.name() );
            series.appendChild( seriesField.toXml( document, locale ) );
            element.appendChild( series );
        }
        for( SummaryField2 summaryField : summaryFields ) {
            element.appendChild( summaryField.toXml( document, locale ) );
        }
        return element;
    }

    @Override
    public void fromXml( Element element ) {
        // valueOf throws IllegalArgumentException for a name that is not a constant, which aborts
        // reading the whole chart.
        chartType = ChartType.valueOf( AttributeName.getAttributeValue( element, AttributeName.chartType ) );
        // Anything other than "true", in any case, reads as false.
        horizontal = Boolean.parseBoolean( AttributeName.getAttributeValue( element, AttributeName.horizontal ) );
        state = DatasetState.valueOf( AttributeName.getAttributeValue( element, AttributeName.datasetState ) );
        // Everything is reset first, so reading into a used model keeps no old groups or fields.
        categoryField = null;
        seriesField = null;
        summaryFields = new ArrayList<SummaryField2>();
        NodeList children = element.getChildNodes();
        for( int i = 0; i < children.getLength(); i++ ) {
            Node child = children.item( i );
            String name = child.getNodeName();
            // Category and Series wrap the GroupingField as their first child element, while Sum
            // elements are read directly. A repeated Category or Series keeps the last one, and
            // other nodes are skipped before any cast.
            if( ElementName.Category.name().equals( name ) ) {
                categoryField = new GroupingField();
                categoryField.fromXml( XmlUtil.firstElement( (Element)child ) );
            } else if( ElementName.Series.name().equals( name ) ) {
                seriesField = new GroupingField();
                seriesField.fromXml( XmlUtil.firstElement( (Element)child ) );
            } else if( ElementName.Sum.name().equals( name ) ) {
                SummaryField2 summaryField = new SummaryField2();
                summaryField.fromXml( (Element)child );
                summaryFields.add( summaryField );
            }
        }
    }

    @Override
    public boolean equals( Object obj ) {
        if( !(obj instanceof ChartModel) ) {
            return false;
        }
        ChartModel other = (ChartModel)obj;
        // List equality, so the same summary fields in a different order make the models unequal.
        return chartType == other.chartType && horizontal == other.horizontal && state == other.state
            && equalsNullSafe( categoryField, other.categoryField ) && equalsNullSafe( seriesField, other.seriesField )
            && summaryFields.equals( other.summaryFields );
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal models always have equal hash
        // codes.
        return chartType.hashCode() * 31 + summaryFields.size();
    }

    @Override
    public boolean isEmpty2() {
        // Type, orientation and grouping are ignored, so a chart with only a type chosen still
        // counts as empty.
        return summaryFields.isEmpty() && categoryField == null && seriesField == null;
    }

    @Override
    public ModelElement copyModel() {
        return copy();
    }
}
