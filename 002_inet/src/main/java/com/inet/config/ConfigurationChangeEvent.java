package com.inet.config;

/**
 * Describes a change of a configuration.
 */
public class ConfigurationChangeEvent
{
    /**
     * The configuration was set or read again as a whole, all values can be changed.
     */
    public static final int TYPE_CHANGED = 0;

    /**
     * Single values of the configuration were modified, see {@link ConfigurationModificationEvent#getChangedKeys()}.
     */
    public static final int TYPE_MODIFIED = 2;

    /**
     * One of TYPE_CHANGED (0) or TYPE_MODIFIED (2). The constructor does not check it.
     */
    private final int     type;

    private final int     scope;

    /**
     * Together with the scope, the name identifies the changed configuration, as in
     * ConfigurationManager.get(int, String).
     */
    private final String  name;

    /**
     * Tells a listener whether the settings it reads from the current configuration may have
     * changed.
     */
    private final boolean current;

    /**
     * @param type the type of the change, {@link #TYPE_CHANGED} or {@link #TYPE_MODIFIED}
     * @param scope the scope of the changed configuration
     * @param name the name of the changed configuration
     * @param current true if the changed configuration is the current one
     */
    public ConfigurationChangeEvent( int type, int scope, String name, boolean current )
    {
        this.type = type;
        this.scope = scope;
        this.name = name;
        this.current = current;
    }

    /**
     * @return the type of the change, {@link #TYPE_CHANGED} or {@link #TYPE_MODIFIED}
     */
    public int getType()
    {
        return type;
    }

    /**
     * @return the scope of the changed configuration
     */
    public int getChangedConfigurationScope()
    {
        return scope;
    }

    /**
     * @return the name of the changed configuration
     */
    public String getChangedConfigurationName()
    {
        return name;
    }

    /**
     * @return true if the changed configuration is the current configuration
     */
    public boolean isCurrentConfiguration()
    {
        return current;
    }
}
