package com.inet.lib.json;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * This is a simple class to resolve generic {@link Type} information at runtime. The class returns the given types by
 * default and can be extended to return more specific types.
 */
public class JsonTypeResolver
{

    /**
     * Shared instance that returns the declared types unchanged.
     */
    static final JsonTypeResolver DEFAULT = new JsonTypeResolver();

    /**
     * Get the generic type of a field.
     * 
     * @param obj the object, that has the field value
     * @param field the field in which the generic type is stored
     * @return the generic type
     */
    protected Type getGenericType( Object obj, Field field )
    {
        // Subclasses can use the instance to narrow a type variable to the concrete runtime type.
        return field.getGenericType();
    }

    /**
     * Get the type of a map entry value.
     * 
     * @param key the key of the map entry
     * @param valueGenericType the declared value type
     * @return the value type
     */
    protected Type getMapValueType( Object key, Type valueGenericType )
    {
        return valueGenericType;
    }

    /**
     * Get the value type for a collection.
     * 
     * @param list the collection
     * @param elementType the declared element type
     * @return the element type
     */
    protected Type getCollectionValueType( Collection<Object> list, Type elementType )
    {
        return elementType;
    }

    /**
     * Get the value type for an array element.
     * 
     * @param array the array
     * @param idx the index of the value in the array
     * @param elementType the declared element type
     * @return the element type
     */
    protected Type getArrayValueType( Object[] array, int idx, Type elementType )
    {
        return elementType;
    }

}
