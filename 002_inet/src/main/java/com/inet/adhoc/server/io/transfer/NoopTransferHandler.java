/*
 * Base TransferHandler2 in which every hook is empty and applyModel accepts any value. Page
 * handlers extend it and override only the steps their page needs. Pages with no special handling
 * can use it as is, since validateDatasource, initDatasource and the other void hooks leave the
 * page unchanged.
 */
package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.report.ReportException;

import java.util.Locale;
import java.util.Map;

/**
 * {@link TransferHandler2} implementation that implements the null pattern.
 */
public class NoopTransferHandler implements TransferHandler2 {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean applyModel( Page page, ModelElement newValue, TransferContext context )
            throws TransferException, ReportException {
        // Accepting is the default. A handler must override this method to reject a value by
        // returning false.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkRequirements( Page page, Locale locale, TransferContext context )
            throws TransferException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validateDatasource( Page page, TransferContext context, boolean isWizard )
            throws TransferException, ReportException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initDatasource( Page page, TransferContext context, boolean isWizard )
            throws TransferException, ReportException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeXmlProperties( Page page, Map<String, XMLValue> xmlProperties, Locale locale ) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageOpen( Page page, TransferContext context ) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copyPageSettings( Page from, Page to, Locale locale )
            throws TransferException {
    }

}
