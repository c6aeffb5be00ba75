/*
 * Stand-in for the report engine's description of one property of a database driver, as a driver
 * style sheet lists it for the data source dialogs.
 */
package com.inet.report.config.datasource.widget;

import java.util.Map;

/**
 * One property of a database driver: its name, group, editor type and help.
 */
public abstract class DriverProperty
{
    /**
     * Returns the name of the property.
     * @return the name
     */
    public abstract String getName();

    /**
     * Returns the name that is shown for the property.
     * @return the display name, may be empty
     */
    public abstract String getDisplayName();

    /**
     * Returns the group of the property.
     * @return the group id
     */
    public abstract String getGroup();

    /**
     * Returns the name that is shown for the group.
     * @return the display name of the group, may be empty
     */
    public abstract String getGroupDisplayName();

    /**
     * Returns the help text of the property.
     * @return the help
     */
    public abstract String getHelp();

    /**
     * Returns the editor type: 1 text or choice, 3 boolean, 4 file, 6 catalog, 7 password, 8 folder, 9 hidden.
     * @return the type
     */
    public abstract int getType();

    /**
     * Whether the value is chosen from a fixed list.
     * @return true if there is a value choice
     */
    public abstract boolean hasValueChoice();

    /**
     * Returns the values to choose from.
     * @return the values mapped to the texts shown for them
     */
    public abstract Map<String, String> getValueChoice();

    /**
     * Returns the default value of the property.
     * @return the default value or null
     */
    public abstract String getDefaultValue();
}
