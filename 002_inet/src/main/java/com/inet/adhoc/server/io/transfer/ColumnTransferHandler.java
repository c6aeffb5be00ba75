/*
 * Merges the page layout of a previous column selection into a new one when the Column page's
 * model is replaced. If both models carry a layout, the new layout takes over the old settings and
 * the old active flag. If only the old model has one, that layout object is moved over and its
 * column sizes are rebuilt for the new column count.
 */
package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.model.ColumnModel;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.PageLayout;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link TransferHandler2} implementation for {@link PageType#Column}.
 */
public class ColumnTransferHandler extends NoopTransferHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean applyModel( Page page, ModelElement newValue, TransferContext context )
            throws TransferException {
        // Rejects the value, by returning false, for any page other than Column. Every other path
        // accepts it, even a null model.
        if( page.getType() != PageType.Column ) {
            return false;
        }
        ColumnModel oldModel = (ColumnModel)page.getUserChoices();
        ColumnModel newModel = (ColumnModel)newValue;
        if( newModel != null ) {
            // set page layout to column model
            if( newModel.getPageLayout() != null ) {
                if( oldModel != null && oldModel.getPageLayout() != null ) {
                    newModel.getPageLayout().assignFrom( oldModel.getPageLayout() );
                    newModel.getPageLayout().setActive( oldModel.getPageLayout().isActive() );
                } else {
                    // A new layout with nothing to inherit starts inactive.
                    newModel.getPageLayout().setActive( false );
                }
                // page layout only in the old model: take it over and distribute the column sizes
            } else if( oldModel != null && oldModel.getPageLayout() != null ) {
                PageLayout pl = oldModel.getPageLayout();
                newModel.setPageLayout( pl );
                // With fewer than two columns the old sizes are kept. Example: three columns and a
                // minimum width of 20 give starting sizes 200, 200, 200, which are then fitted
                // into the page width minus both margins.
                if( newModel.getColumns().size() >= 2 ) {
                    List<Integer> sizes = new ArrayList<>();
                    for( int i = 0; i < newModel.getColumns().size(); i++ ) {
                        sizes.add( new Integer( pl.getMinWidth() * 10 ) );
                    }
                    pl.fitColumnsUniform( sizes, pl.getMinWidth(), pl.getPageWidth() - pl.getMarginLeft() - pl.getMarginRight() );
                    pl.setColumnSizes( sizes );
                }

            }
        }
        return true;
    }

}
