/*
 * Stand-in for the report engine's error codes: each code has a number and a message, looked up
 * in the bundle com.inet.report.i18n.ReportErrorCode under the name of the code.
 */
package com.inet.report.i18n;

import com.inet.error.ErrorCode;

/**
 * The error codes of the report engine.
 */
public enum ReportErrorCode implements ErrorCode
{
    /** The file is not a report file. */
    NoRptFile( 5001 ),
    /** No reader was found for the report. */
    ReportReaderNotFound( 5002 ),
    /** An SQL error occurred: ... */
    SqlError( 5003 ),
    /** The field ... was not found. */
    FieldNotFound( 5004 ),
    /** The database field is used in the report. */
    DBFieldIsUsed( 5005 ),
    /** Only tables can be converted to an SQL command. */
    NotOnlyTablesToSQL( 5006 ),
    /** The data source configuration ... is not defined. */
    dscNotDefined( 5007 ),
    /** Access to the unknown data source ... is denied. */
    AccessDeniedUnknownDatasource( 5008 ),
    /** No connection to the database could be opened. */
    errorConnecting( 5009 ),
    /** The table structure of the catalog ... could not be read. */
    errorReadingTableStructure( 5010 ),
    /** The parameters of the stored procedure ... could not be read. */
    errorReadingSPParams( 5011 ),
    /** The stored procedure ... returns no result set. */
    errorNoResultSet( 5012 ),
    /** No new SQL expressions may be created. */
    noNewSQLs( 5013 ),
    /** This feature requires a plus licence. */
    plusVersionRequired( 5014 ),
    /** A remote report must be saved before it can be rendered. */
    CannotRenderUnsavedRemoteReport( 5015 ),
    /** The temporary file of the repository could not be saved. */
    repositoryTempfileNotSavable( 5016 ),
    /** No connection to the ad hoc server could be opened. */
    errorConnectingAdHoc( 5017 ),
    /** Visual linking on the server is not allowed. */
    errorRemoteVLForbidden( 5018 ),
    /** The report wizard on the server is not allowed. */
    errorRemoteWizardForbidden( 5019 ),
    /** Ad hoc reporting is disabled on the server, so the report wizard is not available. */
    errorAdHocDisabledRemoteWizard( 5020 ),
    /** Access to the data sources is not allowed. */
    errorDatasourcesForbidden( 5021 ),
    /** No report layouts are available. */
    errorNoLayouts( 5022 ),
    /** The report ... could not be read. */
    errorIOReadingEngine( 5023 ),
    /** The data view ... could not be read. */
    errorIOReadingDataview( 5024 ),
    /** A mailing label has no width or height: ... */
    mailingLabelsZeroWidthHeight( 5025 ),
    /** The height of the mailing labels is zero. */
    mailingLabelsZeroMailingLabelHeight( 5026 ),
    /** The mailing labels are too small for their content. */
    mailingLabelsSmallMailingLabelWidthHeight( 5027 );

    private final int number;

    ReportErrorCode( int number )
    {
        this.number = number;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getErrorCodeNumber()
    {
        return number;
    }
}
