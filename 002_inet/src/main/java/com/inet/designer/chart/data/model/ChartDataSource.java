package com.inet.designer.chart.data.model;

/**
 * The class represents a data source for the chart. The source is defined by it's type (category, series or whatever)
 * and an index within this type (i.e. each category field as it's own index).
 */
public class ChartDataSource {

    /**
     * The constructor accepts only 0 and 1.
     */
    private int type;

    private int index;

    /**
     * The default constructor with two parameters: the source type and the index within this type.
     *
     * @param type field type, either 0 (category) or 1 (series).
     * @param index index within this type.
     * @throws IllegalArgumentException if the argument <code>type</code> is neither 0 (category) nor 1 (series).
     */
    public ChartDataSource(int type, int index) {
        // Only the type is checked. The index is stored unchecked.
        if(type != 0 && type != 1) {
            throw new IllegalArgumentException("'type' is illegal");
        }
        this.type = type;
        this.index = index;
    }

    /**
     * <p>Allows to identify is this data source describes a category source.
     * @return <code>true</code> if this source describes a category false otherwise.
     */
    public boolean isCategory() {
        return type == 0;
    }

    /**
     * <p>Allows to identify is this data source describes a series source.
     * @return <code>true</code> if this source describes a series false otherwise.
     */
    public boolean isSeries() {
        return type == 1;
    }

    /**
     * <p>Allows to get this source's index within this source type
     * @return the index within this source type.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Returns the category data source type.
     *
     * @return the category data source type
     */
    public static int getCategoryType() {
        // DataModel also passes this value as the index of a group source created with type 0.
        return 0;
    }

    /**
     * Returns the series data source type.
     *
     * @return the series data source type
     */
    public static int getSeriesType() {
        // DataModel also passes this value as the index of a group source created with type 0.
        return 1;
    }
}
