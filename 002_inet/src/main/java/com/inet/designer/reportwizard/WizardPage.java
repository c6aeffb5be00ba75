package com.inet.designer.reportwizard;

import javax.swing.Icon;

/**
 * Report Wizard Page Interface for Pages that can be added to a wizard to allow navigation.
 */
public interface WizardPage {

    /**
     * get the key for the help topic.
     *
     * @return help resource key
     */
    public String getHelpKey();

    /**
     * get page headline text for display above the page contents.
     *
     * @return headline text
     */
    public String getHeadline();

    /**
     * get a desscription String for display above the page contents that describes the purpose and a short help text.
     * maybe empty or null if no description needed.
     *
     * @return description
     */
    public String getDescription();

    /**
     * get an icon for display above the page contents.
     * may be null to show no icon.
     *
     * @return icon
     */
    public Icon getIcon();

    /**
     * enables this page to dispatch state changes to the wizard controler object.
     *
     * @param ctrl the controller
     */
    public void setControl(ReportWizardControl ctrl);

    /**
     * Called when this page is about to be shown; allows to adjust the initial states before showing the page.
     */
    public void enter();

    /**
     * Called when the user leaves this page; allows to process/wrap up last changes done by the user.
     */
    public void leave();

    /**
     * Called before the next page is shown or before the action(type) shows the wizard if this is the first page.
     * allows to decide whenerer to show the wizard at all (for a single or few answers), or when to show which page.
     *
     * @return true if this page should be shown to the user
     */
    public boolean canShow();

    /**
     * Should return true if the current state is final and the 'finish' button can be active.
     *
     * @return true if finishable
     */
    public boolean canFinish();

}
