/*
 * When the grouping page's choices change, drops the group of every summary field whose group
 * field is no longer among the chosen grouping fields. Fields are matched by name only. The change
 * is made in place on the Summary model found through the context.
 */
package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.model.GroupingField;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.SummaryField2;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;

import java.util.List;

/**
 * {@link TransferHandler2} implementation for the groups of the {@link PageType#Summary} fields.
 */
public class SummaryTransferHandler extends NoopTransferHandler {

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings( { "unchecked" } )
    @Override
    public boolean applyModel( Page page, ModelElement newValue, TransferContext context )
            throws TransferException {
        // The page's choices are read as a list of GroupingField entries. Null means no groups are
        // chosen.
        final ValueObjectList filterModels = (ValueObjectList)page.getUserChoices();
        // remove all group fields which are no more in the values of the page
        final ValueObjectList summaryModels = (ValueObjectList)context.findModel( PageType.Summary );
        if( summaryModels != null ) {
            if( summaryModels.getItems() != null ) {
                for( SummaryField2 sum: (List<SummaryField2>)summaryModels.getItems() ) {
                    // Summary fields without a group are left alone.
                    if( sum.getGroup() != null ) {
                        boolean found = false;
                        // With no choices on the page no match is found, so every group is
                        // cleared.
                        if( filterModels != null ) {

                            for( GroupingField filterField: (List<GroupingField>)filterModels.getItems() ) {
                                if( sum.getGroup().getField().getName()//
                                        .equals( filterField.getField().getName() ) ) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                        // Example: with chosen groups Country and City, a summary grouped on
                        // Region has no name match, so its group is set to null.
                        if( !found ) {
                            sum.setGroup( null );
                        }
                    }
                }
            }
        }
        // The new value itself is never rejected.
        return true;
    }

}
