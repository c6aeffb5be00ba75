// Stand-in for the drive web interface's context menu extension base: keeps the id, the key of the
// label and the position of the menu entry.
package com.inet.drive.webgui.pluginapi;

/**
 * The base of context menu entries.
 */
public abstract class AbstractContextMenuExtension implements ContextMenuExtension
{
    private final String id;

    private final String labelKey;

    private final int    order;

    /**
     * Creates the menu entry.
     *
     * @param id the id
     * @param labelKey the translation key of the label
     * @param order the position in the menu; lower values come first
     */
    protected AbstractContextMenuExtension( String id, String labelKey, int order )
    {
        this.id = id;
        this.labelKey = labelKey;
        this.order = order;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getId()
    {
        return id;
    }

    /**
     * Returns the translation key of the label.
     *
     * @return the key
     */
    public String getLabelKey()
    {
        return labelKey;
    }

    /**
     * Returns the position in the menu.
     *
     * @return the order value
     */
    public int getOrder()
    {
        return order;
    }
}
