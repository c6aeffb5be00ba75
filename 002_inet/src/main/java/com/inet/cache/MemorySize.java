package com.inet.cache;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * An object that can tell how much memory it takes, so that a cache can decide what to free.
 */
public interface MemorySize {

    /**
     * Returns the estimated memory of this object with the objects that only it holds.
     *
     * @return the size in bytes
     */
    long getSizeInMemory();

    /**
     * Estimates the memory of an object: a {@link MemorySize} tells it, strings, arrays, collections
     * and maps are counted with their content, all other objects count with a fixed size.
     *
     * @param obj the object, may be null
     * @return the size in bytes, 0 for null
     */
    static long getSizeOfObject( Object obj ) {
        if( obj == null ) {
            return 0;
        }
        if( obj instanceof MemorySize ) {
            return ( (MemorySize)obj ).getSizeInMemory();
        }
        if( obj instanceof String ) {
            // A string counts 40 bytes of overhead plus two bytes per char, so "abc" counts 46.
            return 40 + ( (String)obj ).length() * 2L;
        }
        if( obj instanceof Number || obj instanceof Boolean || obj instanceof Character ) {
            return 16;
        }
        Class<?> clazz = obj.getClass();
        if( clazz.isArray() ) {
            int length = Array.getLength( obj );
            Class<?> component = clazz.getComponentType();
            if( component.isPrimitive() ) {
                // Element width by primitive type; boolean and byte fall to one byte. For example
                // int[10] counts 16 + 10 * 4 = 56.
                int bytes = component == long.class || component == double.class ? 8
                                : component == int.class || component == float.class ? 4
                                : component == short.class || component == char.class ? 2 : 1;
                return 16 + (long)length * bytes;
            }
            // Each slot of an object array counts 8 bytes for the reference plus the element
            // itself; an element held twice is counted twice.
            long size = 16 + length * 8L;
            for( int i = 0; i < length; i++ ) {
                size += getSizeOfObject( Array.get( obj, i ) );
            }
            return size;
        }
        if( obj instanceof Collection ) {
            long size = 40;
            for( Object element : (Collection<?>)obj ) {
                // Each element adds 16 bytes of node overhead on top of its own size.
                size += 16 + getSizeOfObject( element );
            }
            return size;
        }
        if( obj instanceof Map ) {
            long size = 48;
            for( Map.Entry<?, ?> entry : ( (Map<?, ?>)obj ).entrySet() ) {
                // Each entry adds 32 bytes on top of its key and value, so an empty map counts 48.
                size += 32 + getSizeOfObject( entry.getKey() ) + getSizeOfObject( entry.getValue() );
            }
            return size;
        }
        return 64;
    }
}
