package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.report.ReportException;

import java.util.Locale;
import java.util.Map;

/**
 * This interface is responsible for the {@link PageType} specific operations.
 *
 */
public interface TransferHandler2 {

    /**
     * Called when the given page is opened.
     *
     * @param page the page
     * @param context the context
     */
    void onPageOpen( Page page, TransferContext context );

    /**
     * The new model is set.
     *
     * @param page the page
     * @param newValue the new model
     * @param context the context
     * @return TRUE if the new value was accepted or FALSE if should not be set.
     * @throws TransferException if something is invalid
     * @throws ReportException if a report error occurs
     */
    boolean applyModel( Page page, ModelElement newValue, TransferContext context )
            throws TransferException, ReportException;

    /**
     * Check if all the requirements for the page are fulfilled. If not, an
     * exception is thrown with a localized message.
     *
     * @param page the page
     * @param locale the locale
     * @param context the context
     * @throws TransferException if not fulfilled
     */
    void checkRequirements( Page page, Locale locale, TransferContext context )
            throws TransferException;

    /**
     * Copies the settings from page {@code from}
     * into the page {@code to}.
     * 
     * @param from the page from which to copy
     * @param to the page to which to copy the data to
     * @param locale the locale
     * @throws TransferException if not fulfilled
     */
    void copyPageSettings( Page from, Page to, Locale locale )
            throws TransferException;

    /**
     * Verifies the datasources of the page.
     * 
     * This may throw exceptions.
     *
     * @param page the page
     * @param context the context
     * @param isWizard TRUE if currently in wizard mode.
     * @throws TransferException if not fulfilled
     * @throws ReportException if a report error occurs
     */
    void validateDatasource( Page page, TransferContext context, boolean isWizard )
            throws TransferException, ReportException;

    /**
     * Initializes the datasources of the page.
     * 
     * This may throw exceptions.
     *
     * @param page the page
     * @param context the context
     * @param isWizard TRUE if currently in wizard mode.
     * @throws TransferException if not fulfilled
     * @throws ReportException if a report error occurs
     */
    void initDatasource( Page page, TransferContext context, boolean isWizard )
            throws TransferException, ReportException;

    /**
     * Updates an existing map of xml-properties with values of the page.
     * 
     * @param page the page holding the properties
     * @param xmlProperties the set of known xml-properties
     * @param locale the locale
     */
    void writeXmlProperties( Page page, Map<String, XMLValue> xmlProperties, Locale locale );
}
