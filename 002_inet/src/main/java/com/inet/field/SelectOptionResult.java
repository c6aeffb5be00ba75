package com.inet.field;

import java.util.List;

import com.inet.annotations.JsonData;

/**
 * One page of the options of a select field and the count of all options that match.
 */
@JsonData
public class SelectOptionResult
{
    private int totalCount;

    private List<SelectOption> options;

    /**
     * Creates the result.
     *
     * @param totalCount the count of all matching options, also those not on this page
     * @param options the options of this page
     */
    public SelectOptionResult( int totalCount, List<SelectOption> options )
    {
        // The count may exceed the size of options. For example, 250 matches shown in pages of 50
        // give totalCount 250 and 50 options.
        this.totalCount = totalCount;
        // The list is kept as passed, not copied.
        this.options = options;
    }

    /**
     * Returns the count of all matching options.
     *
     * @return the count
     */
    public int getTotalCount()
    {
        return totalCount;
    }

    /**
     * Returns the options of this page.
     *
     * @return the options
     */
    public List<SelectOption> getOptions()
    {
        return options;
    }
}
