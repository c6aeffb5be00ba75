/*
 * Translates between the first usable chart in a report and the ad hoc chart page model, in both
 * directions. createLabelPage finds Chart2 elements and keeps those whose plot style maps to a
 * chart type. buildChartVO then turns the first of these into a ChartModel holding orientation,
 * dataset state, groups and summary fields. applyLabelProperties goes the other way: it finds or
 * creates a chart, sets its orientation and replaces the plot unless the current one already has
 * the requested style, copying visual settings across. It then builds a new dataset from the model
 * and attaches it. An empty model deletes the existing chart instead.
 */
package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.ChartModel;
import com.inet.adhoc.base.model.ChartModel.ChartType;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.SummaryField2;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.report.Area;
import com.inet.report.BaseUtils;
import com.inet.report.Chart2;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Group;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.SummaryField;
import com.inet.report.chart.dataset.BaseDataset;
import com.inet.report.chart.dataset.ForAllRecordsDataset;
import com.inet.report.chart.dataset.ForEachRecordDataset;
import com.inet.report.chart.dataset.OneGroupDataset;
import com.inet.report.chart.dataset.PieDataset;
import com.inet.report.chart.dataset.StandardDataset;
import com.inet.report.chart.dataset.TwoGroupsDataset;
import com.inet.report.chart.plot.AbstractPlot;
import com.inet.report.chart.plot.BarStyle;
import com.inet.report.chart.plot.ChartPlot;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.PiePlot;
import com.inet.report.chart.plot.StandardPlot;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler for {@link Chart2} objects.
 */
public class ChartHandler implements LabelFormatHandler
{
    /**
     * Returns null when a non-empty report has no chart that filterCharts keeps. Otherwise the
     * page holds a ChartModel as user choices and, for a ready report only, the table fields as
     * page data.
     */
    @Override
    public Page createLabelPage( Engine reportEngine, ReportState reportState )
    {
        Page page = new Page( PageType.Chart );

        if( reportState.isEmptyReport() )
        {
            page.setUserChoices( new ChartModel() );
        }
        else
        {
            // Only the first kept chart is used; filterCharts drops elements whose type is not 42
            // and charts for which getChartStyle yields null, such as a plot that is not an
            // AbstractPlot.
            List<Element> list = filterCharts( ReportModelConverter.findElements( reportEngine, Chart2.class ) );
            if( list.isEmpty() )
            {
                return null;
            }
            Chart2 chart = ( Chart2 )list.get( 0 );
            // The ready flag decides whether groups and data fields are read from the chart or a
            // one-group default state is set.
            page.setUserChoices( buildChartVO( chart, reportState.isReadyReport() ) );
        }
        if( reportState.isReadyReport() )
        {
            page.setPageData( ReportModelConverter.loadTableFields( reportEngine ) );
        }
        return page;
    }

    /**
     * Keeps the input order, so the first entry of the result is the first found chart with a
     * mappable style; an empty input gives an empty list.
     */
    private List<Element> filterCharts( List<Element> list )
    {
        List<Element> result = new ArrayList<Element>();
        for( Element chart : list )
        {
            // 42 is the element type of a chart
            if( chart.getType() == 42 && getChartStyle( ( Chart2 )chart ) != null )
            {
                result.add( chart );
            }
        }
        return result;
    }

    /**
     * Orientation counts as horizontal only when getPlotOrientation equals the exact string
     * PlotOrientation.HORIZONTAL; any other value leaves the model vertical.
     */
    private static ChartModel buildChartVO( Chart2 chart, boolean isReportReady )
    {
        ChartModel vo = new ChartModel();

        vo.setChartType( getChartStyle( chart ) );
        vo.setHorizontal( chart.getPlotOrientation().equals( "PlotOrientation.HORIZONTAL" ) );

        // Dataset details are read only for a ready report; otherwise the model gets the one-group
        // state and no groups or data fields.
        if( isReportReady )
        {
            vo.setState( ReportModelConverter.getChartState( chart ) );

            // getGroups returns zero, one or two groups, with the category always first and the
            // series second. A two-group dataset therefore fills both model fields, while a
            // one-group dataset fills only the category.
            Group[] groups = getGroups( chart );
            if( groups.length > 0 )
            {
                vo.setCategoryField( ReportModelConverter.toGroupModel( groups[0] ) );
            }
            if( groups.length > 1 )
            {
                vo.setSeriesField( ReportModelConverter.toGroupModel( groups[1] ) );
            }

            vo.setSummaryFields( getDataFields( chart ) );
        }
        else
        {
            vo.setState( ChartModel.DatasetState.State_For_One_Group );
        }
        return vo;
    }

    /**
     * Only two dataset kinds yield fields: a ForAllRecordsDataset gives one SummaryField2 per data
     * field in index order, and a TwoGroupsDataset gives its single data field. Any other dataset
     * gives an empty list, never null.
     */
    private static List<SummaryField2> getDataFields( Chart2 chart )
    {
        BaseDataset dataset = chart.getPlot().getDataset();
        List<SummaryField2> fields = new ArrayList<SummaryField2>();

        if( dataset instanceof StandardDataset )
        {
            if( dataset instanceof ForAllRecordsDataset )
            {
                ForAllRecordsDataset localDataset = ( ForAllRecordsDataset )dataset;
                for( int i = 0; i < localDataset.getDataFieldsCount(); i++ )
                    fields.add( ReportModelConverter.toSummaryModel( localDataset.getDataField( i ) ) );
            }
            else if( dataset instanceof TwoGroupsDataset )
            {
                TwoGroupsDataset localDataset = ( TwoGroupsDataset )dataset;
                fields.add( ReportModelConverter.toSummaryModel( localDataset.getDataField() ) );
            }
        }
        return fields;
    }

    /**
     * TwoGroupsDataset is tested first and fills both slots. A OneGroupDataset gives a one-element
     * array, and any other dataset an empty array rather than null, so callers can test the length
     * directly.
     */
    private static Group[] getGroups( Chart2 chart )
    {
        BaseDataset dataset = chart.getPlot().getDataset();
        Group[] groups = new Group[0];

        if( dataset instanceof StandardDataset )
        {
            if( dataset instanceof TwoGroupsDataset )
            {
                TwoGroupsDataset localDataset = ( TwoGroupsDataset )dataset;
                groups = new Group[2];
                groups[0] = localDataset.getCategoryGroup();
                groups[1] = localDataset.getSeriesGroup();
            }
            else if( dataset instanceof OneGroupDataset )
            {
                OneGroupDataset localDataset = ( OneGroupDataset )dataset;
                groups = new Group[] { localDataset.getCategoryGroup() };
            }
        }
        return groups;
    }

    /**
     * Returns null for a plot that is not an AbstractPlot and otherwise whatever toChartType gives
     * for the plot's style; filterCharts treats null as unusable.
     */
    private static ChartType getChartStyle( Chart2 chart )
    {
        if( chart.getPlot() instanceof AbstractPlot )
        {
            return ReportModelConverter.toChartType( ( ( AbstractPlot )chart.getPlot() ).getStyle() );
        }
        return null;
    }

    /**
     * Requires a ChartModel: null throws IllegalArgumentException and the cast below assumes that
     * type. A non-empty model updates or creates the chart, while a model for which isEmpty2 is
     * true deletes the first kept chart.
     */
    @Override
    public Engine applyLabelProperties( Engine reportEngine, ModelElement modelElem, ReportState reportState, RenderContext renderContext )
    {
        if( modelElem == null )
        {
            throw new IllegalArgumentException( "ChartVO may not be null" );
        }
        ChartModel vo = ( ChartModel )modelElem;
        List<Element> elements = filterCharts( ReportModelConverter.findElements( reportEngine, Chart2.class ) );
        Chart2 chart = null;
        if( elements.size() != 0 )
        {
            chart = ( Chart2 )elements.get( 0 );
        }
        if( !vo.isEmpty2() )
        {
            if( chart == null )
            { // When there is no existing chart.
                // A chart is created only for an empty report; a report that already has content
                // but no usable chart is returned unchanged.
                if( !reportState.isEmptyReport() )
                {
                    return reportEngine;
                }
                chart = createChart( reportEngine );
            }
            if( BaseUtils.isDebug() )
            {
                BaseUtils.debug( "[AdHoc] set chart properties" );
            }
            // Apply Common Properties.
            // ------------------------
            // Chart Orientation
            chart.setPlotOrientation( vo.isHorizontal() ? "PlotOrientation.HORIZONTAL"
                                                       : "PlotOrientation.VERTICAL" );

            // Chart Plot
            boolean plotChanged = true;
            // Comparing the mapped style with the current plot's style keeps the old plot and all
            // its settings when the type did not change. For example, Bar_2D to Bar_2D leaves the
            // plot alone, while Bar_2D to Pie_2D installs the default pie plot.
            ChartStyle newStyle = ReportModelConverter.toChartStyle( vo.getChartType() );
            if( chart.getPlot() instanceof AbstractPlot
                && newStyle.equals( ( ( AbstractPlot )chart.getPlot() ).getStyle() ) )
            { // If old plot exists and it has the same style, we don't change it.
                plotChanged = false;
            }
            if( plotChanged )
            { // If new chart has a different plot, we must create a new one.
                // The old plot must be captured before setPlot so its colors and label settings
                // can still be copied to the new default plot.
                ChartPlot oldPlot = chart.getPlot();
                chart.setPlot( newStyle.getDefaultPlot() );
                copyPlotProperties( oldPlot, chart.getPlot() );
            }
            // The dataset is rebuilt on every call, even when the plot was kept. buildDataset
            // throws IllegalStateException for a pie or ring type combined with the two-group
            // state.
            BaseDataset dataset = buildDataset( vo, chart );

            // The dataset is attached only to a StandardPlot or PiePlot, cast to the matching
            // dataset type; other plot kinds do not receive it.
            if( chart.getPlot() instanceof StandardPlot )
            {
                ( ( StandardPlot )chart.getPlot() ).setDataset( ( StandardDataset )dataset );
            }
            else if( chart.getPlot() instanceof PiePlot )
            {
                ( ( PiePlot )chart.getPlot() ).setDataset( ( PieDataset )dataset );
            }

        }
        else
        {
            // With no existing chart there is nothing to remove; otherwise the chart is removed
            // through its parent section.
            if( chart != null )
            {
                ( ( Section )chart.getParent() ).remove( chart );
                if( BaseUtils.isDebug() )
                {
                    BaseUtils.debug( "[AdHoc] chart removed" );
                }
            }
        }
        return reportEngine;
    }

    /**
     * Copies only when both plots are AbstractPlot; otherwise the new plot keeps its defaults. The
     * dataset is not copied here because the caller sets it afterwards.
     */
    private void copyPlotProperties( ChartPlot oldPlot, ChartPlot newPlot )
    {
        if( oldPlot instanceof AbstractPlot && newPlot instanceof AbstractPlot )
        {
            AbstractPlot oldAbstractPlot = ( AbstractPlot )oldPlot;
            AbstractPlot newAbstractPlot = ( AbstractPlot )newPlot;
            newAbstractPlot.setBackColor( oldAbstractPlot.getBackColor() );
            newAbstractPlot.setColorSequence( oldAbstractPlot.getColorSequence() );
            newAbstractPlot.setForegroundAlpha( oldAbstractPlot.getForegroundAlpha() );
            newAbstractPlot.setItemLabelColor( oldAbstractPlot.getItemLabelColor() );
            newAbstractPlot.setOutlineColor( oldAbstractPlot.getOutlineColor() );
            newAbstractPlot.setOutlineStyle( oldAbstractPlot.getOutlineStyle() );
            newAbstractPlot.setOutlineWidth( oldAbstractPlot.getOutlineWidth() );
            newAbstractPlot.setShowLabel( oldAbstractPlot.isShowLabel() );
            newAbstractPlot.setShowValue( oldAbstractPlot.isShowValue() );
            newAbstractPlot.setGradientSetting( oldAbstractPlot.getGradientSetting() );
        }
    }

    /**
     * Puts a new 2D bar chart into the first section of area RH that holds no elements, adding a
     * section when all are occupied. A ReportException is logged as a warning and yields null.
     */
    private Chart2 createChart( Engine engine )
    {
        try
        {
            Section section = null;
            Area area = engine.getArea( "RH" );
            for( int i = 0; i < area.getSectionCount(); i++ )
            {
                Section sec = area.getSection( i );
                if( sec.getElements().length == 0 )
                {
                    section = sec;
                    break;
                }
            }
            if( section == null )
            {
                section = area.addSection();
            }
            // The chart sits at 50,50 and is 100 narrower than the section, leaving 50 on each
            // side with a fixed height of 4000; for example, a section width of 11000 gives a
            // chart width of 10900.
            return section.addChart2( BarStyle.BAR2D, 50, 50, section.getWidth() - 100, 4000 );
        }
        catch( ReportException e )
        {
            if( BaseUtils.isWarning() )
            {
                BaseUtils.warning( e );
            }
            return null;
        }
    }

    /**
     * Creates the dataset of the chart according to the user selection.
     *
     * @param vo the value object that holds the state of the user selection. May not be <code>null</code>.
     * @param chart the chart for which the dataset is created. May not be <code>null</code>.
     * @return the created dataset
     * @exception IllegalArgumentException if <code>vo</code> or <code>chart</code> is <code>null</code>.
     * @exception IllegalStateException if <code>ChartVO.getState() == State_For_Two_Groups</code> and chart is a
     *                pie or ring chart.
     */
    private BaseDataset buildDataset( ChartModel vo, Chart2 chart )
    {
        if( vo == null )
        {
            throw new IllegalArgumentException( "Parameter 'vo' is null." );
        }
        if( chart == null )
        {
            throw new IllegalArgumentException( "Parameter 'chart' is null." );
        }
        // Of the chart types, only these four pie and ring types are rejected with the two-group
        // state.
        boolean isPieChart = vo.getChartType() == ChartType.Pie_2D || vo.getChartType() == ChartType.Pie_3D
                             || vo.getChartType() == ChartType.Ring_2D || vo.getChartType() == ChartType.Ring_3D;
        if( isPieChart && vo.getState() == ChartModel.DatasetState.State_For_Two_Groups )
        {
            throw new IllegalStateException( "The 'two groups' dataset is not proper for a pie or ring chart." );
        }

        // Each state maps to one dataset class. A state matching none of the four leaves dataset
        // null, so none of the filling branches below runs and null is returned.
        BaseDataset dataset = null;

        // Dataset instance must be created
        if( vo.getState() == ChartModel.DatasetState.State_For_All_Records )
        {
            dataset = new ForAllRecordsDataset( chart );
        }
        if( vo.getState() == ChartModel.DatasetState.State_For_Each_Record )
        {
            dataset = new ForEachRecordDataset( chart );
        }
        if( vo.getState() == ChartModel.DatasetState.State_For_One_Group )
        {
            dataset = new OneGroupDataset( chart );
        }
        if( vo.getState() == ChartModel.DatasetState.State_For_Two_Groups )
        {
            dataset = new TwoGroupsDataset( chart );
        }

        if( dataset instanceof ForAllRecordsDataset )
        {
            // Each SummaryField2 becomes a data field in list order, so data field i matches model
            // entry i; that index fetches the field just added so the remaining model settings can
            // be applied to it.
            for( int i = 0; i < vo.getSummaryFields().size(); i++ )
            {
                SummaryField2 sumModel = vo.getSummaryFields().get( i );
                ForAllRecordsDataset localDataset = ( ForAllRecordsDataset )dataset;

                Field field = ReportModelConverter.findField( chart.getEngine(), sumModel.getField() );
                Field field2 = null;
                // The secondary field is optional and stays null when the model names none.
                if( sumModel.getSecondaryField() != null )
                {
                    field2 = ReportModelConverter.findField( chart.getEngine(), sumModel.getSecondaryField() );
                }
                localDataset.addDataField( ReportModelConverter.fromSummaryOperation( sumModel.getOperation() ), field,
                                           field2, sumModel.getNth() );

                SummaryField sumField = localDataset.getDataField( i );
                ReportModelConverter.applySummaryField( chart.getEngine(), sumField, sumModel );
                // Every chart data field gets summary field type 3, the same value the two-group
                // branch sets.
                sumField.setSummaryFieldType( 3 );
            }
        }
        if( dataset instanceof OneGroupDataset )
        {
            OneGroupDataset localDataset = ( ( OneGroupDataset )dataset );

            // The category group is created from the field, then read back from the dataset so
            // that applyGroup configures the group the dataset now holds.
            Field field = ReportModelConverter.findField( chart.getEngine(), vo.getCategoryField().getField() );
            ( ( OneGroupDataset )dataset ).setCategoryGroup( field );

            ReportModelConverter.applyGroup( chart.getEngine(), localDataset.getCategoryGroup(),
                                             vo.getCategoryField() );
        }
        if( dataset instanceof TwoGroupsDataset )
        {
            // The two-group case needs a category field, a series field and at least one summary
            // field; only the first summary field is used.
            TwoGroupsDataset localDataset = ( ( TwoGroupsDataset )dataset );
            // category group
            Field field = ReportModelConverter.findField( chart.getEngine(), vo.getCategoryField().getField() );
            ( ( TwoGroupsDataset )dataset ).setCategoryGroup( field );

            ReportModelConverter.applyGroup( chart.getEngine(), localDataset.getCategoryGroup(),
                                             vo.getCategoryField() );
            // series group
            field = ReportModelConverter.findField( chart.getEngine(), vo.getSeriesField().getField() );
            ( ( TwoGroupsDataset )dataset ).setSeriesGroup( field );

            ReportModelConverter.applyGroup( chart.getEngine(), localDataset.getSeriesGroup(), vo.getSeriesField() );
            // data field
            SummaryField2 sumModel = vo.getSummaryFields().get( 0 );

            // Here field2 holds the primary field and field is reused for the optional secondary
            // one, so setDataField still receives them in primary, secondary order, as in the
            // all-records branch.
            Field field2 = ReportModelConverter.findField( chart.getEngine(), sumModel.getField() );
            field = null;
            if( sumModel.getSecondaryField() != null )
            {
                field = ReportModelConverter.findField( chart.getEngine(), sumModel.getSecondaryField() );
            }
            localDataset.setDataField( ReportModelConverter.fromSummaryOperation( sumModel.getOperation() ), field2,
                                       field, sumModel.getNth() );

            SummaryField sumField = localDataset.getDataField();
            ReportModelConverter.applySummaryField( chart.getEngine(), sumField, sumModel );
            sumField.setSummaryFieldType( 3 );
        }
        return dataset;
    }

}
