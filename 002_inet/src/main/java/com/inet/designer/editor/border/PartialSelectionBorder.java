package com.inet.designer.editor.border;

/**
 * Sub class that paints only a partial border selection: the handles of the top row and
 * the left column are not displayed. This code is identical to the super class, only
 * layoutHandles is overwritten.
 * 
 *
 */
public class PartialSelectionBorder extends SelectedBorder
{
    /**
     * Calls layoutHandles in super, and then removes the handle areas of the top row and
     * the left column.
     * 
     * @param w The Component width.
     * @param h The Component height.
     */
    @Override
    protected void layoutHandles( int w, int h )
    {
        // The super call comes first, so the nulling below overrides the fresh layout.
        super.layoutHandles( w, h );

        // Only 3, 4 and 5 are kept, so only the right, bottom-right and bottom handles can be
        // painted or hit.
        handleAreas[0] = null;
        handleAreas[1] = null;
        handleAreas[2] = null;
        handleAreas[7] = null;
        handleAreas[6] = null;
    }
}
