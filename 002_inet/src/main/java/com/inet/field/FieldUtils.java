package com.inet.field;

import com.inet.lib.util.StringFunctions;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Utility functions that can be helpful during field development.
 */
public class FieldUtils {

    /**
     * Read a generic declaration of a inherited class via the reflection api.<br>
     * The first parameterized superclass in the hierarchy is used. <br>
     * Example:
     *
     * <pre>
     * Class FieldTypeExample extends AbstractField&lt;Integer&gt;
     * </pre>
     *
     * Don't call it in a real application, it is performance heavy. Call it only in a single static block to set a
     * variable to a determined field data class.
     *
     * @param inputClass to determine the generic parameter from
     * @param <V> generic parameter
     * @return generic parameter of inherited type
     * @throws IllegalArgumentException if the generic type can not be determined
     */
    public static <V> Class<V> getValueTypeViaReflection( Class inputClass )
    {
        // A parameterized argument such as List<String> is reduced to its raw class List. A type
        // variable or wildcard is not a Class and causes the exception.
        Type generic = getGenericTypeViaReflection( inputClass );
        if( generic instanceof ParameterizedType ) {
            generic = ( (ParameterizedType)generic ).getRawType();
        }
        if( generic instanceof Class ) {
            return (Class<V>)generic;
        }
        throw new IllegalArgumentException( "Wrong generic type declaration" );
    }

    /**
     * Read a generic declaration of a inherited class via the reflection api.<br>
     * The first parameterized superclass in the hierarchy is used. <br>
     * Example:
     *
     * <pre>
     * Class FieldTypeExample extends AbstractField&lt;Integer&gt;
     * </pre>
     *
     * Don't call it in a real application, it is performance heavy. Call it only in a single static block to set a
     * variable to a determined field data class.
     *
     * @param inputClass to determine the generic value parameter from
     * @return generic type of inherited type
     * @throws IllegalArgumentException if the generic type can not be determined
     */
    public static Type getGenericTypeViaReflection( Class inputClass )
    {
        Class clazz = inputClass;
        Type genericSuperclass;
        // Walks up while the superclass is not parameterized. It stops at the first parameterized
        // one, or when there is no superclass, as for Object or an interface.
        while( clazz.getGenericSuperclass() != null && !( clazz.getGenericSuperclass() instanceof ParameterizedType ) ) {
            clazz = clazz.getSuperclass();
        }
        genericSuperclass = clazz.getGenericSuperclass();
        if( genericSuperclass instanceof ParameterizedType ) {
            Type[] params = ( (ParameterizedType)genericSuperclass ).getActualTypeArguments();
            if( params != null && params.length > 0 ) {
                // Only the first type argument is returned; later arguments are ignored.
                return params[0];
            }
        }
        throw new IllegalArgumentException( "Wrong generic type declaration" );
    }

    /**
     * Generic filter for select options and Map&lt;Object, String&gt; values.
     *
     * <pre>
     * SelectOption value = values.get( clientId );
     * if( value != null ) {
     *     return new SelectOptionResult( 1, Collections.singletonList( value ) );
     * }
     * return FieldUtils.getOptions( term, start, size, values );
     * </pre>
     *
     * @param term used to filter options and match first
     * @param start index of the selectoption to start listing
     * @param size maximum number of items to return, for paging
     * @param valuesToDisplayNames key=value, value=displayname
     * @return selectoptions sorted for paging
     */
    public static SelectOptionResult getOptions( String term,
                                                 int start,
                                                 int size,
                                                 Map<? extends Object, String> valuesToDisplayNames )
    {
        return getOptions( term, start, size, valuesToDisplayNames, ( o1, o2 ) -> String.CASE_INSENSITIVE_ORDER.compare( o1.getLabel(), o2.getLabel() ),
                           ( Object o, String s ) -> new SelectOption( o == null ? null : o.toString(), s ) );
    }

    /**
     * Generic filter for select options and Map&lt;Object, String&gt; values.
     *
     * <pre>
     * SelectOption value = values.get( clientId );
     * if( value != null ) {
     *     return new SelectOptionResult( 1, Collections.singletonList( value ) );
     * }
     * return FieldUtils.getOptions( term, start, size, values );
     * </pre>
     *
     * @param term used to filter options and match first
     * @param start index of the selectoption to start listing
     * @param size maximum number of items to return, for paging
     * @param valuesToDisplayNames key=value, value=displayname
     * @param comparator to sort the selectoptions
     * @return selectoptions sorted for paging
     */
    public static SelectOptionResult getOptions( String term,
                                                 int start,
                                                 int size,
                                                 Map<? extends Object, String> valuesToDisplayNames,
                                                 Comparator<SelectOption> comparator )
    {
        return getOptions( term, start, size, valuesToDisplayNames, comparator, ( Object o, String s ) -> new SelectOption( o == null ? null : o.toString(), s ) );
    }

    /**
     * Generic filter for select options and Map&lt;Object, String&gt; values.
     *
     * <pre>
     * SelectOption value = values.get( clientId );
     * if( value != null ) {
     *     return new SelectOptionResult( 1, Collections.singletonList( value ) );
     * }
     * return FieldUtils.getOptions( term, start, size, values );
     * </pre>
     *
     * @param term used to filter options and match first
     * @param start index of the selectoption to start listing
     * @param size maximum number of items to return, for paging
     * @param valuesToDisplayNames key=value, value=displayname
     * @param selectOptionCreator creates custom select options from values
     * @return selectoptions sorted for paging
     */
    public static SelectOptionResult getOptions( String term,
                                                 int start,
                                                 int size,
                                                 Map<? extends Object, String> valuesToDisplayNames,
                                                 BiFunction<Object, String, SelectOption> selectOptionCreator )
    {
        return getOptions( term, start, size, valuesToDisplayNames, ( o1, o2 ) -> String.CASE_INSENSITIVE_ORDER.compare( o1.getLabel(), o2.getLabel() ), selectOptionCreator );
    }

    /**
     * Generic filter for select options and Map&lt;Object, String&gt; values.
     *
     * <pre>
     * SelectOption value = values.get( clientId );
     * if( value != null ) {
     *     return new SelectOptionResult( 1, Collections.singletonList( value ) );
     * }
     * return FieldUtils.getOptions( term, start, size, values );
     * </pre>
     *
     * @param term used to filter options and match first
     * @param start index of the selectoption to start listing
     * @param size maximum number of items to return, for paging
     * @param valuesToDisplayNames key=value, value=displayname
     * @param comparator to sort the selectoptions
     * @param selectOptionCreator creates custom select options from values
     * @return selectoptions sorted for paging
     */
    public static SelectOptionResult getOptions( String term,
                                                 int start,
                                                 int size,
                                                 Map<? extends Object, String> valuesToDisplayNames,
                                                 Comparator<SelectOption> comparator,
                                                 BiFunction<Object, String, SelectOption> selectOptionCreator )
    {
        List<SelectOption> result = new ArrayList<>();
        // The term is lowercased once here, and each label is lowercased below, so matching
        // ignores case. An empty or null term matches every entry.
        if( !StringFunctions.isEmpty( term ) ) {
            term = term.toLowerCase();
        }
        for( Map.Entry<? extends Object, String> entry : valuesToDisplayNames.entrySet() ) {
            // Entries with a null display name are kept only when no term is given.
            if( StringFunctions.isEmpty( term ) || entry.getValue() != null && entry.getValue().toLowerCase().contains( term ) ) {
                result.add( selectOptionCreator.apply( entry.getKey(), entry.getValue() ) );
            }
        }
        // Sorting happens before paging, so each page is a slice of one stable full ordering.
        result.sort( comparator );
        // The total counts all matches before paging, so the client can compute the number of
        // pages.
        int total = result.size();
        // A start at or past the end gives an empty page, but the total is still reported.
        if( start >= total ) {
            result.clear();
        } else {
            // The end is clamped to the list size. For example, 25 matches with start 20 and size
            // 10 give items 20 to 24 and total 25. The result is a view backed by the full list.
            result = result.subList( start, Math.min( result.size(), start + size ) );
        }
        return new SelectOptionResult( total, result );
    }

}
