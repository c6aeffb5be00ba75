package com.inet.designer.reportwizard;

import com.inet.report.Engine;

import java.net.URL;

/**
 * Interface for objects that provide a specific type of report to the wizard dialog.
 */
public interface ReportType {

    /**
     * Called when the wizard dialog is about to be shown.
     */
    public void enter();

    /**
     * Get the pages that are displayed in this particular type of report.
     *
     * @return array of pages
     */
    public WizardPage[] getPages();

    /**
     * get the number of pages that are displayed in this particular type of report.
     *
     * @return pages count
     */
    public int getPageCount();

    /**
     * Get a desription text that should be displayed in a list box.
     *
     * @return description
     */
    public String getDescription();

    /**
     * Get a key used to fetch a help topic.
     *
     * @return help resource key
     */
    public String getHelp();

    /**
     * A back reference to the wizard's control object that allows dispatching enables flags to the wizard's buttons.
     *
     * @param ctrl the controller object
     * @see ReportWizardControl#setValid(boolean)
     */
    public void setControl(ReportWizardControl ctrl);

    /**
     * Called when the wizard closes.
     */
    public void leave();

    /**
     * Does this report type needs to show the wizard dialog?
     *
     * @return true if the wizard needs to be shown
     */
    public boolean needsWizard();

    /**
     * Create the report object, this can be done in many ways, e.g. by calling {@link Engine#Engine()}.
     *
     * @return engine or null when report could not be created
     * @see com.inet.report.Engine#Engine()
     */
    public Engine create();

    /**
     * Get a preview image of this report type if available.
     *
     * @return url to image or null
     */
    public URL getPreview();

}
