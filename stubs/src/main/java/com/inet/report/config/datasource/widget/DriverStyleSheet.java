/*
 * Stand-in for the report engine's driver style sheet: the description of a database driver with
 * its properties, from which the data source dialogs build their input fields.
 */
package com.inet.report.config.datasource.widget;

/**
 * The description of a database driver and its properties.
 */
public abstract class DriverStyleSheet
{
    private String help = "";

    /**
     * Returns the name that is shown for the driver.
     * @return the display name
     */
    public abstract String getDisplayName();

    /**
     * Returns the description of the driver.
     * @return the description
     */
    public abstract String getDescription();

    /**
     * Returns the class name of the JDBC driver.
     * @return the class name
     */
    public abstract String getDriverClassName();

    /**
     * Returns the number of properties.
     * @return the count
     */
    public abstract int getPropertyCount();

    /**
     * Returns a property.
     * @param index the index, 0 to {@link #getPropertyCount()} - 1
     * @return the property
     */
    public abstract DriverProperty getDriverProperty( int index );

    /**
     * Returns the help of the driver.
     * @return the help in HTML, empty if none
     */
    public String getHelp()
    {
        return help;
    }

    /**
     * Sets the help of the driver, for example one built from the properties.
     * @param help the help in HTML
     */
    public void addHelp( String help )
    {
        this.help = help == null ? "" : help;
    }
}
