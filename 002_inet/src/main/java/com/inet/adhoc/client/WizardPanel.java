package com.inet.adhoc.client;

import javax.swing.JPanel;

/**
 * The panel of the ad hoc wizard.
 */
public class WizardPanel extends JPanel {

    public WizardPanel( RepositoryManager clientContext ) {
    }
}
