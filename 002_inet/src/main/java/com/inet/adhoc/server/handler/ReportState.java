/*
 * A mutable holder of the report stage, passed to handlers such as EmptyReportSizer, which query
 * it through one boolean method per stage.
 */
package com.inet.adhoc.server.handler;

/**
 * Holds the stage of the report: empty, ready or layout.
 */
public class ReportState {

    public enum ReportStage {
        EmptyReport,

        ReadyReport,

        LayoutReport
    }

    /**
     * A new instance is in LayoutReport until setStage is called.
     */
    private ReportStage stage = ReportStage.LayoutReport;

    public boolean isEmptyReport() {
        return stage == ReportStage.EmptyReport;
    }

    public boolean isReadyReport() {
        return stage == ReportStage.ReadyReport;
    }

    public boolean isLayoutReport() {
        return stage == ReportStage.LayoutReport;
    }

    /**
     * A null stage is accepted, after which all three queries return false.
     */
    public void setStage(ReportStage stage) {
        this.stage = stage;
    }

}
