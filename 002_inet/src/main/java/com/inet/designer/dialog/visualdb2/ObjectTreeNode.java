package com.inet.designer.dialog.visualdb2;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * General specialization of {@link DefaultMutableTreeNode DefaultMutableTreeNode}  used to display data objects and single command query.
 */
public class ObjectTreeNode extends DefaultMutableTreeNode {
    public static enum NodeType {
        ROOT,
        DB,
        TABLE,
        VIEW,
        SP,
        COMMAND
    }
    private NodeType type;
    private boolean container;

    public ObjectTreeNode(Object data, NodeType type) {
        this(data, type, false);
    }

    /**
     * @param container
     *            is true the object it representing a container for other object
     */
    public ObjectTreeNode(Object data, NodeType type, boolean container) {
        super(data);
        // Every node must have a type; getType and isOfType rely on it being non-null.
        if( type == null ) {
            throw new IllegalArgumentException("param 'type' is null");
        }
        this.type = type;
        this.container = container;
    }

    public NodeType getType() {
        return type;
    }

    public ObjectTreeNode getParentNode() {
        // The cast assumes every parent in the tree is an ObjectTreeNode; any other node type
        // throws ClassCastException.
        return  (ObjectTreeNode) super.getParent();
    }

    public ObjectTreeNode getChildNode(int idx)  {
        return (ObjectTreeNode) super.getChildAt(idx);
    }

    /**
     * Finds parent of specific type starting from this node.
     */
    public ObjectTreeNode findAncestor(NodeType typeAs, boolean container){
        ObjectTreeNode aux = this;
        // Checks this node first, then climbs until both the type and the container flag match.
        // Returns null if no ancestor matches.
        while(aux != null && (aux.getType() != typeAs || aux.isContainer() != container )){
         aux = aux.getParentNode();
        }
        return aux;
    }

    public boolean isContainer() {
        return container;
    }

    public boolean isOfType(NodeType type) {
        return type == getType();
    }

    @Override
    public TreeNode getChildAt(int i) {
        return getChildNode(i);
    }

    @Override
    public TreeNode getParent() {
       return getParentNode();
    }
}
