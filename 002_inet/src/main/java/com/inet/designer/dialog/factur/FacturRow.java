package com.inet.designer.dialog.factur;

import com.inet.report.renderer.factur.model.FacturModelNode;
import com.inet.report.renderer.factur.model.ModelPath;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class represents a model row for the Factur tree view with three columns.
 */
public class FacturRow extends AbstractFacturModel {

    /** Holds the tree node which is shown for this row */
    private FacturTreeNode node;

    /** Holds the mapping relation for this row */
    private FieldMapping mapping;

    /**
     * Creates a new instance.
     *
     * @param node the node which is shown for this row
     */
    public FacturRow( @Nonnull FacturTreeNode node ) {
        super( node );
        this.node = node;
    }

    /**
     * @return the path of this row in the tree
     */
    @Nonnull
    ModelPath getPath() {
        return node.getPath();
    }

    /**
     * @return the node which is shown for this row
     */
    @Nonnull
    FacturTreeNode getNode() {
        return node;
    }

    /**
     * @return if this row represents a business term
     */
    boolean hasFieldType() {
        return node.getModelNode().getType() != null;
    }

    /**
     * Is this a mandatory field
     *
     * @return true if the field is mandatory
     */
    boolean isRequired() {
        return node.getModelNode().isRequired();
    }

    /**
     * @return a label for this node which should be shown as the display text for this row if not overridden in a column.
     */
    String getDisplayText() {
        return node.getDisplayText();
    }

    /**
     * @return the node data for this model row
     */
    FacturModelNode getModelNode() {
        return node.getModelNode();
    }

    /**
     * @return the BT number(s) of the node model
     */
    String getBusinessTermsText() {
      return String.join( ", ", node.getModelNode().getBusinessTerms()  );
    }

    /**
     * @return true if this node is currently unused
     */
    boolean isUnused() {
        return !node.isUsed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getColumnCount() {
        return 3;
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public String getColumnName( int columnIndex ) {
        switch( columnIndex ) {
            case 0:
                return com.inet.designer.i18n.Messages.getMsg( "FacturDialog.factur_field_column_name" );
            case 1:
                return com.inet.designer.i18n.Messages.getMsg( "FacturDialog.business_column_name" );
            default:
                return com.inet.designer.i18n.Messages.getMsg( "FacturDialog.source_column_name" );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public Class<?> getColumnClass( int columnIndex ) {
        return FacturRow.class;
    }

    /**
     * {@inheritDoc}
     * <b>Note:</b> In the first column the node itself is returned. For every other
     * column this method returns a new model row for the node with the mapping of this row</br>
     */
    @Override
    public @Nullable Object getCellValue( Object value, int columnIndex ) {
        switch( columnIndex ) {
            case 0:
                return value;
            case 1:
            case 2:
                // Columns 1 and 2 get a fresh row for the node that carries this row's mapping
                // field, so the cell editor and renderer receive a FacturRow instead of the bare
                // node.
                FacturRow newRow = new FacturRow( ( (FacturTreeNode)value ) );
                // Only the local field is copied; getMapping() reads the node's mapping, not this
                // field.
                newRow.mapping = mapping;
                // The cell row fires its events to the listeners of this model.
                newRow.listeners = listeners;
                return newRow;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCellEditableAt( @Nonnull Object node, int columnIndex ) {

        // Only the source column (index 2 and above) is editable; the tree and business term
        // columns are not.
        if( columnIndex > 1 ) {
            return true;
        }

        return false;
    }

    /**
     * {@inheritDoc}
     * <b>Note:</b> The value given must be a {@link FacturRow} because a custom cell editor (see
     * {@link FacturCellEditor}) is used for the source column (third column) which provides the correct type for
     * editing</br>
     * The value parameter could also be {@code null}. In this case the mapping of the node is removed.
     */
    @Override
    public void setCellValue( @Nullable Object value, @Nonnull Object node, int columnIndex  ) {
        // The previous mapping is read from the node before any change so the right tree event can
        // be chosen.
        final FieldMapping oldMapping = ((FacturTreeNode)node).fieldRef;
            // A FacturRow value comes from FacturCellEditor; only its local mapping field is taken
            // over and the node's mapping is left as it is.
            if( columnIndex == 2 && value instanceof FacturRow) {
                mapping = ((FacturRow)value).mapping;

               // No previous mapping means an insert event; otherwise a change event is fired.
               if (oldMapping == null) {
                    fireTreeNodesInserted( value, null, null, null );
               } else {
                   fireTreeNodesChanged(value, null, null, null);
               }
            }
            else if (columnIndex == 2 && value == null) {
                ((FacturTreeNode)node).fieldRef = null;
                mapping = null;
                if( oldMapping != null ) {
                    // A removed mapping without a field fires no removal event.
                    if( oldMapping.getField() == null )
                        return;
                    fireTreeNodesRemoved(new FacturRow( (FacturTreeNode)node ), null, null, null);
                }

            }
    }

    /**
     * {@inheritDoc}
     *
     * @return null if the argument node is not an instance of {@link FacturTreeNode}.
     */
    @Nullable
    @Override
    public Object getChild( @Nullable Object parent, int index ) {

        if(parent instanceof FacturTreeNode) {
            // The index is not range checked; an index outside the children list throws.
            return ((FacturTreeNode)parent).getChildren().get( index );
        }

        return null;
    }

    /**
     * {@inheritDoc}
     *
     * @return 0 if the argument node is not an instance of {@link FacturTreeNode}.
     */
    @Override
    public int getChildCount( @Nullable Object parent )  {

        if(parent instanceof FacturTreeNode) {
            return ((FacturTreeNode)parent).getChildren().size();
        }

        return 0;
    }

    /**
     * @return the current field mapping for this row
     */
    public @Nullable FieldMapping getMapping() {
        // This reads the node's mapping, not the row's own mapping field, so rows sharing a node
        // see the same value.
        return this.node.fieldRef;
    }

    /**
     * Sets the field mapping for this row and marks the model node as used accordingly.
     *
     * @param mapping the field mapping object or {@code null} to remove the current mapping
     */
    public void setMapping( @Nullable FieldMapping mapping ) {
        final FieldMapping oldMapping = this.node.fieldRef;
        // The used flag is updated before the mapping so listeners fired below see a consistent
        // state.
        node.getModelNode().setUsed( mapping != null );
        this.node.fieldRef = mapping;
        // Setting null over null fires no event.
        if( oldMapping == null && mapping != null ) {
            fireTreeNodesInserted( this, null, null, null );
        } else if( oldMapping != null && mapping != null ) {
            fireTreeNodesChanged( this, null, null, null );
        } else if( oldMapping != null && mapping == null ) {
            fireTreeNodesRemoved( this, null, null, null );
        }
    }
}
