package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.model.filter.FilterSet;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.report.BaseUtils;
import com.inet.report.Engine;
import com.inet.report.ReportException;

/**
 * This class applies {@link FilterSet} properties to an {@link Engine} object and creates the filter
 * {@link Page} instance from an {@link Engine} object.
 */
public class FilterHandler implements LabelFormatHandler {

    /**
     * Creates a new {@link Page} instance with information from the report instance.
     * @param engine an engine instance, not null
     * @param state the current {@link ReportState}, never null
     * @return a new {@link Page} instance, or <code>null</code> if a ready report has no table fields
     */
    @Override
    public Page createLabelPage(Engine engine, ReportState state) {
        Page filter = new Page(PageType.Filter);
        if (state.isReadyReport()) {

            ValueObjectList fields = ReportModelConverter.loadTableFields(engine);
            if (fields.getSize() == 0) {
                return null;
            }
            filter.setPageData(fields);
        }
        return filter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Engine applyLabelProperties(Engine engine, ModelElement label, ReportState state, RenderContext context) {
        if (BaseUtils.isDebug()) {
            BaseUtils.debug("[AdHoc] set filter properties");
        }
        FilterSet filters = (FilterSet) label;
        try {
            StringBuilder sf = new StringBuilder();
            // Any existing selection formula is kept and wrapped in parentheses so the added
            // conditions are joined with AND without precedence problems.
            if (engine.getSFField() != null
                    && !engine.getSFField().isEmpty()) {
                sf.append('(').append(engine.getSF()).append(')');
            }
            // The context name is added as its own condition between the existing formula and the
            // user filters.
            if (context != null && context.getName() != null) {
                if (sf.length() > 0) {
                    sf.append(" AND ");
                }
                sf.append('(').append(context.getName()).append(')');
            }
            // A filter set whose text is blank adds nothing, leaving the other parts unchanged.
            if (filters != null && filters.buildText().trim().length() > 0) {
                if (sf.length() > 0) {
                    sf.append(" AND ");
                }
                sf.append('(').append(filters.buildText()).append(')');
            }
            // The formula is rebuilt on every call; if nothing applies, an empty string is set.
            engine.setSF(sf.toString());
        } catch (ReportException e) {
            //the selection formula stays unchanged
        }
        return engine;
    }

}
