// Stand-in for the JBuilder OpenTools API's entry of the object gallery: names a wizard, keeps its
// texts, icons, category and enabled state and creates the wizard.
package com.borland.primetime.wizard;

import javax.swing.Icon;

/**
 * An entry of the object gallery that creates a wizard.
 */
public abstract class WizardAction
{
    private final String  text;

    private final char    mnemonic;

    private final String  longText;

    private final Icon    smallIcon;

    private final Icon    largeIcon;

    private final boolean galleryVisible;

    private final String  category;

    private boolean       enabled = true;

    /**
     * Creates the entry.
     *
     * @param text the name
     * @param mnemonic the mnemonic of the name
     * @param longText the description
     * @param smallIcon the small icon
     * @param largeIcon the large icon
     * @param galleryVisible whether the entry is shown in the object gallery
     * @param category the page of the object gallery
     */
    public WizardAction( String text, char mnemonic, String longText, Icon smallIcon, Icon largeIcon, boolean galleryVisible, String category )
    {
        this.text = text;
        this.mnemonic = mnemonic;
        this.longText = longText;
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        this.galleryVisible = galleryVisible;
        this.category = category;
    }

    /**
     * Returns the name of the entry.
     *
     * @return the name
     */
    public String getText()
    {
        return text;
    }

    /**
     * Called by the IDE before it shows the entry, to update its state; the base keeps the state.
     *
     * @param context the browser or other context of the update
     */
    public void update( Object context )
    {
        // the state is set by subclasses
    }

    /**
     * Enables or disables the entry.
     *
     * @param enabled the new state
     */
    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    /**
     * Whether the entry is enabled.
     *
     * @return the state
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Creates the wizard.
     *
     * @return the new wizard
     */
    public abstract Wizard createWizard();

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return text + " (" + mnemonic + ", " + category + (galleryVisible ? "" : ", hidden") + "): " + longText + (smallIcon != null || largeIcon != null ? " [icons]" : "");
    }
}
