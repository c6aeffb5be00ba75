// Stand-in for the server platform's view settings of the configuration pages of a user; stored as
// JSON in the user's data.
package com.inet.plugin.help;

/**
 * The view settings of the configuration of a user.
 */
public class ConfigViewConfig
{
    private boolean advanced;

    /**
     * Sets whether the advanced settings are shown.
     *
     * @param advanced true to show them
     */
    public void setAdvanced( boolean advanced )
    {
        this.advanced = advanced;
    }

    /**
     * Whether the advanced settings are shown.
     *
     * @return true if they are shown
     */
    public boolean isAdvanced()
    {
        return advanced;
    }
}
