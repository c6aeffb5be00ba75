package com.inet.designer.chart.data.model;

import com.inet.report.Chart2;

/**
 * This class serves as a template to create a {@link com.inet.report.BySummaryOrder}. All of the parameters in this
 * class map directly to the parameters of the {@link com.inet.report.BySummaryOrder}.
 */
public class SortOrderModel {

    //index of a summary field in DataFieldList
    private int summaryIndex = -1;

    //parameters for the BySummaryOrder
    private int sortType = 51;
    /**
     * A value above 0 means ascending, as documented on getSortDirection.
     */
    private int sortDirection = 1;
    /**
     * By default the top or bottom 5 groups are kept.
     */
    private int n = 5;

    /**
     * By default the remaining groups are summed, as documented on getOther.
     */
    private int other = 1;
    /**
     * This name is only meaningful while other is not 0.
     */
    private String otherName = "Others";

    /**
     * Getter for the summary index. 
     *
     * @return index of the summary field in the DataSpec data field.
     */
    public int getSummaryIndex() {
        // This stays -1 until set. GroupModel.load leaves it at -1 when no data field matches the
        // summary field's name.
        return summaryIndex;
    }

    /**
     * Setter for the summary index.
     *
     * @param summaryIndex which summary we want to sort on
     */
    public void setSummaryIndex(int summaryIndex) {
        this.summaryIndex = summaryIndex;
    }

    /**
     * Getter for the sort type.
     *
     * @return sort type value for the predefined sort orders.
     */
    public int getSortType() {
        return sortType;
    }

    /**
     * Setter for the sort type.
     *
     * @param sortType the predefined sorting used for a summary field.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /**
     * Getter for the sort direction.
     *
     * @return > 0 ascending sort
     * <br>&lt; 0 decending sort
     */
    public int getSortDirection() {
        return sortDirection;
    }

    /**
     * Setter for the sort direction.
     *
     * @param sortDirection sort direction.
     */
    public void setSortDirection(int sortDirection) {
        this.sortDirection = sortDirection;
    }

    /**
     * Getter for the N.
     *
     * @return the number of the top or bottom groups to display
     */
    public int getN() {
        return n;
    }

    /**
     * Setter for the N.
     *
     * @param N top or bottom groups to display.
     */
    public void setN(int N) {
        this.n = N;
    }

    /**
     * Getter for the others.
     * <p></p>
     * @return 0 - show only top/bottom N groups
     * <br>1 - sum remaining data
     * <br>2 - group remaining data
     */
    public int getOther() {
        return other;
    }

    /**
     * Setter for the others.
     *
     * @param other which data to show from the remaining data.
     */
    public void setOther(int other) {
        this.other = other;
    }

    /**
     * Getter for the other name.
     *
     * @return text that will replace the name of the group that contains the sum of the remaining groups.
     */
    public String getOtherName() {
        return otherName;
    }

    /**
     * Setter for the other name.
     *
     * @param otherName new name for the group that contains the sum of the remaining groups.
     */
    public void setOtherName(final String otherName) {
        this.otherName = otherName;
    }

    /**
     * The chart argument is not used. All six values are copied into a new instance, so later
     * changes to either model leave the other unchanged.
     */
    public SortOrderModel copy(Chart2 model) {
        SortOrderModel newModel = new SortOrderModel(); 
        newModel.setN(getN());
        newModel.setOtherName(getOtherName());
        newModel.setOther(getOther());
        newModel.setSortDirection(getSortDirection());
        newModel.setSortType(getSortType());
        newModel.setSummaryIndex(getSummaryIndex());
        return newModel;
    }
}
