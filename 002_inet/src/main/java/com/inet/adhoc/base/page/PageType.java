package com.inet.adhoc.base.page;

/**
 * Enum containing all report setup pages.
 */
public enum PageType {
    
    /**
     * Page.compareTypes sorts by this order, so reordering changes the page order.
     */
    Report,
    Datasource,
    VisualLinking,
    DataView,
    Column,
    Filter,
    Groups,
    Summary,
    Chart,
    Crosstab,
    MailingLabel,
    Document,
    Next,
    Previous, CSVData, ReportInfo,
    RemoteVL
    ;
    
    /**
     * I18n key for this PageType
     */
    public String getKey() {
        // For example, "PageType.Filter" and, from the next method, "PageType.Filter.Desc".
        return "PageType." + name();
    }

    /**
     * I18n key for a longer description of this PageType
     */
    public String getDescriptionKey() {
        return getKey() + ".Desc";
    }
}
