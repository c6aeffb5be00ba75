/*
 * Implements LabelFormatHandler so that a report in the empty stage gets fixed section heights; in
 * the other stages the report passes through unchanged. createLabelPage always returns a plain
 * Report page.
 */
package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.report.BaseUtils;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.Section;

import java.util.List;

public class EmptyReportSizer implements LabelFormatHandler {

    @Override
    public Page createLabelPage(Engine report, ReportState reportState) {
        return new Page(PageType.Report);
    }

    @Override
    public Engine applyLabelProperties(Engine report, ModelElement labelSettingsProvider, ReportState reportState, RenderContext renderContext) {
        if (reportState.isEmptyReport()) {
            try {
                // give the sections of an empty report a small height
                List<Section> sections = report.getSections();
                for (Section sec : sections) {
                        // Sections with type code 2 get height 400 and every other section gets
                        // 800. The sections are changed in place and the same report instance is
                        // returned.
                        if(sec.getType() == 2) {
                            sec.setHeight(400);
                        } else {
                            sec.setHeight(800);
                        }
                }
            } catch (ReportException e) {
                // A ReportException ends the loop, so sections after the failing one keep their
                // heights. The exception is only logged, and only when warnings are enabled.
                if (BaseUtils.isWarning()) {
                    BaseUtils.warning(e);
                }
            }
        }
        return report;
    }

}
