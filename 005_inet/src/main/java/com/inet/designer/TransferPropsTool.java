/*
 * Supplies one shared format-painting tool whose cursor and localized status-bar description are
 * looked up again on every call rather than stored.
 */
package com.inet.designer;

import com.inet.designer.i18n.LanguageMessages;

import java.awt.Cursor;

/**
 * Implements a tool for format painting
 *
 */
public class TransferPropsTool implements ToolCursor
{
    private static final TransferPropsTool INSTANCE = new TransferPropsTool();

    /**
     * Private, so the eagerly built INSTANCE is the only object and getInstance always returns it.
     */
    private TransferPropsTool()
    {
        // singleton only
    }

    /**
     * @return the tool instance
     */
    public static TransferPropsTool getInstance()
    {
        return INSTANCE;
    }

    /** {@inheritDoc} */
    @Override
    public Cursor getCursor()
    {
        return DesignerIcons.getCursor( "nodrop.gif" );
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription()
    {
        return LanguageMessages.getMessage( "EditActions.TransferProps" );
    }

}
