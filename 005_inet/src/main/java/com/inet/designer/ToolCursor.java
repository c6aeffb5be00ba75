package com.inet.designer;

import java.awt.Cursor;

/**
 * An object which has the information of a tool: cursor and description.
 *
 */
public interface ToolCursor
{

    /**
     * The description (shown in the status bar).
     * 
     * @return description
     */
    public String getDescription();

    /**
     * The cursor for the description.
     * 
     * @return the cursor
     */
    public Cursor getCursor();

}
