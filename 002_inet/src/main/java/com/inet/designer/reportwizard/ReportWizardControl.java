package com.inet.designer.reportwizard;

/**
 * Interface for the wizard's report type list.
 */
public interface ReportWizardControl {

    /**
     * Graphically enable or disable the wizard's buttons.
     *
     * @param enable set to true if the buttons should be enabled
     */
    public void setValid(boolean enable);

    /**
     * Get the log handler of the wizard dialog to be able to used it.
     *
     * @return wizard dialog log handler
     */
    public com.inet.lib.core.LogHandler getLogHandler();

}
