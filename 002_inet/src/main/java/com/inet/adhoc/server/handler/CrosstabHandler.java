/*
 * Converts a report's crosstab element to an ad hoc crosstab page model and back. createLabelPage
 * reads the first crosstab into a CrossTab2 model: totals flags every time, and row groups, column
 * groups and sums only for a ready report. applyLabelProperties writes a model back in a fixed
 * order: find or create the crosstab, snapshot its body cells, rebuild the column and row header
 * groups, reuse or add summary fields and trim the extras, copy the saved cell formatting onto the
 * new cells, then set the totals flags. The shared excludedGetters set limits which properties
 * FormatFactory2 copies from old elements to rebuilt ones.
 */
package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.CrossTab2;
import com.inet.adhoc.base.model.CrosstabTotals;
import com.inet.adhoc.base.model.GroupingField;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.SummaryField2;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.report.Area;
import com.inet.report.BaseUtils;
import com.inet.report.CrossTab;
import com.inet.report.CrossTabBody;
import com.inet.report.CrossTabBodyCell;
import com.inet.report.CrossTabHeader;
import com.inet.report.CrossTabHeaderList;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.FormulaField;
import com.inet.report.Group;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.SummaryField;
import com.inet.report.util.FormatFactory;
import com.inet.report.util.FormatFactory2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * {@link LabelFormatHandler} for crosstab elements.
 * <p>
 * This handler is responsible for building crosstab page models from loaded crosstab elements and for applying crosstab
 * page models back to loaded crosstab elements.
 * </p>
 */
public class CrosstabHandler implements LabelFormatHandler {

    /**
     * Getters skipped when copying formatting from old header or cell field elements onto rebuilt
     * ones. It is FormatFactory's base exclusion list minus getWidth and getHeight, so element
     * sizes are copied as well.
     */
    private static final HashSet<String> excludedGetters = new HashSet<String>();
    static {
        excludedGetters.addAll( FormatFactory.EXCLUDED_GETTER );
        excludedGetters.remove( "getWidth" );
        excludedGetters.remove( "getHeight" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Page createLabelPage( Engine report, ReportState reportState ) {
        Page page = new Page( PageType.Crosstab );
        // An empty report gets a blank model and never searches for a crosstab element.
        if( reportState.isEmptyReport() ) {
            page.setUserChoices( new CrossTab2() );
        } else {
            List<CrossTab> crosstabs = ReportModelConverter.findElements( report, CrossTab.class );
            // A non-empty report without a crosstab yields no page at all. Otherwise only the
            // first crosstab found is modelled.
            if( crosstabs.isEmpty() ) {
                return null;
            }
            CrossTab2 pageModel = buildCrosstabModel( crosstabs.get( 0 ), reportState.isReadyReport() );
            page.setUserChoices( pageModel );
        }
        // Table fields are attached only for a ready report, whichever branch built the model.
        if( reportState.isReadyReport() ) {
            page.setPageData( ReportModelConverter.loadTableFields( report ) );
        }
        return page;
    }

    /**
     * The totals settings are always read. Groups and sums are read only when isExistingReport is
     * true, so for other reports the model keeps only the three totals pairs.
     */
    private static CrossTab2 buildCrosstabModel( CrossTab crosstab, boolean isExistingReport ) {
        CrossTab2 crosstabModel = new CrossTab2();

        CrossTabHeaderList rows = crosstab.getRows();
        CrossTabHeaderList columns = crosstab.getColumns();

        // Create crosstab total settings and add a crosstab total model in the modelElement
        CrosstabTotals totalsH = new CrosstabTotals( rows.getGrandTotal().getSuppressTotal(), columns.getGrandTotal()
            .getSuppressTotal() );
        // Grand totals and totals-on-start put rows first and columns second, while suppress-empty
        // puts columns first; applyTotalSettings reads each pair back in the matching order.
        CrosstabTotals totalsT = new CrosstabTotals( rows.getTotalOnStart(), columns.getTotalOnStart() );
        CrosstabTotals totalsE = new CrosstabTotals( columns.getSuppressEmptyLines(), rows.getSuppressEmptyLines() );
        crosstabModel.setSetting( CrosstabTotals.SUPPRESS_TOTALS, totalsH );
        crosstabModel.setSetting( CrosstabTotals.TOTALS_IN_HEADER, totalsT );
        crosstabModel.setSetting( CrosstabTotals.SUPPRESS_IF_EMPTY, totalsE );

        if( isExistingReport ) {
            // Added the activated columns
            List<GroupingField> columnsList = new ArrayList<GroupingField>();
            // Only headers that have a group with a field become grouping models, and a null
            // conversion result is dropped. The list therefore keeps header order but can be
            // shorter than columns.size().
            for( int i = 0; i < columns.size(); i++ ) {
                CrossTabHeader headerSection = columns.get( i );
                if( headerSection.getGroup() != null && headerSection.getGroup().getField() != null ) {
                    GroupingField groupField = ReportModelConverter.toGroupModel( headerSection.getGroup() );
                    if( groupField != null ) {
                        columnsList.add( groupField );
                    }
                }
            }
            crosstabModel.setColumns( columnsList );

            // Added the activated rows
            List<GroupingField> rowsList = new ArrayList<GroupingField>();
            for( int i = 0; i < rows.size(); i++ ) {
                CrossTabHeader headerSection = rows.get( i );
                if( headerSection.getGroup() != null && headerSection.getGroup().getField() != null ) {
                    GroupingField groupField = ReportModelConverter.toGroupModel( headerSection.getGroup() );
                    if( groupField != null ) {
                        rowsList.add( groupField );
                    }
                }
            }
            crosstabModel.setRows( rowsList );

            // Get all selected sums
            List<SummaryField2> sumsList = new ArrayList<SummaryField2>();
            // Sums are read only from the first body cell. Just the field elements whose field is
            // a SummaryField are kept, in element order.
            CrossTabBodyCell bodySection = crosstab.getBody().getCell( 0 );
            for( int i = 0; i < bodySection.getFieldElementCount(); i++ ) {
                FieldElement summaryField = bodySection.getFieldElement( i );
                if( summaryField != null && summaryField.getField() instanceof SummaryField ) {
                    SummaryField2 sum = ReportModelConverter.toSummaryModel( (SummaryField)summaryField.getField() );
                    if( sum != null ) {
                        sumsList.add( sum );
                    }
                }
            }
            crosstabModel.setSums( sumsList );
        }
        return crosstabModel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Engine applyLabelProperties( Engine label, ModelElement modelElement, ReportState reportState,
            RenderContext retiContext ) throws ReportException {
        if( modelElement == null ) {
            throw new IllegalArgumentException( "CrosstabVO may not be null" );
        }
        // The model is deep-copied because the loop below prefixes each summary name with
        // "Crosstab ". Working on the copy leaves the caller's model unchanged.
        CrossTab2 crosstabModel = ((CrossTab2)modelElement).deepCopy();

        List<CrossTab> crosstabs = ReportModelConverter.findElements( label, CrossTab.class );
        CrossTab crosstab = null;
        // Only the first crosstab in the label is edited. Any further ones are left as they are.
        if( crosstabs.size() != 0 ) {
            crosstab = crosstabs.get( 0 );
        }

        // A model with sums creates or updates the crosstab. A model without sums removes an
        // existing crosstab from its parent section.
        if( crosstabModel.hasSums() ) {
            if( crosstab == null ) {
                // If no crosstab exists, only an empty report gets a new one. Any other report is
                // returned untouched.
                if( !reportState.isEmptyReport() ) {
                    return label;
                }
                crosstab = findOrCreateCrossTab( label );
            }

            if( BaseUtils.isDebug() ) {
                BaseUtils.debug( "[AdHoc] set crosstab properties" );
            }
            // resetReferences comes before any header or body change, and the matching
            // setReferences call comes only after the cell formats have been copied back.
            crosstab.resetReferences();

            // needed references
            CrossTabHeaderList rows = crosstab.getRows();
            CrossTabHeaderList columns = crosstab.getColumns();
            CrossTabBody body = crosstab.getBody();

            // save cell formats
            List<List<CrossTabBodyCell>> cellFormat = new ArrayList<List<CrossTabBodyCell>>();
            // The body cells are captured as [column][row] before the headers are rebuilt, so
            // copyCellProperties can later copy formatting onto the cells at the same positions.
            // For example, 2 columns and 3 rows give two lists of 3 cells each.
            for( int column = 0; column < columns.size(); column++ ) {
                List<CrossTabBodyCell> cellList = new ArrayList<CrossTabBodyCell>();
                cellFormat.add( cellList );
                for( int row = 0; row < rows.size(); row++ ) {
                    CrossTabBodyCell cell = body.getCell( row, column );
                    cellList.add( cell );
                }
            }

            //Groups
            applyHeaderGroups( label, crosstabModel.getColumns(), columns );
            applyHeaderGroups( label, crosstabModel.getRows(), rows );

            //Summary fields
            int index = 0;
            // The n-th summary model reuses the n-th existing body summary field, or appends a new
            // one if there are fewer fields. index ends at the number of models.
            for( SummaryField2 summaryModel : crosstabModel.getSums() ) {
                SummaryField summaryField = getOrCreateSummaryField( crosstab, summaryModel, index++ );
                summaryModel.setName( "Crosstab " + summaryModel.getName() );
                ReportModelConverter.applySummaryField( label, summaryField, summaryModel );
                summaryField.setSummaryFieldType( 1 );
            }
            // The count is taken once, and the removal is always at position index because each
            // removal shifts later fields down. For example, 4 existing fields and 2 models give
            // index 2, and position 2 is removed twice, leaving 2 fields.
            int summaryFieldsCount = body.getSummaryFieldsCount();
            for( int i = index; i < summaryFieldsCount; i++ ) {
                body.removeSummaryField( index );
            }

            // This copies from the snapshot taken before the rebuild, so it must run after the
            // headers and summaries are in their final shape.
            copyCellProperties( crosstab, cellFormat );
            crosstab.setReferences();

            // crosstab settings
            applyTotalSettings( crosstab, crosstabModel );
        } else if( crosstab != null ) {
            ( (Section)crosstab.getParent() ).remove( crosstab );
            if( BaseUtils.isDebug() ) {
                BaseUtils.debug( "[AdHoc] crosstab removed" );
            }
        }
        return label;
    }

    /**
     * Replaces all headers after the first one with groups for the given grouping fields and copies the formats of
     * the replaced headers to the new ones.
     */
    private void applyHeaderGroups( Engine label, List<GroupingField> columnList, CrossTabHeaderList oldColumns )
            throws ReportException {
        // All headers except the one at position 0 are detached and kept in their original order.
        // The removal always targets position 1 because the list shifts after each removal.
        List<CrossTabHeader> oldHeaders = new ArrayList<>();
        while( oldColumns.size() > 1 ) {
            CrossTabHeader oldColumn = oldColumns.get( 1 );
            oldHeaders.add( oldColumn );
            oldColumns.remove( 1 );
        }
        int index = 0;
        for( GroupingField column : columnList ) {
            // For a periodic date or time grouping, the generated periodic field replaces the
            // plain field as the grouping field.
            Field field = ReportModelConverter.findField( label, column.getField() );
            Field[] periodicFields = buildPeriodicFields( column, label, field );
            if( periodicFields[0] != null ) {
                field = periodicFields[0];
            }
            // Each grouping model adds a new header, so the final header count is 1 plus the size
            // of columnList.
            CrossTabHeader newColumn = oldColumns.add( field );
            Group group = newColumn.getGroup();
            group.setSort( ReportModelConverter.fromSortOrder( column.getSortOrder() ) );
            group.setSectionWillBePrinted( ReportModelConverter.fromTimePeriod( column.getTimePeriod() ) );
            // When a period name formula was built, the group's name is taken from that formula
            // instead of the default group name.
            if( periodicFields[1] != null ) {
                group.setCustomizeGroupNameField( 2 );
                group.setGroupNameFormula( (FormulaField)periodicFields[1] );
            }
            // Formatting is matched by position: new group n copies old header n. For example,
            // with 3 old headers and 2 models, the first two old formats are reused and the third
            // is dropped. New headers beyond the old count keep their defaults.
            if( index < oldHeaders.size() ) {
                CrossTabHeader oldColumn = oldHeaders.get( index++ );
                FormatFactory2.applyPropertiesToElement( oldColumn.getFieldElement(), newColumn.getFieldElement(),
                        excludedGetters );
                newColumn.setBackColor( oldColumn.getBackColor() );
                newColumn.setBackColorFormula( oldColumn.getBackColorFormula() );
                newColumn.setSuppressTotal( oldColumn.getSuppressTotal() );
                newColumn.setSuppressTotalFormula( oldColumn.getSuppressTotalFormula() );
                newColumn.setSuppressGroupLabel( oldColumn.getSuppressGroupLabel() );
                newColumn.setSuppressGroupLabelFormula( oldColumn.getSuppressGroupLabelFormula() );
            }
        }
    }

    /**
     * Walks the rebuilt grid and copies formatting element by element from the snapshot cell at
     * the same [column][row]. Each loop stops at the first position the snapshot lacks. For
     * example, a 2-column snapshot and 3 current columns leave column 2 unformatted, and a new
     * cell with more field elements than its old cell keeps defaults for the extra elements.
     */
    private static void copyCellProperties( CrossTab crosstab, List<List<CrossTabBodyCell>> cellFormat ) {
        CrossTabHeaderList rows = crosstab.getRows();
        CrossTabHeaderList columns = crosstab.getColumns();
        CrossTabBody body = crosstab.getBody();

        for( int column = 0; column < columns.size(); column++ ) {
            List<CrossTabBodyCell> cellList = null;
            if( column >= 0 && column < cellFormat.size() ) {
                cellList = cellFormat.get( column );
            }
            if( cellList == null ) {
                break;
            }

            for( int row = 0; row < rows.size(); row++ ) {
                CrossTabBodyCell oldCell = null;
                if( row >= 0 && row < cellList.size() ) {
                    oldCell = cellList.get( row );
                }
                if( oldCell == null ) {
                    break;
                }

                CrossTabBodyCell newCell = body.getCell( row, column );
                for( int i = 0; i < newCell.getFieldElementCount(); i++ ) {
                    FieldElement summaryField = newCell.getFieldElement( i );
                    FieldElement oldCellElement = null;
                    if( i < oldCell.getFieldElementCount() ) {
                        oldCellElement = oldCell.getFieldElement( i );
                    } else {
                        break;
                    }
                    FormatFactory2.applyPropertiesToElement( oldCellElement, summaryField, excludedGetters );
                }
            }
        }
    }

    /**
     * Returns a two-slot array: the periodic grouping field and the group name formula. Both slots
     * stay null unless the grouping is periodic and the field's value type is one of the three
     * listed, so callers test each slot separately.
     */
    private Field[] buildPeriodicFields( GroupingField column, Engine label, Field field ) {
        Field[] res = new Field[2];
        if( column.getIntervalType().equals( GroupingField.IntervalType.Periodic ) ) {
            int fieldTypeName = column.getField().getValueType();
            // date and time based field types
            if( fieldTypeName == 9 || fieldTypeName == 15 || fieldTypeName == 10 ) {
                // The same period value drives both the grouping field and the name formula, so
                // the bucket and its label agree.
                int period = ReportModelConverter.fromTimePeriod( column.getTimePeriod() );
                res[0] = ReportModelConverter.createPeriodicField( label, period, field );
                res[1] = ReportModelConverter.createPeriodicNameField( label, period, field );
            }
        }
        return res;
    }

    /**
     * Set suppress empty line settings and total settings.
     * 
     * @param crosstab
     *            crosstab field
     * @param crosstabModel
     *            crosstab model
     */
    private void applyTotalSettings( CrossTab crosstab, CrossTab2 crosstabModel ) {
        // Each flag pair is read back with the accessor order that matches how buildCrosstabModel
        // stored it.
        CrosstabTotals emptyTotal = crosstabModel.getSetting( CrosstabTotals.SUPPRESS_IF_EMPTY );
        crosstab.getColumns().setSuppressEmptyLines( emptyTotal.isColumn() );
        crosstab.getRows().setSuppressEmptyLines( emptyTotal.isRow() );

        CrosstabTotals gtTotals = crosstabModel.getSetting( CrosstabTotals.SUPPRESS_TOTALS );
        crosstab.getColumns().getGrandTotal().setSuppressTotal( gtTotals.isRow() );
        crosstab.getRows().getGrandTotal().setSuppressTotal( gtTotals.isColumn() );

        CrosstabTotals boolTotal = crosstabModel.getSetting( CrosstabTotals.TOTALS_IN_HEADER );
        crosstab.getColumns().setTotalOnStart( boolTotal.isRow() );
        crosstab.getRows().setTotalOnStart( boolTotal.isColumn() );
    }

    /**
     * Create a new crosstab element in an empty report header section.
     * 
     * @param label
     *            label to store new crosstab element
     * @return crosstab element
     */
    private CrossTab findOrCreateCrossTab( Engine label ) {
        // A new crosstab is always added; only the section is reused. The first report header
        // section with no elements is used, and a section is appended if none is empty. The
        // crosstab is placed at 50,50. On a ReportException a warning is logged and null is
        // returned.
        try {
            Section detail = null;
            //search for an empty report header section first.
            Area detailsArea = label.getArea( "RH" );
            for( int i = 0; i < detailsArea.getSectionCount(); i++ ) {
                Section section = detailsArea.getSection( i );
                Element[] contents = section.getElements();
                if( contents.length == 0 ) {
                    detail = section;
                    break;
                }
            }
            //append a new report header section, if no empty section was found.
            if( detail == null ) {
                detail = detailsArea.addSection();
            }

            return detail.addCrossTab( 50, 50, null );
        } catch( ReportException e ) {
            if( BaseUtils.isWarning() ) {
                BaseUtils.warning( e );
            }
            return null;
        }
    }

    /**
     * Reuse a summary field or create a new one in the crosstab body.
     * 
     * @param crosstab
     *            crosstab element
     * @param summaryModel
     *            summary field model
     * @param index
     *            of the reused summary field
     * @return reused or new summary field
     * @throws ReportException
     *             if the summary field can not be added
     */
    private SummaryField getOrCreateSummaryField( CrossTab crosstab, SummaryField2 summaryModel, int index )
            throws ReportException {
        // The model's field is resolved against the crosstab's own engine.
        Field field = ReportModelConverter.findField( crosstab.getEngine(), summaryModel.getField() );

        // A reused summary field only has its field replaced here. Its operation is not changed by
        // this method.
        if( index < crosstab.getBody().getSummaryFieldsCount() ) {
            SummaryField summaryField = crosstab.getBody().getSummaryField( index );
            summaryField.setField( field );
            return summaryField;
        }
        // A new summary field is created with the model's operation, converted by
        // ReportModelConverter.
        return crosstab.getBody()
            .addSummaryField( field, ReportModelConverter.fromSummaryOperation( summaryModel.getOperation() ) );
    }

}
