/*
 * Turns a locale-dependent report info into a plain ReportInfo for the wizard. In wizard mode,
 * initDatasource replaces a TranslatedReport choice with a copy whose title and comment are
 * resolved for the context locale. The comment of that copy is then set to an empty string, while
 * other choices and non-wizard calls leave the page as it is.
 */
package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.model.ReportInfo;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.server.model.TranslatedReport;
import com.inet.report.ReportException;

import java.util.Locale;

/**
 * {@link TransferHandler2} implementation for the report info.
 */
public class ReportTitleTransferHandler extends NoopTransferHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public void initDatasource( Page page, TransferContext context, boolean isWizard )
            throws TransferException, ReportException {

        if( isWizard && (page.getUserChoices() instanceof TranslatedReport) ) {
            ReportInfo model = copyReportModel( (ReportInfo)page.getUserChoices(), context.getLocale() );
            model.setComment( "" );
            page.setUserChoices( model );
        }
        // Calls the inherited validateDatasource, which does nothing in NoopTransferHandler.
        super.validateDatasource( page, context, isWizard );
    }

    /**
     * Creates a copy from the model
     *
     * @param from report info
     * @param locale the locale
     * @return copy of the report info as {@link ReportInfo}
     */
    public static ReportInfo copyReportModel( ReportInfo from, Locale locale ) {
        // A TranslatedReport is copied field by field into a new ReportInfo, with the title and
        // comment taken for the given locale and the author and display flags copied as they are.
        // Any other ReportInfo is copied through its own copy method, so a null argument fails
        // there.
        if( from instanceof TranslatedReport ) {
            TranslatedReport src = (TranslatedReport)from;
            ReportInfo rInfo = new ReportInfo();
            rInfo.setAuthor( src.getAuthor() );
            rInfo.setComment( src.getComment( locale ) );
            rInfo.setShowExecutionDate( src.isShowExecutionDate() );
            rInfo.setShowPageNumber( src.isShowPageNumber() );
            rInfo.setShowRecordNumber( src.isShowRecordNumber() );
            rInfo.setReportTitle( src.getReportTitle( locale ) );
            rInfo.setShowExecutionTime( src.isShowExecutionTime() );

            return rInfo;
        } else {
            return from.copy();
        }
    }

}
