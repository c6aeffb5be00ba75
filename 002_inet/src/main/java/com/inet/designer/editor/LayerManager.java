package com.inet.designer.editor;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JLayeredPane;

/**
 * <p>
 * The layer manager helps to keep the report objects to a sane layer structure. Sane means, that BG object are always
 * behind FG objects etc.
 * </p>
 */
public class LayerManager
{

    private JLayeredPane layerPane;

    /**
     * The order of the list mirrors the stacking order: the start of the list is the back and the
     * end is the front.
     */
    private ArrayList<DesignElement> items = new ArrayList<>();

    public LayerManager( JLayeredPane layer )
    {
        this.layerPane = layer;
    }

    /**
     * Adds the specified element to the layer and manages that element.
     * 
     * @param element the element to add
     */
    public void attach( DesignElement element )
    {
        items.add( element );

        layerPane.add( element );
        // The handle mode is the layer number, and position 0 is the front of that layer.
        layerPane.setLayer( element, element.getHandleMode(), 0 );
    }

    /**
     * Removes an item from the layer manager and from the layer.
     * 
     * @param element the item to remove
     */
    public void detach( DesignElement element )
    {
        items.remove( element );
        layerPane.remove( element );
    }

    /**
     * clear complete layer for the gc
     */
    public void clearAll()
    {
        items.clear();
        layerPane.removeAll();
    }

    /**
     * Function brings the specified element to the front.
     * 
     * @param element the element to modify
     */
    public void bringToFront( DesignElement element )
    {
        // normally each element should be managed by the layer manager
        int layerNumber = element.getHandleMode();
        // remove the element anc reinsert at the end of the structure thus moving the element to the top is the array
        // holding the 'all' objects
        items.remove( element );
        // Moving the element to the end of the list matches placing it at the front of its layer.
        items.add( element );

        layerPane.setLayer( element, layerNumber, 0 );

        // make sure that all children follow the parent
        ArrayList<DesignElement> children = childrenOf( element );
        // Each child goes to position 0 after its parent, so children end up in front of the
        // parent, in the parent's layer, with the last child frontmost.
        for( int i = 0; i < children.size(); i++ )
        {
            DesignElement child = children.get( i );
            items.remove( child );
            items.add( child );

            layerPane.setLayer( child, layerNumber, 0 );
        }
    }

    /**
     * Function sends the specified object to the back of the structure.
     * <p>
     * The children of this object are sent with the parent object to the back.
     * </p>
     * 
     * @param element the element to move
     */
    public void sendToBack( DesignElement element )
    {
        // normally each element should be managed by the layer manager
        int layerNumber = element.getHandleMode();

        // children cannot be detached, thus we only can relayer them!
        ArrayList<DesignElement> children = childrenOf( element );
        // Children are sent back first and the parent last. The parent therefore ends up behind
        // its children and first in the list.
        for( int i = 0; i < children.size(); i++ )
        {
            DesignElement child = children.get( i );
            items.remove( child );
            items.add( 0, child );
            layerPane.setLayer( child, layerNumber, -1 );
        }

        // put object at the start of the managed structure
        items.remove( element );
        items.add( 0, element );

        layerPane.setLayer( element, layerNumber, -1 );
    }

    /**
     * Function moves all selected shapes to the drag layer.
     * 
     * @param selectionManager the selected shapes
     */
    public void moveToDragLayer( SelectionManager selectionManager )
    {
        // dont to it twice
        if( layerPane.getLayer( (Component)selectionManager.getElements()[0] ) == JLayeredPane.DRAG_LAYER.intValue() )
            return;

        // The check above needs a non-empty selection and tests only its first element. Selected
        // items move to DRAG_LAYER together with their children.
        for( int i = 0; i < items.size(); i++ )
        {
            DesignElement item = items.get( i );

            if( selectionManager.contains( item ) )
            {
                layerPane.setLayer( item, JLayeredPane.DRAG_LAYER.intValue(), 0 );

                ArrayList<DesignElement> children = childrenOf( item );
                for( int i1 = 0; i1 < children.size(); i1++ )
                {
                    DesignElement child = children.get( i1 );
                    layerPane.setLayer( child, JLayeredPane.DRAG_LAYER.intValue(), 0 );
                }
            }
        }
    }

    /**
     * Function returns the children of the specified element. Only report edit parts have children, for all other
     * elements the list is empty.
     * 
     * @param element the element to investigate
     * @return the children
     */
    private ArrayList<DesignElement> childrenOf( DesignElement element )
    {
        // Elements that are not a ReportEditPart get a new empty list.
        ArrayList<DesignElement> children = new ArrayList<>();
        if( element instanceof ReportEditPart )
        {
            ReportEditPart carrys = (ReportEditPart)element;
            children = carrys.getChildren();
        }

        return children;
    }

    /**
     * Function refreshes the order of the managed objects if the sane parent/child order is somehow disturbed.
     */
    public void refreshLayers()
    {
        // Each item is placed at the front in list order, so the last item ends frontmost.
        // Children are restacked right in front of their parent.
        for( int i = 0; i < items.size(); i++ )
        {
            DesignElement item = items.get( i );

            layerPane.setLayer( item, item.getHandleMode(), 0 );

            ArrayList<DesignElement> children = childrenOf( item );
            for( int i1 = 0; i1 < children.size(); i1++ )
            {
                DesignElement child = children.get( i1 );
                layerPane.setLayer( child, item.getHandleMode(), 0 );
            }
        }
    }

    /**
     * Applies the handle layer of the element.
     * 
     * @param element the element to update
     */
    public void applyLayer( DesignElement element )
    {
        int oldLayerNumber = layerPane.getLayer( (Component)element );
        int layerNumber = element.getHandleMode();
        if( oldLayerNumber == layerNumber )
            return;
        // apply the new layer with some care to not detouch the order
        switch( layerNumber )
        {
            // Handle modes other than 0, 1 and 2 leave the layer unchanged.
            case 0:
                layerPane.setLayer( element, 0, 0 );
                break;

            case 1:
                int oldIndex = 0;
                int oldPlace = 0;
                // find the position of this element
                while( oldIndex < items.size() && items.get( oldIndex ) != element )
                {
                    oldIndex++;
                }

                // now get the oldplace of this type to find the correct position in the list
                for( ; oldIndex < items.size(); oldIndex++ )
                {
                    if( items.get( oldIndex ).getHandleMode() == layerNumber )
                    {
                        oldPlace = oldIndex;
                        break;
                    }
                }

                layerPane.setLayer( element, 1, oldPlace );
                break;

            case 2:
                // Position -1 places the element at the back of layer 2.
                layerPane.setLayer( element, 2, -1 );
                break;
        }
    }
}
