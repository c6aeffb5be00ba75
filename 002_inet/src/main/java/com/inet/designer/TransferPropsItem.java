/*
 * Single shared InsertItem for the transfer-properties action, giving its localized description
 * and crosshair cursor.
 */
package com.inet.designer;

import com.inet.designer.i18n.Messages;

import java.awt.Cursor;

public class TransferPropsItem implements InsertItem {

    private static final TransferPropsItem INSTANCE = new TransferPropsItem();

    private TransferPropsItem() {
        // singleton
    }

    /**
     * @return the singleton
     */
    public static TransferPropsItem getInstance() {
        return INSTANCE;
    }

    @Override
    public Cursor getCursor() {
        // Unlike InsertItemKind, the cursor is looked up again on every call rather than cached.
        return DesignerIcons.getCrosshairCursor( "nodrop.gif" );
    }

    @Override
    public String getDescription() {
        return Messages.getMsg("EditActions.TransferProps");
    }

}
