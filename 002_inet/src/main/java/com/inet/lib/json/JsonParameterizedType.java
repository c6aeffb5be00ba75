package com.inet.lib.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * A generic type built at runtime, like a List of some class, to tell the JSON reader the types of
 * the elements.
 */
public class JsonParameterizedType implements ParameterizedType
{

    private final Class<?> rawType;

    private final Type[] typeArguments;

    /**
     * Creates the type.
     *
     * @param rawType the class, like ArrayList.class
     * @param typeArguments the type arguments, like the element type of a list or key and value type of a map
     */
    public JsonParameterizedType( Class<?> rawType, Type... typeArguments )
    {
        this.rawType = rawType;
        this.typeArguments = typeArguments;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Type[] getActualTypeArguments()
    {
        // Returns a copy so that a caller cannot change the arguments held by this type.
        return typeArguments.clone();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Type getRawType()
    {
        return rawType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Type getOwnerType()
    {
        // Null, because the type is built at runtime and has no enclosing type.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // Angle brackets replace the brackets of Arrays.toString. For example, ArrayList with
        // String.class gives "java.util.ArrayList<class java.lang.String>", because Class.toString
        // adds "class ".
        return rawType.getName() + Arrays.toString( typeArguments ).replace( '[', '<' ).replace( ']', '>' );
    }
}
