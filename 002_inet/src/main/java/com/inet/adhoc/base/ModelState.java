package com.inet.adhoc.base;

import com.inet.adhoc.io.RequestFactory;
import com.inet.adhoc.io.RequestProcessor;

/**
 * The state that an ad hoc client works with: the processor that answers its requests, the factory that builds them,
 * the help and the options of the wizard.
 */
public class ModelState {

    /**
     * The processor and the factory are fixed at construction; only the help and the wizard
     * options can change later.
     */
    private final RequestProcessor input;

    private final RequestFactory requestFactory;

    private HelpProvider helpProvider;

    private boolean singleStep;

    private boolean restrictedMode;

    /**
     * Blank reports start enabled, while single step and restricted mode start off.
     */
    private boolean blankReportsEnabled = true;

    /**
     * @param input the processor that answers the requests
     * @param requestFactory the factory that builds the requests
     */
    public ModelState( RequestProcessor input, RequestFactory requestFactory ) {
        // Neither argument is checked for null; the getters return whatever was passed here.
        this.input = input;
        this.requestFactory = requestFactory;
    }

    /**
     * @return the processor that answers the requests
     */
    public RequestProcessor getRequestProcessor() {
        return input;
    }

    /**
     * @return the factory that builds the requests
     */
    public RequestFactory getRequestFactory() {
        return requestFactory;
    }

    /**
     * @return the help, or null if there is none
     */
    public HelpProvider getHelpProvider() {
        return helpProvider;
    }

    /**
     * @param helpProvider the help, can be null
     */
    public void setHelpProvider( HelpProvider helpProvider ) {
        // Null is allowed here, so every caller of getHelpProvider has to check for null.
        this.helpProvider = helpProvider;
    }

    /**
     * @return true, if the wizard shows a single page without navigation
     */
    public boolean isSingleStep() {
        return singleStep;
    }

    /**
     * @param singleStep true, if the wizard shows a single page without navigation
     */
    public void setSingleStep( boolean singleStep ) {
        this.singleStep = singleStep;
    }

    /**
     * @return true, if the user may not rename or define fields
     */
    public boolean isRestrictedMode() {
        return restrictedMode;
    }

    /**
     * @param restrictedMode true, if the user may not rename or define fields
     */
    public void setRestrictedMode( boolean restrictedMode ) {
        this.restrictedMode = restrictedMode;
    }

    /**
     * @return true, if a blank report can be chosen on the report page
     */
    public boolean isBlankReportsEnabled() {
        return blankReportsEnabled;
    }

    /**
     * @param blankReportsEnabled true, if a blank report can be chosen on the report page
     */
    public void setBlankReportsEnabled( boolean blankReportsEnabled ) {
        this.blankReportsEnabled = blankReportsEnabled;
    }
}
