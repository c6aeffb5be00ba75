/*
 * Stand-in for the report engine's properties of a report: paper, margins, labels, restrictions and options.
 */
package com.inet.report;

import java.io.Serializable;
import java.util.Locale;

/**
 * The properties of a report. Sizes are in twips.
 */
public class ReportProperties implements Serializable
{
    /** Width and height in twips of each paper type, paper type n at positions 2 * (n - 1) and 2 * (n - 1) + 1. */
    public static final int[] pageSizes = new int[520];

    static
    {
        double[][] inches = { { 1, 8.5, 11 }, { 2, 8.5, 11 }, { 3, 11, 17 }, { 4, 17, 11 }, { 5, 8.5, 14 }, { 6, 5.5, 8.5 },
            { 7, 7.25, 10.5 }, { 14, 8.5, 13 }, { 16, 10, 14 }, { 17, 11, 17 }, { 18, 8.5, 11 }, { 19, 3.875, 8.875 },
            { 20, 4.125, 9.5 }, { 21, 4.5, 10.375 }, { 22, 4.75, 11 }, { 23, 5, 11.5 }, { 24, 17, 22 }, { 25, 22, 34 },
            { 26, 34, 44 }, { 37, 3.875, 7.5 }, { 38, 3.625, 6.5 }, { 39, 14.875, 11 }, { 40, 8.5, 12 }, { 41, 8.5, 13 } };
        double[][] millimeters = { { 8, 297, 420 }, { 9, 210, 297 }, { 10, 210, 297 }, { 11, 148, 210 }, { 12, 257, 364 },
            { 13, 182, 257 }, { 15, 215, 275 }, { 27, 110, 220 }, { 28, 162, 229 }, { 29, 324, 458 }, { 30, 229, 324 },
            { 31, 114, 162 }, { 32, 114, 229 }, { 33, 250, 353 }, { 34, 176, 250 }, { 35, 176, 125 }, { 36, 110, 230 },
            { 42, 420, 594 }, { 129, 100, 150 }, { 130, 101.6, 152.4 }, { 131, 105, 148 }, { 132, 140, 150 }, { 70, 105, 148 },
            { 257, 100, 150 }, { 258, 101, 152 }, { 259, 140, 150 } };
        double[][] pixels = { { 119, 320, 240 }, { 120, 400, 240 }, { 121, 432, 240 }, { 122, 480, 320 }, { 123, 800, 480 },
            { 124, 854, 480 }, { 125, 960, 640 }, { 126, 1024, 768 }, { 127, 1280, 720 }, { 128, 1920, 1080 } };
        setSizes( inches, 1440 );
        setSizes( millimeters, 1440 / 25.4 );
        setSizes( pixels, 15 );
    }

    private static void setSizes( double[][] sizes, double twipsPerUnit )
    {
        for( double[] size : sizes )
        {
            int index = 2 * ( (int)size[0] - 1 );
            pageSizes[index] = (int)Math.round( size[1] * twipsPerUnit );
            pageSizes[index + 1] = (int)Math.round( size[2] * twipsPerUnit );
        }
    }

    private String[] enabledFormats;
    private int horizontal;
    private int vertical;
    private int labelWidth;
    private int labelHeight;
    private int marginLeft = 1134;
    private int marginRight = 1134;
    private int marginTop = 1134;
    private int marginBottom = 1134;
    private Locale reportLocale;
    private int rowBufferSize = 1000;
    private boolean acrossThenDown;
    private boolean clipboardEnabled = true;
    private boolean convertNullValuesToDefault;
    private boolean distinct;
    private boolean exportEnabled = true;
    private boolean formatGroupsWithMultipleColumn;
    private boolean formatWithMultipleColumns;
    private boolean groupTreeVisible = true;
    private boolean hidePageFooterInsideReportHeader;
    private boolean ignoreFiltering;
    private boolean ignoreSorting;
    private boolean printingEnabled = true;
    private boolean saveDatasource;
    private boolean showSuppressedGroupTreeNodes;
    private boolean suppressIfNoRows;

    /**
     * Returns the export formats the reader may use, null for all.
     * @return the export formats the reader may use, null for all
     */
    public String[] getEnabledFormats()
    {
        return enabledFormats;
    }

    /**
     * Sets the export formats the reader may use, null for all.
     * @param enabledFormats the export formats the reader may use, null for all
     */
    public void setEnabledFormats( String[] enabledFormats )
    {
        this.enabledFormats = enabledFormats;
    }

    /**
     * Returns the horizontal gap between labels.
     * @return the horizontal gap between labels
     */
    public int getHorizontal()
    {
        return horizontal;
    }

    /**
     * Sets the horizontal gap between labels.
     * @param horizontal the horizontal gap between labels
     */
    public void setHorizontal( int horizontal )
    {
        this.horizontal = horizontal;
    }

    /**
     * Returns the vertical gap between labels.
     * @return the vertical gap between labels
     */
    public int getVertical()
    {
        return vertical;
    }

    /**
     * Sets the vertical gap between labels.
     * @param vertical the vertical gap between labels
     */
    public void setVertical( int vertical )
    {
        this.vertical = vertical;
    }

    /**
     * Returns the width of a label.
     * @return the width of a label
     */
    public int getLabelWidth()
    {
        return labelWidth;
    }

    /**
     * Sets the width of a label.
     * @param labelWidth the width of a label
     */
    public void setLabelWidth( int labelWidth )
    {
        this.labelWidth = labelWidth;
    }

    /**
     * Returns the height of a label.
     * @return the height of a label
     */
    public int getLabelHeight()
    {
        return labelHeight;
    }

    /**
     * Sets the height of a label.
     * @param labelHeight the height of a label
     */
    public void setLabelHeight( int labelHeight )
    {
        this.labelHeight = labelHeight;
    }

    /**
     * Returns the left margin.
     * @return the left margin
     */
    public int getMarginLeft()
    {
        return marginLeft;
    }

    /**
     * Sets the left margin.
     * @param marginLeft the left margin
     */
    public void setMarginLeft( int marginLeft )
    {
        this.marginLeft = marginLeft;
    }

    /**
     * Returns the right margin.
     * @return the right margin
     */
    public int getMarginRight()
    {
        return marginRight;
    }

    /**
     * Sets the right margin.
     * @param marginRight the right margin
     */
    public void setMarginRight( int marginRight )
    {
        this.marginRight = marginRight;
    }

    /**
     * Returns the top margin.
     * @return the top margin
     */
    public int getMarginTop()
    {
        return marginTop;
    }

    /**
     * Sets the top margin.
     * @param marginTop the top margin
     */
    public void setMarginTop( int marginTop )
    {
        this.marginTop = marginTop;
    }

    /**
     * Returns the bottom margin.
     * @return the bottom margin
     */
    public int getMarginBottom()
    {
        return marginBottom;
    }

    /**
     * Sets the bottom margin.
     * @param marginBottom the bottom margin
     */
    public void setMarginBottom( int marginBottom )
    {
        this.marginBottom = marginBottom;
    }

    /**
     * Returns the locale of the report.
     * @return the locale of the report
     */
    public Locale getReportLocale()
    {
        return reportLocale;
    }

    /**
     * Sets the locale of the report.
     * @param reportLocale the locale of the report
     */
    public void setReportLocale( Locale reportLocale )
    {
        this.reportLocale = reportLocale;
    }

    /**
     * Returns the count of rows that are buffered.
     * @return the count of rows that are buffered
     */
    public int getRowBufferSize()
    {
        return rowBufferSize;
    }

    /**
     * Sets the count of rows that are buffered.
     * @param rowBufferSize the count of rows that are buffered
     */
    public void setRowBufferSize( int rowBufferSize )
    {
        this.rowBufferSize = rowBufferSize;
    }

    /**
     * Returns the whether labels are filled across then down.
     * @return the whether labels are filled across then down
     */
    public boolean isAcrossThenDown()
    {
        return acrossThenDown;
    }

    /**
     * Sets the whether labels are filled across then down.
     * @param acrossThenDown the whether labels are filled across then down
     */
    public void setAcrossThenDown( boolean acrossThenDown )
    {
        this.acrossThenDown = acrossThenDown;
    }

    /**
     * Returns the whether the reader may copy to the clipboard.
     * @return the whether the reader may copy to the clipboard
     */
    public boolean isClipboardEnabled()
    {
        return clipboardEnabled;
    }

    /**
     * Sets the whether the reader may copy to the clipboard.
     * @param clipboardEnabled the whether the reader may copy to the clipboard
     */
    public void setClipboardEnabled( boolean clipboardEnabled )
    {
        this.clipboardEnabled = clipboardEnabled;
    }

    /**
     * Returns the whether null values are converted to default values.
     * @return the whether null values are converted to default values
     */
    public boolean isConvertNullValuesToDefault()
    {
        return convertNullValuesToDefault;
    }

    /**
     * Sets the whether null values are converted to default values.
     * @param convertNullValuesToDefault the whether null values are converted to default values
     */
    public void setConvertNullValuesToDefault( boolean convertNullValuesToDefault )
    {
        this.convertNullValuesToDefault = convertNullValuesToDefault;
    }

    /**
     * Returns the whether only distinct records are read.
     * @return the whether only distinct records are read
     */
    public boolean isDistinct()
    {
        return distinct;
    }

    /**
     * Sets the whether only distinct records are read.
     * @param distinct the whether only distinct records are read
     */
    public void setDistinct( boolean distinct )
    {
        this.distinct = distinct;
    }

    /**
     * Returns the whether the reader may export.
     * @return the whether the reader may export
     */
    public boolean isExportEnabled()
    {
        return exportEnabled;
    }

    /**
     * Sets the whether the reader may export.
     * @param exportEnabled the whether the reader may export
     */
    public void setExportEnabled( boolean exportEnabled )
    {
        this.exportEnabled = exportEnabled;
    }

    /**
     * Returns the whether groups are formatted with multiple columns.
     * @return the whether groups are formatted with multiple columns
     */
    public boolean isFormatGroupsWithMultipleColumn()
    {
        return formatGroupsWithMultipleColumn;
    }

    /**
     * Sets the whether groups are formatted with multiple columns.
     * @param formatGroupsWithMultipleColumn the whether groups are formatted with multiple columns
     */
    public void setFormatGroupsWithMultipleColumn( boolean formatGroupsWithMultipleColumn )
    {
        this.formatGroupsWithMultipleColumn = formatGroupsWithMultipleColumn;
    }

    /**
     * Returns the whether the details are formatted with multiple columns.
     * @return the whether the details are formatted with multiple columns
     */
    public boolean isFormatWithMultipleColumns()
    {
        return formatWithMultipleColumns;
    }

    /**
     * Sets the whether the details are formatted with multiple columns.
     * @param formatWithMultipleColumns the whether the details are formatted with multiple columns
     */
    public void setFormatWithMultipleColumns( boolean formatWithMultipleColumns )
    {
        this.formatWithMultipleColumns = formatWithMultipleColumns;
    }

    /**
     * Returns the whether the group tree is shown.
     * @return the whether the group tree is shown
     */
    public boolean isGroupTreeVisible()
    {
        return groupTreeVisible;
    }

    /**
     * Sets the whether the group tree is shown.
     * @param groupTreeVisible the whether the group tree is shown
     */
    public void setGroupTreeVisible( boolean groupTreeVisible )
    {
        this.groupTreeVisible = groupTreeVisible;
    }

    /**
     * Returns the whether the page footer is hidden on pages of the report header.
     * @return the whether the page footer is hidden on pages of the report header
     */
    public boolean isHidePageFooterInsideReportHeader()
    {
        return hidePageFooterInsideReportHeader;
    }

    /**
     * Sets the whether the page footer is hidden on pages of the report header.
     * @param hidePageFooterInsideReportHeader the whether the page footer is hidden on pages of the report header
     */
    public void setHidePageFooterInsideReportHeader( boolean hidePageFooterInsideReportHeader )
    {
        this.hidePageFooterInsideReportHeader = hidePageFooterInsideReportHeader;
    }

    /**
     * Returns the whether the filtering of the reader is ignored.
     * @return the whether the filtering of the reader is ignored
     */
    public boolean isIgnoreFiltering()
    {
        return ignoreFiltering;
    }

    /**
     * Sets the whether the filtering of the reader is ignored.
     * @param ignoreFiltering the whether the filtering of the reader is ignored
     */
    public void setIgnoreFiltering( boolean ignoreFiltering )
    {
        this.ignoreFiltering = ignoreFiltering;
    }

    /**
     * Returns the whether the sorting of the reader is ignored.
     * @return the whether the sorting of the reader is ignored
     */
    public boolean isIgnoreSorting()
    {
        return ignoreSorting;
    }

    /**
     * Sets the whether the sorting of the reader is ignored.
     * @param ignoreSorting the whether the sorting of the reader is ignored
     */
    public void setIgnoreSorting( boolean ignoreSorting )
    {
        this.ignoreSorting = ignoreSorting;
    }

    /**
     * Returns the whether the reader may print.
     * @return the whether the reader may print
     */
    public boolean isPrintingEnabled()
    {
        return printingEnabled;
    }

    /**
     * Sets the whether the reader may print.
     * @param printingEnabled the whether the reader may print
     */
    public void setPrintingEnabled( boolean printingEnabled )
    {
        this.printingEnabled = printingEnabled;
    }

    /**
     * Returns the whether the data source settings are saved with the report.
     * @return the whether the data source settings are saved with the report
     */
    public boolean isSaveDatasource()
    {
        return saveDatasource;
    }

    /**
     * Sets the whether the data source settings are saved with the report.
     * @param saveDatasource the whether the data source settings are saved with the report
     */
    public void setSaveDatasource( boolean saveDatasource )
    {
        this.saveDatasource = saveDatasource;
    }

    /**
     * Returns the whether suppressed groups are shown in the group tree.
     * @return the whether suppressed groups are shown in the group tree
     */
    public boolean isShowSuppressedGroupTreeNodes()
    {
        return showSuppressedGroupTreeNodes;
    }

    /**
     * Sets the whether suppressed groups are shown in the group tree.
     * @param showSuppressedGroupTreeNodes the whether suppressed groups are shown in the group tree
     */
    public void setShowSuppressedGroupTreeNodes( boolean showSuppressedGroupTreeNodes )
    {
        this.showSuppressedGroupTreeNodes = showSuppressedGroupTreeNodes;
    }

    /**
     * Returns the whether the report is suppressed if it has no rows.
     * @return the whether the report is suppressed if it has no rows
     */
    public boolean isSuppressIfNoRows()
    {
        return suppressIfNoRows;
    }

    /**
     * Sets the whether the report is suppressed if it has no rows.
     * @param suppressIfNoRows the whether the report is suppressed if it has no rows
     */
    public void setSuppressIfNoRows( boolean suppressIfNoRows )
    {
        this.suppressIfNoRows = suppressIfNoRows;
    }

    private int paperWidth = pageSizes[16];

    private int paperHeight = pageSizes[17];

    private String labelName;

    private int paperFormat = 9;

    private int paperOrient = 1;

    private boolean formPrint;

    /**
     * Returns the width of the paper.
     * @return the width
     */
    public int getPaperWidth()
    {
        return paperWidth;
    }

    /**
     * Returns the height of the paper.
     * @return the height
     */
    public int getPaperHeight()
    {
        return paperHeight;
    }

    /**
     * Sets the width of the paper.
     * @param paperWidth the width
     */
    public void setPaperWidth( int paperWidth )
    {
        this.paperWidth = paperWidth;
    }

    /**
     * Sets the height of the paper.
     * @param paperHeight the height
     */
    public void setPaperHeight( int paperHeight )
    {
        this.paperHeight = paperHeight;
    }

    /**
     * Returns the name of the label layout.
     * @return the name or null
     */
    public String getLabelName()
    {
        return labelName;
    }

    /**
     * Sets the name of the label layout.
     * @param labelName the name
     */
    public void setLabelName( String labelName )
    {
        this.labelName = labelName;
    }

    /**
     * Whether the report is printed on a form.
     * @return true if printed on a form
     */
    public boolean isFormPrint()
    {
        return formPrint;
    }

    /**
     * Sets whether the report is printed on a form.
     * @param formPrint true to print on a form
     */
    public void setFormPrint( boolean formPrint )
    {
        this.formPrint = formPrint;
    }

    /**
     * Whether the report is in the format of this engine.
     * @return true, the stand-in reads only its own reports
     */
    public boolean isCCFormat()
    {
        // Fixed true in this stub whatever the report was read from; the real engine answers false
        // for reports that are not in its own format.
        return true;
    }

    /**
     * Returns the major version of the engine that wrote the report.
     * @return the major version
     */
    public int getXMLMajorVersion()
    {
        // In this stub this is always the major version of the running engine, not the version
        // stored with the report as in the real engine.
        return Engine.getMajorVersion();
    }

    /**
     * Whether the row buffer applies to the report.
     * @return true
     */
    public boolean isValidForRowBuffer()
    {
        return true;
    }

    /**
     * Returns the paper type, e.g. 1 letter, 9 A4.
     * @return the paper type
     */
    public int getPaperFormat()
    {
        return paperFormat;
    }

    /**
     * Sets the orientation and the paper type; width and height come from {@link #pageSizes}, swapped for landscape.
     * @param orient 1 portrait, 2 landscape
     * @param format the paper type
     */
    public void setPaperOrient( int orient, int format )
    {
        this.paperOrient = orient;
        this.paperFormat = format;
        int width = pageSizes[2 * ( format - 1 )];
        int height = pageSizes[2 * ( format - 1 ) + 1];
        paperWidth = orient == 2 ? Math.max( width, height ) : Math.min( width, height );
        paperHeight = orient == 2 ? Math.min( width, height ) : Math.max( width, height );
    }
}
