package com.inet.designer.dialog.pagelayout;

import com.inet.designer.LabelFormat;
import com.inet.designer.LabelManufacturer;
import com.inet.designer.util.DesignerPrefs;
import com.inet.report.Area;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.ReportProperties;
import com.inet.report.i18n.PageFormat;

import java.util.Arrays;

/**
 * The page layout settings that the {@link PageLayoutDialog} edits: paper, orientation, margins, the layout type
 * with the label or column sizes, and the options. Read from the report when the dialog opens and written back on
 * commit. Sizes are in twips.
 */
public class PageLayoutModel implements Cloneable
{
    /** The id of the user defined paper format. */
    private static final int USER_DEFINED_PAPER = 256;

    /** The preferences node of the default settings. */
    private static final String PREFS_KEY = "pagelayout";

    /** The index of the page header area. */
    private static final int PAGE_HEADER = 1;

    /**
     * Set once from isSubEngine; readFrom and restoreDefaults don't change it.
     */
    private boolean readOnly;

    private LayoutType layoutType = LayoutType.STANDARD;

    private PageFormat paperFormat;

    private int paperWidth;

    private int paperHeight;

    /**
     * 1 portrait, 2 landscape.
     */
    private int orientation = 1;

    /**
     * Margins, like all sizes here, are in twips, 1440 per inch; 720 is half an inch.
     */
    private int leftMargin;

    private int rightMargin;

    private int topMargin;

    private int bottomMargin;

    private int labelWidth;

    private int labelHeight;

    private int horizontalGap;

    private int verticalGap;

    private LabelFormat labelFormat = LabelFormat.USER_DEFINED;

    /**
     * Follows labelFormat whenever a format is read; setLabelFormat alone does not change it.
     */
    private LabelManufacturer manufacturer = LabelManufacturer.userDefined;

    private boolean acrossThenDown;

    private boolean multicolumn;

    private boolean formPrintStandard;

    private boolean formPrintMulticolumn;

    private boolean formPrintLabel;

    /** 0 suppressed, 1 shown, 2 mixed, see TristateCheckBox. */
    private int suppressHeader = 1;

    /**
     * True only when the page header had both suppressed and shown sections when read.
     * setSuppressHeader does not change it.
     */
    private boolean suppressHeaderTristate;

    /**
     * Reads the page layout settings of the report.
     * @param engine the report
     * @throws ReportException if the report can not be read
     */
    public PageLayoutModel( Engine engine ) throws ReportException
    {
        readOnly = engine.isSubEngine();
        readFrom( engine );
    }

    /**
     * Takes all settings from the report.
     * @param engine the report
     * @throws ReportException if the report can not be read
     */
    private void readFrom( Engine engine ) throws ReportException
    {
        ReportProperties props = engine.getReportProperties();
        // Unknown ids map to the user defined format.
        paperFormat = findPaperFormat( props.getPaperFormat() );
        paperWidth = props.getPaperWidth();
        paperHeight = props.getPaperHeight();
        // Derived from the size, not stored. 15840 x 12240 gives 2, landscape; equal sides give 1.
        orientation = paperWidth > paperHeight ? 2 : 1;
        leftMargin = props.getMarginLeft();
        rightMargin = props.getMarginRight();
        topMargin = props.getMarginTop();
        bottomMargin = props.getMarginBottom();
        labelWidth = props.getLabelWidth();
        labelHeight = props.getLabelHeight();
        horizontalGap = props.getHorizontal();
        verticalGap = props.getVertical();
        String labelName = props.getLabelName();
        // A label name marks a label layout. Otherwise the multiple-columns flag picks multicolumn
        // or standard.
        if( labelName != null && labelName.length() > 0 )
        {
            layoutType = LayoutType.LABEL;
            labelFormat = LabelFormat.findByLabel( labelName );
        }
        else
        {
            layoutType = props.isFormatWithMultipleColumns() ? LayoutType.MULTICOLUMN : LayoutType.STANDARD;
            labelFormat = LabelFormat.USER_DEFINED;
        }
        manufacturer = labelFormat.getGroup();
        acrossThenDown = props.isAcrossThenDown();
        multicolumn = props.isFormatGroupsWithMultipleColumn();
        // The report has a single form print flag. All three per-type flags start from it, and on
        // write only the one of the current type is used.
        formPrintStandard = formPrintMulticolumn = formPrintLabel = props.isFormPrint();

        Area header = engine.getArea( PAGE_HEADER );
        int suppressed = 0;
        int count = header == null ? 0 : header.getSectionCount();
        for( int i = 0; i < count; i++ )
        {
            if( header.getSection( i ).isSuppress() )
            {
                suppressed++;
            }
        }
        suppressHeaderTristate = suppressed > 0 && suppressed < count;
        // Example: 3 sections with 1 suppressed give 2, mixed; all 3 give 0; none give 1. A
        // missing or empty header gives 1.
        suppressHeader = suppressHeaderTristate ? 2 : suppressed > 0 ? 0 : 1;
    }

    /**
     * Finds the paper format with the given id, the user defined format for an unknown id.
     * @param id the id of the paper format
     * @return the paper format
     */
    private static PageFormat findPaperFormat( int id )
    {
        PageFormat userDefined = null;
        // The loop goes on after seeing the user defined format, because an exact id match wins.
        // It returns null only if FORMATS has neither.
        for( PageFormat format : PageFormat.FORMATS )
        {
            if( format.getId() == id )
            {
                return format;
            }
            if( format.getId() == USER_DEFINED_PAPER )
            {
                userDefined = format;
            }
        }
        return userDefined;
    }

    /**
     * Writes all settings to the report.
     * @param engine the report
     * @throws ReportException if the report can not be changed
     */
    public void writeTo( Engine engine ) throws ReportException
    {
        applyPageSettings( engine );
        applyEngineSettings( engine );
    }

    /**
     * Writes the layout type, the label or column sizes and the options to the report.
     * @param engine the report
     * @throws ReportException if the report can not be changed
     */
    public void applyEngineSettings( Engine engine ) throws ReportException
    {
        ReportProperties props = engine.getReportProperties();
        // Labels are a multicolumn layout in the report, so only STANDARD clears the flag.
        props.setFormatWithMultipleColumns( layoutType != LayoutType.STANDARD );
        // A null label name clears the label layout; readFrom depends on this to tell it apart.
        props.setLabelName( layoutType == LayoutType.LABEL ? labelFormat.getLabel() : null );
        props.setLabelWidth( labelWidth );
        props.setLabelHeight( labelHeight );
        props.setHorizontal( horizontalGap );
        props.setVertical( verticalGap );
        props.setAcrossThenDown( acrossThenDown );
        props.setFormatGroupsWithMultipleColumn( multicolumn );
        props.setFormPrint( isFolded() );
        Area header = engine.getArea( PAGE_HEADER );
        // 2 leaves the mixed sections as they are. Otherwise every header section gets the same
        // state.
        if( header != null && suppressHeader != 2 )
        {
            for( int i = 0; i < header.getSectionCount(); i++ )
            {
                header.getSection( i ).setSuppress( suppressHeader == 0 );
            }
        }
    }

    /**
     * Writes the paper, the orientation and the margins to the report.
     * @param engine the report
     * @throws ReportException if the report can not be changed
     */
    public void applyPageSettings( Engine engine ) throws ReportException
    {
        ReportProperties props = engine.getReportProperties();
        props.setPaperOrient( orientation, paperFormat.getId() );
        // Width and height are written only for the user defined format. Other formats pass only
        // their id with the orientation.
        if( paperFormat.getId() == USER_DEFINED_PAPER )
        {
            props.setPaperWidth( paperWidth );
            props.setPaperHeight( paperHeight );
        }
        props.setMarginLeft( leftMargin );
        props.setMarginRight( rightMargin );
        props.setMarginTop( topMargin );
        props.setMarginBottom( bottomMargin );
    }

    /**
     * Saves the current settings as the defaults for new reports.
     */
    public void saveAsDefault()
    {
        DesignerPrefs.putUserInt( PREFS_KEY, "layoutType", layoutType.getValue() );
        DesignerPrefs.putUserInt( PREFS_KEY, "paperFormat", paperFormat.getId() );
        DesignerPrefs.putUserInt( PREFS_KEY, "paperWidth", paperWidth );
        DesignerPrefs.putUserInt( PREFS_KEY, "paperHeight", paperHeight );
        DesignerPrefs.putUserInt( PREFS_KEY, "orientation", orientation );
        DesignerPrefs.putUserInt( PREFS_KEY, "leftMargin", leftMargin );
        DesignerPrefs.putUserInt( PREFS_KEY, "rightMargin", rightMargin );
        DesignerPrefs.putUserInt( PREFS_KEY, "topMargin", topMargin );
        DesignerPrefs.putUserInt( PREFS_KEY, "bottomMargin", bottomMargin );
        DesignerPrefs.putUserInt( PREFS_KEY, "labelWidth", labelWidth );
        DesignerPrefs.putUserInt( PREFS_KEY, "labelHeight", labelHeight );
        DesignerPrefs.putUserInt( PREFS_KEY, "horizontalGap", horizontalGap );
        DesignerPrefs.putUserInt( PREFS_KEY, "verticalGap", verticalGap );
        DesignerPrefs.putUserString( PREFS_KEY, "labelFormat", labelFormat.getLabel() );
        DesignerPrefs.putUserBoolean( PREFS_KEY, "acrossThenDown", acrossThenDown );
        DesignerPrefs.putUserBoolean( PREFS_KEY, "multicolumn", multicolumn );
        DesignerPrefs.putUserBoolean( PREFS_KEY, "formPrintStandard", formPrintStandard );
        DesignerPrefs.putUserBoolean( PREFS_KEY, "formPrintMulticolumn", formPrintMulticolumn );
        DesignerPrefs.putUserBoolean( PREFS_KEY, "formPrintLabel", formPrintLabel );
        // A mixed state belongs to the sections of one report, so it is saved as shown.
        DesignerPrefs.putUserInt( PREFS_KEY, "suppressHeader", suppressHeader == 2 ? 1 : suppressHeader );
    }

    /**
     * Sets the saved defaults; where none are saved, the settings stay as they are.
     * @throws ReportException never
     */
    public void restoreDefaults() throws ReportException
    {
        // Each read falls back to the current value, so a key never saved keeps the setting.
        LayoutType type = LayoutType.fromValue( DesignerPrefs.getUserInt( PREFS_KEY, "layoutType", layoutType.getValue() ) );
        // An unknown stored layout value keeps the current type.
        layoutType = type == null ? layoutType : type;
        // An unknown stored paper id gives the user defined format, as in readFrom.
        PageFormat format = findPaperFormat( DesignerPrefs.getUserInt( PREFS_KEY, "paperFormat", paperFormat.getId() ) );
        paperFormat = format == null ? paperFormat : format;
        paperWidth = DesignerPrefs.getUserInt( PREFS_KEY, "paperWidth", paperWidth );
        paperHeight = DesignerPrefs.getUserInt( PREFS_KEY, "paperHeight", paperHeight );
        orientation = DesignerPrefs.getUserInt( PREFS_KEY, "orientation", orientation );
        leftMargin = DesignerPrefs.getUserInt( PREFS_KEY, "leftMargin", leftMargin );
        rightMargin = DesignerPrefs.getUserInt( PREFS_KEY, "rightMargin", rightMargin );
        topMargin = DesignerPrefs.getUserInt( PREFS_KEY, "topMargin", topMargin );
        bottomMargin = DesignerPrefs.getUserInt( PREFS_KEY, "bottomMargin", bottomMargin );
        labelWidth = DesignerPrefs.getUserInt( PREFS_KEY, "labelWidth", labelWidth );
        labelHeight = DesignerPrefs.getUserInt( PREFS_KEY, "labelHeight", labelHeight );
        horizontalGap = DesignerPrefs.getUserInt( PREFS_KEY, "horizontalGap", horizontalGap );
        verticalGap = DesignerPrefs.getUserInt( PREFS_KEY, "verticalGap", verticalGap );
        labelFormat = LabelFormat.findByLabel( DesignerPrefs.getUserString( PREFS_KEY, "labelFormat", labelFormat.getLabel() ) );
        // Derived again so the manufacturer matches the restored format.
        manufacturer = labelFormat.getGroup();
        acrossThenDown = DesignerPrefs.getUserBoolean( PREFS_KEY, "acrossThenDown", acrossThenDown );
        multicolumn = DesignerPrefs.getUserBoolean( PREFS_KEY, "multicolumn", multicolumn );
        formPrintStandard = DesignerPrefs.getUserBoolean( PREFS_KEY, "formPrintStandard", formPrintStandard );
        formPrintMulticolumn = DesignerPrefs.getUserBoolean( PREFS_KEY, "formPrintMulticolumn", formPrintMulticolumn );
        formPrintLabel = DesignerPrefs.getUserBoolean( PREFS_KEY, "formPrintLabel", formPrintLabel );
        suppressHeader = DesignerPrefs.getUserInt( PREFS_KEY, "suppressHeader", suppressHeader );
        // saveAsDefault never stores 2, so this is true only when the key is missing and the
        // current state was mixed.
        suppressHeaderTristate = suppressHeader == 2;
    }

    /**
     * Returns an independent copy of this model.
     * @return the copy
     * @throws CloneNotSupportedException never
     */
    public PageLayoutModel copy() throws CloneNotSupportedException
    {
        // A shallow copy. The int and boolean fields are independent, but paperFormat, labelFormat
        // and the other object fields are shared with the copy.
        return (PageLayoutModel)clone();
    }

    /**
     * Every field in one array, so equals and hashCode always agree. A new field must be added
     * here, or changes to it go unnoticed by equals.
     */
    private Object[] values()
    {
        return new Object[] { readOnly, layoutType, paperFormat, paperWidth, paperHeight, orientation, leftMargin,
            rightMargin, topMargin, bottomMargin, labelWidth, labelHeight, horizontalGap, verticalGap, labelFormat,
            manufacturer, acrossThenDown, multicolumn, formPrintStandard, formPrintMulticolumn, formPrintLabel,
            suppressHeader, suppressHeaderTristate };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof PageLayoutModel && Arrays.equals( values(), ((PageLayoutModel)obj).values() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return Arrays.hashCode( values() );
    }

    /**
     * Whether the page layout can not be changed, as for a subreport that prints on the pages of its main report.
     * @return true if read only
     */
    public boolean isReadOnly()
    {
        return readOnly;
    }

    /**
     * Returns the layout type.
     * @return the layout type
     */
    public LayoutType getLayoutType()
    {
        return layoutType;
    }

    /**
     * Sets the layout type.
     * @param layoutType the layout type
     */
    public void setLayoutType( LayoutType layoutType )
    {
        this.layoutType = layoutType;
    }

    /**
     * Returns the paper format.
     * @return the paper format
     */
    public PageFormat getPaperFormat()
    {
        return paperFormat;
    }

    /**
     * Sets the paper format.
     * @param paperFormat the paper format
     */
    public void setPaperFormat( PageFormat paperFormat )
    {
        this.paperFormat = paperFormat;
    }

    /**
     * Returns the width of the paper in the current orientation.
     * @return the width in twips
     */
    public int getPaperWidth()
    {
        return paperWidth;
    }

    /**
     * Sets the width of the paper.
     * @param paperWidth the width in twips
     */
    public void setPaperWidth( int paperWidth )
    {
        this.paperWidth = paperWidth;
    }

    /**
     * Returns the height of the paper in the current orientation.
     * @return the height in twips
     */
    public int getPaperHeight()
    {
        return paperHeight;
    }

    /**
     * Sets the height of the paper.
     * @param paperHeight the height in twips
     */
    public void setPaperHeight( int paperHeight )
    {
        this.paperHeight = paperHeight;
    }

    /**
     * Returns the orientation.
     * @return 1 portrait, 2 landscape
     */
    public int getOrientation()
    {
        return orientation;
    }

    /**
     * Sets the orientation.
     * @param orientation 1 portrait, 2 landscape
     */
    public void setOrientation( int orientation )
    {
        this.orientation = orientation;
    }

    /**
     * Returns the left margin.
     * @return the margin in twips
     */
    public int getLeftMargin()
    {
        return leftMargin;
    }

    /**
     * Sets the left margin.
     * @param leftMargin the margin in twips
     */
    public void setLeftMargin( int leftMargin )
    {
        this.leftMargin = leftMargin;
    }

    /**
     * Returns the right margin.
     * @return the margin in twips
     */
    public int getRightMargin()
    {
        return rightMargin;
    }

    /**
     * Sets the right margin.
     * @param rightMargin the margin in twips
     */
    public void setRightMargin( int rightMargin )
    {
        this.rightMargin = rightMargin;
    }

    /**
     * Returns the top margin.
     * @return the margin in twips
     */
    public int getTopMargin()
    {
        return topMargin;
    }

    /**
     * Sets the top margin.
     * @param topMargin the margin in twips
     */
    public void setTopMargin( int topMargin )
    {
        this.topMargin = topMargin;
    }

    /**
     * Returns the bottom margin.
     * @return the margin in twips
     */
    public int getBottomMargin()
    {
        return bottomMargin;
    }

    /**
     * Sets the bottom margin.
     * @param bottomMargin the margin in twips
     */
    public void setBottomMargin( int bottomMargin )
    {
        this.bottomMargin = bottomMargin;
    }

    /**
     * Returns the width of a label or column.
     * @return the width in twips
     */
    public int getLabelWidth()
    {
        return labelWidth;
    }

    /**
     * Sets the width of a label or column.
     * @param labelWidth the width in twips
     */
    public void setLabelWidth( int labelWidth )
    {
        this.labelWidth = labelWidth;
    }

    /**
     * Returns the height of a label.
     * @return the height in twips
     */
    public int getLabelHeight()
    {
        return labelHeight;
    }

    /**
     * Sets the height of a label.
     * @param labelHeight the height in twips
     */
    public void setLabelHeight( int labelHeight )
    {
        this.labelHeight = labelHeight;
    }

    /**
     * Returns the gap between two labels or columns side by side.
     * @return the gap in twips
     */
    public int getHorizontalGap()
    {
        return horizontalGap;
    }

    /**
     * Sets the gap between two labels or columns side by side.
     * @param horizontalGap the gap in twips
     */
    public void setHorizontalGap( int horizontalGap )
    {
        this.horizontalGap = horizontalGap;
    }

    /**
     * Returns the gap between two labels one above the other.
     * @return the gap in twips
     */
    public int getVerticalGap()
    {
        return verticalGap;
    }

    /**
     * Sets the gap between two labels one above the other.
     * @param verticalGap the gap in twips
     */
    public void setVerticalGap( int verticalGap )
    {
        this.verticalGap = verticalGap;
    }

    /**
     * Returns the label format.
     * @return the label format
     */
    public LabelFormat getLabelFormat()
    {
        return labelFormat;
    }

    /**
     * Sets the label format.
     * @param labelFormat the label format
     */
    public void setLabelFormat( LabelFormat labelFormat )
    {
        this.labelFormat = labelFormat;
    }

    /**
     * Returns the manufacturer of the labels.
     * @return the manufacturer
     */
    public LabelManufacturer getManufacturer()
    {
        return manufacturer;
    }

    /**
     * Sets the manufacturer of the labels.
     * @param manufacturer the manufacturer
     */
    public void setManufacturer( LabelManufacturer manufacturer )
    {
        this.manufacturer = manufacturer;
    }

    /**
     * Whether the records fill a row before the next row.
     * @return true for across then down
     */
    public boolean isAcrossThenDown()
    {
        return acrossThenDown;
    }

    /**
     * Sets whether the records fill a row before the next row.
     * @param acrossThenDown true for across then down
     */
    public void setAcrossThenDown( boolean acrossThenDown )
    {
        this.acrossThenDown = acrossThenDown;
    }

    /**
     * Whether the groups are formatted with multiple columns.
     * @return true if the groups use the columns
     */
    public boolean isMulticolumn()
    {
        return multicolumn;
    }

    /**
     * Sets whether the groups are formatted with multiple columns.
     * @param multicolumn true if the groups use the columns
     */
    public void setMulticolumn( boolean multicolumn )
    {
        this.multicolumn = multicolumn;
    }

    /**
     * Whether the groups run on in the columns without a page break, that is are formatted with multiple columns.
     * @return true if the groups run on in the columns
     */
    public boolean isContinuous()
    {
        // The same flag as isMulticolumn; setMulticolumn changes both.
        return multicolumn;
    }

    /**
     * Whether the report prints on folded form paper, the form print setting of the current layout type.
     * @return true for form print
     */
    public boolean isFolded()
    {
        switch( layoutType )
        {
            case MULTICOLUMN:
                return formPrintMulticolumn;
            case LABEL:
                return formPrintLabel;
            // STANDARD and any other type use the standard flag.
            default:
                return formPrintStandard;
        }
    }

    /**
     * Whether the standard layout prints on forms.
     * @return true for form print
     */
    public boolean isFormPrintStandard()
    {
        return formPrintStandard;
    }

    /**
     * Sets whether the standard layout prints on forms.
     * @param formPrintStandard true for form print
     */
    public void setFormPrintStandard( boolean formPrintStandard )
    {
        this.formPrintStandard = formPrintStandard;
    }

    /**
     * Whether the multicolumn layout prints on forms.
     * @return true for form print
     */
    public boolean isFormPrintMulticolumn()
    {
        return formPrintMulticolumn;
    }

    /**
     * Sets whether the multicolumn layout prints on forms.
     * @param formPrintMulticolumn true for form print
     */
    public void setFormPrintMulticolumn( boolean formPrintMulticolumn )
    {
        this.formPrintMulticolumn = formPrintMulticolumn;
    }

    /**
     * Whether the label layout prints on forms.
     * @return true for form print
     */
    public boolean isFormPrintLabel()
    {
        return formPrintLabel;
    }

    /**
     * Sets whether the label layout prints on forms.
     * @param formPrintLabel true for form print
     */
    public void setFormPrintLabel( boolean formPrintLabel )
    {
        this.formPrintLabel = formPrintLabel;
    }

    /**
     * Returns whether the page header is suppressed.
     * @return 0 suppressed, 1 shown, 2 only some of its sections suppressed
     */
    public int getSuppressHeader()
    {
        return suppressHeader;
    }

    /**
     * Sets whether the page header is suppressed.
     * @param suppressHeader 0 suppressed, 1 shown, 2 left as it is
     */
    public void setSuppressHeader( int suppressHeader )
    {
        // Does not update isSuppressHeaderTristate, which keeps the state found when the report
        // was read.
        this.suppressHeader = suppressHeader;
    }

    /**
     * Whether only some sections of the page header were suppressed when the dialog opened.
     * @return true if the suppression was mixed
     */
    public boolean isSuppressHeaderTristate()
    {
        return suppressHeaderTristate;
    }
}
