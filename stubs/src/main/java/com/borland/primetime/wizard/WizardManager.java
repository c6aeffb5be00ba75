// Stand-in for the JBuilder OpenTools API's wizard registry: keeps the registered gallery entries.
package com.borland.primetime.wizard;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the wizards registered by plug-ins.
 */
public class WizardManager
{
    private static final List<WizardAction> ACTIONS = new ArrayList<>();

    /**
     * Registers a wizard.
     *
     * @param action the gallery entry of the wizard
     */
    public static void registerWizardAction( WizardAction action )
    {
        ACTIONS.add( action );
    }

    /**
     * Returns the registered wizards.
     *
     * @return the gallery entries
     */
    public static List<WizardAction> getWizardActions()
    {
        return ACTIONS;
    }
}
