package com.inet.search.index;

import com.inet.annotations.InternalApi;

import javax.annotation.Nonnull;

/**
 * Info about internal id types.
 *
 * @param <ID> the ID Type
 */
@InternalApi
public class IdType<ID> {

    /**
     * Shared type for plain Object ids, using node type 'L'.
     */
    static final IdType<Object> OBJECT_TYPE = new IdType<>(Object.class);

    @Nonnull
    private Class<ID> type;

    private char nodeType;

    /**
     * Create a new ID type with a external data type. The node type is 'A' for Integer and 'L' otherwise.
     *
     * @param type external data type.
     */
    public IdType(@Nonnull Class<ID> type) {
        // Integer ids default to node type 'A'; every other class defaults to 'L'.
        this(type, type == Integer.class ? 'A' : 'L');
    }

    /**
     * Create a new ID type with a external data type.
     *
     * @param type external data type
     * @param nodeType one of 'L', 'A' or 'S'
     */
    public IdType(@Nonnull Class<ID> type, char nodeType) {
        assert type != null;
        // Checked only when assertions are enabled; otherwise any char is stored.
        assert nodeType == 'L' || nodeType == 'A' || nodeType == 'S';
        this.type = type;
        this.nodeType = nodeType;
    }

    /**
     * Get the external type.
     *
     * @return the external type.
     */
    @Nonnull
    public Class<ID> getType() {
        return type;
    }

    /**
     * The type of the node.
     *
     * @return one of 'L', 'A' or 'S'
     */
    public char getNodeType() {
        return nodeType;
    }

    /**
     * Get internal name for the type.
     *
     * @return name of internal ID set
     */
    @Nonnull
    public String getTypeName() {
        if (nodeType == 'S') {
            // Only type 'S' gets a suffix. Example: String with 'S' gives "StringS", so it is
            // named apart from a plain String set.
            return type.getSimpleName() + nodeType;
        }
        return type.getSimpleName();
    }
}
