package com.inet.designer.actions.toolbar;

/**
 * The interface to be implemented by any object that wants to auto-refresh. An object that wants to auto-refresh should
 * register itself with {@link com.inet.designer.actions.toolbar.ToolBarPanel#register(Refreshable) ToolBarPanel.register}.
 */
public interface Refreshable
{
    /**
     * Refresh the state of this object, as appropriate. For example, a toolbar can implement this method
     * to enable and disable its buttons.
     */
    public void refresh();
}
