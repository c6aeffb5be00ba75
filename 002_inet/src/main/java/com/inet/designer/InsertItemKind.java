/*
 * Lists the fixed set of report elements the designer can insert, each with its element type id, a
 * status-bar description and a crosshair cursor. Description and cursor are built once per
 * constant when the enum is initialized.
 */
package com.inet.designer;

import com.inet.designer.i18n.Messages;
import com.inet.designer.util.ReportUtils;

import java.awt.Cursor;

/**
 * A {@link InsertItem} that are defined by a predefined set of items.
 */
public enum InsertItemKind implements InsertItem {

    /* icon, type */
    PICTURE( null, 46 ),
    LINE( "line.gif", 37 ),
    BOX( "box.gif", 38 ),
    TEXT( "text_16.png", 35 ),
    SUBREPORT( "subreport_16.png", 39 ),
    JAVABEAN( "box.gif", 68 ),
    CHART( "chart.png", 42 ),
    CROSSTAB( "crosstab.gif", 49 ),
    SIGNATUR( "signature_16.png", 70 ),
    FORMFIELD( "formfield_16.png", 71 ),
    INTERACTIVESORTING( "Sort_Int_16.png", 72 );


    private String description;
    private Cursor cursor;
    private int typeId;

    /**
     * The description joins the localized insert text with the element type's name; PICTURE passes
     * a null icon name to the cursor lookup.
     */
    private InsertItemKind( String cursorIconName, int typeId ) {
        description = Messages.getMsg( "Status.insert" ) + " : " + ReportUtils.getElementTypeName( typeId );
        cursor = DesignerIcons.getCrosshairCursor( cursorIconName );
        this.typeId = typeId;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }

    /**
     * @return the type id of the element to insert
     */
    public int getTypeId() {
        return typeId;
    }
}
