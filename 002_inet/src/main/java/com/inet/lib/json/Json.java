package com.inet.lib.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import com.inet.annotations.JsonField;
import com.inet.lib.io.UTF8StreamReader;
import com.inet.lib.io.UTF8StreamWriter;
import com.inet.lib.util.LocaleUtils;

/**
 * Writes Java objects as JSON and reads them back. Strings, numbers, booleans, enums (by name),
 * arrays, collections and maps are written as such; every other object as a JSON object of its
 * fields, without static and transient fields and without fields whose value is null. A field
 * annotated with {@link JsonField} takes the name given there. Reading creates the objects, also
 * without a public constructor, and takes the types from the declared types of the fields; a
 * {@link JsonTypeResolver} can tell other types.
 */
public class Json
{

    /**
     * Creates a JSON mapper.
     */
    public Json()
    {
        // no settings
    }

    /**
     * Returns the JSON text of the value.
     *
     * @param value the value, may be null
     * @return the JSON text
     */
    public String toJson( Object value )
    {
        StringWriter writer = new StringWriter();
        try
        {
            toJson( value, writer );
        }
        catch( IOException e )
        {
            // a StringWriter does not throw
            throw new JsonException( e.toString(), e );
        }
        return writer.toString();
    }

    /**
     * Writes the JSON text of the value; the writer is not closed.
     *
     * @param value the value, may be null
     * @param writer the target
     * @throws IOException if writing fails
     */
    public void toJson( Object value, Writer writer ) throws IOException
    {
        writeValue( value, writer );
        // Flushed so that buffered text reaches the target, although the writer is left open.
        writer.flush();
    }

    /**
     * Writes the JSON text of the value in UTF-8; the stream is not closed.
     *
     * @param value the value, may be null
     * @param out the target
     * @throws IOException if writing fails
     */
    public void toJson( Object value, OutputStream out ) throws IOException
    {
        // The encoder is not closed, so the stream stays open; toJson( value, writer ) flushes the
        // encoded bytes into it.
        Writer writer = new UTF8StreamWriter( out );
        toJson( value, writer );
    }

    /**
     * Reads a value of the given class.
     *
     * @param json the JSON text
     * @param type the class of the result
     * @param <T> the type of the result
     * @return the value
     * @throws JsonException if the text is malformed or does not fit the class
     */
    public <T> T fromJson( String json, Class<T> type )
    {
        return fromJson( json, (Type)type );
    }

    /**
     * Reads a value of the given class from UTF-8 encoded JSON.
     *
     * @param json the JSON text as UTF-8 bytes
     * @param type the class of the result
     * @param <T> the type of the result
     * @return the value
     * @throws JsonException if the text is malformed or does not fit the class
     */
    public <T> T fromJson( byte[] json, Class<T> type )
    {
        // The whole array is decoded before parsing; malformed UTF-8 sequences become replacement
        // characters instead of an error.
        return fromJson( new String( json, StandardCharsets.UTF_8 ), (Type)type );
    }

    /**
     * Reads a value of the given type.
     *
     * @param json the JSON text
     * @param type the type of the result, may be generic
     * @param <T> the type of the result
     * @return the value
     * @throws JsonException if the text is malformed or does not fit the type
     */
    @SuppressWarnings( "unchecked" )
    public <T> T fromJson( String json, Type type )
    {
        try
        {
            return (T)read( new FastStringReader( json ), type, null, null );
        }
        catch( IOException e )
        {
            // a string does not throw
            throw new JsonException( e.toString(), e );
        }
    }

    /**
     * Reads a value of the given type.
     *
     * @param reader the JSON text
     * @param type the type of the result, may be generic
     * @param <T> the type of the result
     * @return the value
     * @throws IOException if reading fails
     * @throws JsonException if the text is malformed or does not fit the type
     */
    @SuppressWarnings( "unchecked" )
    public <T> T fromJson( Reader reader, Type type ) throws IOException
    {
        return (T)read( reader, type, null, null );
    }

    /**
     * Reads a value of the given class.
     *
     * @param reader the JSON text
     * @param type the class of the result
     * @param resolver tells the types of fields and elements, null for the declared types
     * @param <T> the type of the result
     * @return the value
     * @throws IOException if reading fails
     * @throws JsonException if the text is malformed or does not fit the class
     */
    @SuppressWarnings( "unchecked" )
    public <T> T fromJson( Reader reader, Class<T> type, JsonTypeResolver resolver ) throws IOException
    {
        return (T)read( reader, type, null, resolver );
    }

    /**
     * Reads a value of the given class.
     *
     * @param reader the JSON text
     * @param type the class of the result
     * @param strings a cache that lets equal strings of the result share one instance, may be null
     * @param <T> the type of the result
     * @return the value
     * @throws IOException if reading fails
     * @throws JsonException if the text is malformed or does not fit the class
     */
    @SuppressWarnings( "unchecked" )
    public <T> T fromJson( Reader reader, Class<T> type, Map<String, String> strings ) throws IOException
    {
        return (T)read( reader, type, strings, null );
    }

    /**
     * Reads a value of the given class from UTF-8 data.
     *
     * @param in the JSON data
     * @param type the class of the result
     * @param <T> the type of the result
     * @return the value
     * @throws IOException if reading fails
     * @throws JsonException if the data is malformed or does not fit the class
     */
    @SuppressWarnings( "unchecked" )
    public <T> T fromJson( InputStream in, Class<T> type ) throws IOException
    {
        return (T)read( new UTF8StreamReader( in ), type, null, null );
    }

    /**
     * Reads a value of the given class from UTF-8 data.
     *
     * @param in the JSON data
     * @param type the class of the result
     * @param strings a cache that lets equal strings of the result share one instance, may be null
     * @param resolver tells the types of fields and elements, null for the declared types
     * @param <T> the type of the result
     * @return the value
     * @throws IOException if reading fails
     * @throws JsonException if the data is malformed or does not fit the class
     */
    @SuppressWarnings( "unchecked" )
    public <T> T fromJson( InputStream in, Class<T> type, Map<String, String> strings, JsonTypeResolver resolver ) throws IOException
    {
        return (T)read( new UTF8StreamReader( in ), type, strings, resolver );
    }

    /**
     * Parses one JSON value and converts it to the type.
     */
    Object read( Reader reader, Type type, Map<String, String> strings, JsonTypeResolver resolver ) throws IOException
    {
        // The whole value is parsed into a tree before any conversion, so a syntax error throws
        // before any object is created. Text after the value is not read.
        Object tree = parse( reader, strings );
        // Null stands for the declared types of fields and elements.
        return convert( tree, type, resolver == null ? JsonTypeResolver.DEFAULT : resolver );
    }

    /**
     * Parses one JSON value into LinkedHashMap, ArrayList, String, Long, BigDecimal, Boolean and null.
     */
    static Object parse( Reader reader, Map<String, String> strings ) throws IOException
    {
        return new Parser( reader, strings ).parseValue();
    }

    //---------------------------------------------------------------- writing

    private void writeValue( Object value, Writer writer ) throws IOException
    {
        // The order of the tests matters: Number, Map, Collection, Date and Class are in java
        // packages and would otherwise be written as their toString() text by the platform class
        // branch.
        if( value == null )
        {
            writer.write( "null" );
        }
        else if( value instanceof CharSequence || value instanceof Character )
        {
            writeString( value.toString(), writer );
        }
        else if( value instanceof Boolean )
        {
            writer.write( value.toString() );
        }
        else if( value instanceof Number )
        {
            writeNumber( (Number)value, writer );
        }
        else if( value instanceof Enum )
        {
            // Enums are written by name and read back by an exact name match in convertScalar.
            writeString( ( (Enum<?>)value ).name(), writer );
        }
        else if( value instanceof Map )
        {
            writer.write( '{' );
            boolean first = true;
            for( Map.Entry<?, ?> entry : ( (Map<?, ?>)value ).entrySet() )
            {
                if( !first )
                {
                    writer.write( ',' );
                }
                first = false;
                Object key = entry.getKey();
                // Keys become JSON names through String.valueOf or the enum name, so a null key is
                // written as "null" and the keys 1 and "1" give the same name.
                writeString( key instanceof Enum ? ( (Enum<?>)key ).name() : String.valueOf( key ), writer );
                writer.write( ':' );
                writeValue( entry.getValue(), writer );
            }
            writer.write( '}' );
        }
        else if( value instanceof Collection )
        {
            writer.write( '[' );
            boolean first = true;
            for( Object element : (Collection<?>)value )
            {
                if( !first )
                {
                    writer.write( ',' );
                }
                first = false;
                writeValue( element, writer );
            }
            writer.write( ']' );
        }
        else if( value.getClass().isArray() )
        {
            writer.write( '[' );
            int length = Array.getLength( value );
            for( int i = 0; i < length; i++ )
            {
                if( i > 0 )
                {
                    writer.write( ',' );
                }
                writeValue( Array.get( value, i ), writer );
            }
            writer.write( ']' );
        }
        else if( value instanceof Date )
        {
            // A date is written as milliseconds since the epoch; convertScalar turns that number
            // back into a Date.
            writer.write( Long.toString( ( (Date)value ).getTime() ) );
        }
        else if( value instanceof Class )
        {
            // Read back with Class.forName in convertScalar.
            writeString( ( (Class<?>)value ).getName(), writer );
        }
        else if( isPlatformClass( value.getClass() ) )
        {
            // values of the Java platform like Locale, URL or UUID are written as their text
            writeString( value.toString(), writer );
        }
        else
        {
            writeObject( value, writer );
        }
    }

    private void writeObject( Object value, Writer writer ) throws IOException
    {
        writer.write( '{' );
        boolean first = true;
        for( Field field : getFields( value.getClass() ) )
        {
            Object fieldValue;
            try
            {
                fieldValue = field.get( value );
            }
            catch( IllegalAccessException e )
            {
                throw new JsonException( "Can not read field " + field, e );
            }
            // Null fields are left out, so reading leaves such a field at the value its
            // construction gave.
            if( fieldValue == null )
            {
                continue;
            }
            if( !first )
            {
                writer.write( ',' );
            }
            first = false;
            writeString( getName( field ), writer );
            writer.write( ':' );
            writeValue( fieldValue, writer );
        }
        writer.write( '}' );
    }

    private static void writeNumber( Number number, Writer writer ) throws IOException
    {
        if( number instanceof Double || number instanceof Float )
        {
            double d = number.doubleValue();
            // NaN and the infinities have no JSON form, so they are written as null.
            if( Double.isNaN( d ) || Double.isInfinite( d ) )
            {
                writer.write( "null" );
                return;
            }
        }
        // A BigDecimal may write an exponent such as 1E+3; the parser reads that back as a
        // BigDecimal.
        writer.write( number.toString() );
    }

    private static void writeString( String str, Writer writer ) throws IOException
    {
        writer.write( '"' );
        for( int i = 0; i < str.length(); i++ )
        {
            char c = str.charAt( i );
            switch( c )
            {
                case '"':
                    writer.write( "\\\"" );
                    break;
                case '\\':
                    writer.write( "\\\\" );
                    break;
                case '\n':
                    writer.write( "\\n" );
                    break;
                case '\r':
                    writer.write( "\\r" );
                    break;
                case '\t':
                    writer.write( "\\t" );
                    break;
                case '\b':
                    writer.write( "\\b" );
                    break;
                case '\f':
                    writer.write( "\\f" );
                    break;
                default:
                    if( c < 0x20 || c == '\u2028' || c == '\u2029' )
                    {
                        writer.write( String.format( "\\u%04x", (int)c ) );
                    }
                    else
                    {
                        // Characters outside ASCII are written as they are; encoding them is the
                        // task of the writer.
                        writer.write( c );
                    }
            }
        }
        writer.write( '"' );
    }

    //---------------------------------------------------------------- fields

    private static final Map<Class<?>, List<Field>> FIELDS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Returns the serialized fields of the class and its super classes, those of the super classes
     * first.
     */
    private static List<Field> getFields( Class<?> clazz )
    {
        // Lists are built once per class and shared by all callers, so they must not be changed.
        // Two threads may build the same list at once; the last put wins and both lists are equal.
        List<Field> fields = FIELDS.get( clazz );
        if( fields == null )
        {
            fields = new ArrayList<>();
            // Super class fields come first and Object adds none, so the written order is from the
            // top of the hierarchy down.
            if( clazz.getSuperclass() != null && clazz.getSuperclass() != Object.class )
            {
                fields.addAll( getFields( clazz.getSuperclass() ) );
            }
            for( Field field : clazz.getDeclaredFields() )
            {
                int mod = field.getModifiers();
                // Synthetic fields, like the reference of an inner class to its outer instance,
                // are neither written nor read.
                if( Modifier.isStatic( mod ) || Modifier.isTransient( mod ) || field.isSynthetic() )
                {
                    continue;
                }
                // Lets private and final instance fields be read and set.
                field.setAccessible( true );
                fields.add( field );
            }
            FIELDS.put( clazz, fields );
        }
        return fields;
    }

    private static String getName( Field field )
    {
        JsonField annotation = field.getAnnotation( JsonField.class );
        // Both writing and reading use this name, so changing the annotation changes the format.
        return annotation != null ? annotation.name() : field.getName();
    }

    private static boolean isPlatformClass( Class<?> clazz )
    {
        String name = clazz.getName();
        // Decided by package name only; such values are written as text and read back by
        // convertScalar, mostly through fromString.
        return name.startsWith( "java." ) || name.startsWith( "javax." );
    }

    //---------------------------------------------------------------- converting

    /**
     * Converts a parsed JSON value (Map, List, String, Number, Boolean or null) to the type.
     */
    @SuppressWarnings( { "unchecked", "rawtypes" } )
    Object convert( Object value, Type type, JsonTypeResolver resolver )
    {
        // Null stays null also for a primitive type; setting it on a primitive field fails in
        // field.set and becomes a JsonException.
        if( value == null )
        {
            return null;
        }
        Class<?> raw = rawClass( type );
        // Boxed so that the comparisons with Integer.class and the like also cover primitive
        // fields.
        if( raw.isPrimitive() )
        {
            raw = boxed( raw );
        }
        // Object also stands for raw type arguments and for type variables with an interface
        // bound.
        if( raw == Object.class )
        {
            return natural( value, resolver );
        }
        if( raw.isArray() || type instanceof GenericArrayType )
        {
            Type componentType = type instanceof GenericArrayType ? ( (GenericArrayType)type ).getGenericComponentType() : raw.getComponentType();
            List<?> list = asList( value, type );
            // The array is created with the raw component class, e.g. List[] for List<String>[].
            Object array = Array.newInstance( rawClass( componentType ), list.size() );
            // Only arrays of objects are passed to the resolver; primitive arrays always use the
            // component type.
            Object[] objects = array instanceof Object[] ? (Object[])array : null;
            for( int i = 0; i < list.size(); i++ )
            {
                Type elementType = objects != null ? resolver.getArrayValueType( objects, i, componentType ) : componentType;
                Array.set( array, i, convert( list.get( i ), elementType, resolver ) );
            }
            return array;
        }
        if( Collection.class.isAssignableFrom( raw ) )
        {
            Type elementType = typeArgument( type, 0 );
            // List, Collection, AbstractList and ArrayList itself get an ArrayList; every other
            // collection type goes to createCollection.
            Collection<Object> collection = raw.isAssignableFrom( ArrayList.class ) ? new ArrayList<>() : createCollection( raw, elementType );
            for( Object element : asList( value, type ) )
            {
                // The element type is asked for each element, with the collection as filled so
                // far.
                collection.add( convert( element, resolver.getCollectionValueType( collection, elementType ), resolver ) );
            }
            return collection;
        }
        if( Map.class.isAssignableFrom( raw ) )
        {
            if( !( value instanceof Map ) )
            {
                throw new JsonException( "A JSON object is expected for " + type + " but found: " + value );
            }
            Type keyType = typeArgument( type, 0 );
            Type valueType = typeArgument( type, 1 );
            Map<Object, Object> map = createMap( raw );
            for( Map.Entry<String, Object> entry : ( (Map<String, Object>)value ).entrySet() )
            {
                // JSON names are strings, so keys go through convertScalar, e.g. "3" gives 3 for
                // an Integer key. "1" and "01" both give 1 and the later value wins; an unknown
                // enum name gives a null key.
                Object key = convertScalar( entry.getKey(), rawClass( keyType ) );
                map.put( key, convert( entry.getValue(), resolver.getMapValueType( key, valueType ), resolver ) );
            }
            return map;
        }
        // Platform classes and enums are never filled field by field; their values go to
        // convertScalar.
        if( value instanceof Map && !isPlatformClass( raw ) && !raw.isEnum() )
        {
            return convertObject( (Map<String, Object>)value, raw, type, resolver );
        }
        return convertScalar( value, raw );
    }

    /**
     * Creates the object of the class and sets its fields from the JSON object.
     */
    private Object convertObject( Map<String, Object> values, Class<?> raw, Type type, JsonTypeResolver resolver )
    {
        // Created before any field is set; fields absent from the JSON keep what the constructor
        // gave, or zero, false and null when allocate was used.
        Object obj = newInstance( raw );
        for( Field field : getFields( raw ) )
        {
            String name = getName( field );
            // JSON names without a matching field are ignored.
            if( !values.containsKey( name ) )
            {
                continue;
            }
            // The resolver may replace the declared type; a type variable of this class is then
            // replaced by the requested argument, e.g. T of Box<T> read as Box<Long> becomes Long.
            Type fieldType = resolveVariable( resolver.getGenericType( obj, field ), raw, type );
            try
            {
                field.set( obj, convert( values.get( name ), fieldType, resolver ) );
            }
            catch( IllegalAccessException | IllegalArgumentException e )
            {
                throw new JsonException( "Can not set field " + field + " to " + values.get( name ), e );
            }
        }
        return obj;
    }

    /**
     * Converts a value into a Java value without a declared type: objects become HashMaps, arrays
     * ArrayLists, whole numbers Integer or Long, other numbers Double.
     */
    private Object natural( Object value, JsonTypeResolver resolver )
    {
        if( value instanceof Map )
        {
            // Read as a HashMap, so the order of the JSON names is not kept.
            return convert( value, HashMap.class, resolver );
        }
        if( value instanceof List )
        {
            return convert( value, ArrayList.class, resolver );
        }
        if( value instanceof BigDecimal )
        {
            // Numbers with a dot or exponent, and whole numbers of 19 or more characters, become
            // Double; digits beyond double precision are lost.
            return ( (BigDecimal)value ).doubleValue();
        }
        if( value instanceof Long )
        {
            long l = (Long)value;
            // 5 becomes Integer 5, while 3000000000 stays Long because it does not fit an int.
            return l == (int)l ? Integer.valueOf( (int)l ) : value;
        }
        return value;
    }

    @SuppressWarnings( { "unchecked", "rawtypes" } )
    private static Object convertScalar( Object value, Class<?> raw )
    {
        // A BigDecimal goes on even when it fits the class, so a Number target receives a Double;
        // a Long for a Number target is returned as it is.
        if( value == null || raw == Object.class || raw.isInstance( value ) && !( value instanceof BigDecimal ) )
        {
            return value;
        }
        raw = raw.isPrimitive() ? boxed( raw ) : raw;
        if( raw == String.class )
        {
            // Any JSON value becomes text, a number with its parsed text, e.g. 1.50 gives "1.50".
            return value.toString();
        }
        if( value instanceof Map || value instanceof List )
        {
            throw new JsonException( "A JSON value for " + raw.getName() + " is expected but found: " + value );
        }
        if( raw.isEnum() )
        {
            String name = value.toString();
            for( Object constant : raw.getEnumConstants() )
            {
                if( ( (Enum<?>)constant ).name().equals( name ) )
                {
                    return constant;
                }
            }
            // An unknown or differently cased name gives null, not an error.
            return null;
        }
        if( raw == Boolean.class )
        {
            // Any text other than "true", case ignored, gives false, e.g. "yes".
            return value instanceof Boolean ? value : Boolean.valueOf( value.toString() );
        }
        if( raw == Character.class )
        {
            String str = value.toString();
            // Only the first character is kept, e.g. the number 65 gives '6'; an empty string
            // gives null.
            return str.isEmpty() ? null : Character.valueOf( str.charAt( 0 ) );
        }
        if( Number.class.isAssignableFrom( raw ) || raw == Date.class )
        {
            // Text is trimmed, so " 42 " is accepted; text that is no number throws
            // NumberFormatException from the BigDecimal constructor.
            BigDecimal number = value instanceof BigDecimal ? (BigDecimal)value
                            : value instanceof Number ? new BigDecimal( value.toString() ) : new BigDecimal( value.toString().trim() );
            if( raw == Integer.class )
            {
                // The narrowing drops the fraction and keeps the low bits, e.g. 1.9 gives 1 and
                // 4294967297 gives 1 for an int, 300 gives 44 for a byte.
                return number.intValue();
            }
            if( raw == Long.class )
            {
                return number.longValue();
            }
            if( raw == Double.class || raw == Number.class )
            {
                return number.doubleValue();
            }
            if( raw == Float.class )
            {
                return number.floatValue();
            }
            if( raw == Short.class )
            {
                return number.shortValue();
            }
            if( raw == Byte.class )
            {
                return number.byteValue();
            }
            if( raw == BigInteger.class )
            {
                return number.toBigInteger();
            }
            if( raw == BigDecimal.class )
            {
                return number;
            }
            if( raw == Date.class )
            {
                // Milliseconds since the epoch, as writeValue writes them.
                return new Date( number.longValue() );
            }
        }
        if( raw == Class.class )
        {
            try
            {
                // The class is loaded through the class loader of Json and initialized.
                return Class.forName( value.toString() );
            }
            catch( ClassNotFoundException e )
            {
                throw new JsonException( "Unknown class: " + value, e );
            }
        }
        if( raw == Locale.class )
        {
            return LocaleUtils.valueOf( value.toString() );
        }
        // Remaining classes, mainly platform values written as text, e.g. from toString().
        return fromString( value.toString(), raw );
    }

    /**
     * Creates a value of a class from its text with a static valueOf(String) or a constructor with a
     * String.
     */
    private static Object fromString( String str, Class<?> raw )
    {
        try
        {
            Method valueOf = raw.getMethod( "valueOf", String.class );
            // Only a public static valueOf that returns this class counts; otherwise the String
            // constructor is tried.
            if( Modifier.isStatic( valueOf.getModifiers() ) && raw.isAssignableFrom( valueOf.getReturnType() ) )
            {
                // An exception thrown inside valueOf arrives as InvocationTargetException and
                // becomes a JsonException.
                return valueOf.invoke( null, str );
            }
        }
        catch( NoSuchMethodException e )
        {
            // try the constructor
        }
        catch( ReflectiveOperationException e )
        {
            throw new JsonException( "Can not create " + raw.getName() + " from: " + str, e );
        }
        try
        {
            // Any constructor with one String, also a private one.
            Constructor<?> constructor = raw.getDeclaredConstructor( String.class );
            constructor.setAccessible( true );
            return constructor.newInstance( str );
        }
        catch( ReflectiveOperationException | RuntimeException e )
        {
            throw new JsonException( "Can not create " + raw.getName() + " from: " + str, e );
        }
    }

    @SuppressWarnings( "unchecked" )
    private static List<Object> asList( Object value, Type type )
    {
        if( !( value instanceof List ) )
        {
            throw new JsonException( "A JSON array is expected for " + type + " but found: " + value );
        }
        return (List<Object>)value;
    }

    @SuppressWarnings( { "unchecked", "rawtypes" } )
    private static Collection<Object> createCollection( Class<?> raw, Type elementType )
    {
        if( raw.isInterface() || Modifier.isAbstract( raw.getModifiers() ) )
        {
            if( EnumSet.class.isAssignableFrom( raw ) )
            {
                // An EnumSet needs the element class, taken from the type argument.
                return (Collection<Object>)(Collection)EnumSet.noneOf( (Class<Enum>)rawClass( elementType ) );
            }
            if( SortedSet.class.isAssignableFrom( raw ) )
            {
                // A TreeSet needs Comparable elements; others fail when added.
                return new TreeSet<>();
            }
            if( Set.class.isAssignableFrom( raw ) )
            {
                return new HashSet<>();
            }
            if( Queue.class.isAssignableFrom( raw ) )
            {
                return new ArrayDeque<>();
            }
            // Other abstract collection types get an ArrayList.
            return new ArrayList<>();
        }
        // A concrete class is created with its constructor without parameters, or by allocate.
        return (Collection<Object>)newInstance( raw );
    }

    @SuppressWarnings( "unchecked" )
    private static Map<Object, Object> createMap( Class<?> raw )
    {
        if( raw.isInterface() || Modifier.isAbstract( raw.getModifiers() ) )
        {
            // SortedMap types get a TreeMap; every other abstract map type a HashMap, which does
            // not keep the order of the names.
            return SortedMap.class.isAssignableFrom( raw ) ? new TreeMap<>() : new HashMap<>();
        }
        // The two common maps are created directly, without reflection.
        if( raw == HashMap.class )
        {
            return new HashMap<>();
        }
        if( raw == LinkedHashMap.class )
        {
            return new LinkedHashMap<>();
        }
        return (Map<Object, Object>)newInstance( raw );
    }

    /**
     * Creates an instance with the constructor without parameters, or without any constructor if the
     * class has none.
     */
    private static Object newInstance( Class<?> raw )
    {
        try
        {
            // Any constructor without parameters, also a private one.
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible( true );
            return constructor.newInstance();
        }
        catch( NoSuchMethodException e )
        {
            // Without such a constructor the object gets no constructor call at all, so field
            // initializers do not run and fields hold zero, false or null until set.
            return allocate( raw );
        }
        catch( ReflectiveOperationException | RuntimeException e )
        {
            throw new JsonException( "Can not create an instance of " + raw.getName(), e );
        }
    }

    /**
     * Creates an instance without calling a constructor, for classes without a constructor without
     * parameters.
     */
    private static Object allocate( Class<?> raw )
    {
        try
        {
            // Found by reflection; if the class, field or method is missing or not accessible, the
            // failure becomes a JsonException.
            Class<?> unsafeClass = Class.forName( "sun.misc.Unsafe" );
            Field theUnsafe = unsafeClass.getDeclaredField( "theUnsafe" );
            theUnsafe.setAccessible( true );
            Object unsafe = theUnsafe.get( null );
            // allocateInstance runs neither a constructor nor a field initializer.
            return unsafeClass.getMethod( "allocateInstance", Class.class ).invoke( unsafe, raw );
        }
        catch( ReflectiveOperationException | RuntimeException e )
        {
            throw new JsonException( "Can not create an instance of " + raw.getName(), e );
        }
    }

    /**
     * Replaces a type variable of the class by the type argument of the given generic type, or by
     * its bound.
     */
    private static Type resolveVariable( Type fieldType, Class<?> raw, Type type )
    {
        if( !( fieldType instanceof TypeVariable ) )
        {
            return fieldType;
        }
        // Only variables of raw itself are matched, by name and position; a variable of a super
        // class, or a request without type arguments, stays unresolved and rawClass gives its
        // bound.
        TypeVariable<?>[] variables = raw.getTypeParameters();
        if( type instanceof ParameterizedType )
        {
            Type[] args = ( (ParameterizedType)type ).getActualTypeArguments();
            for( int i = 0; i < variables.length && i < args.length; i++ )
            {
                if( variables[i].getName().equals( ( (TypeVariable<?>)fieldType ).getName() ) )
                {
                    return args[i];
                }
            }
        }
        return fieldType;
    }

    /**
     * Returns the class of a type; a type variable or wildcard gives the class of its first bound.
     */
    static Class<?> rawClass( Type type )
    {
        if( type instanceof Class )
        {
            return (Class<?>)type;
        }
        if( type instanceof ParameterizedType )
        {
            return rawClass( ( (ParameterizedType)type ).getRawType() );
        }
        if( type instanceof GenericArrayType )
        {
            // A generic array becomes the array class of its component, e.g. List<String>[] gives
            // List[]; the empty array is created only to get that class.
            return Array.newInstance( rawClass( ( (GenericArrayType)type ).getGenericComponentType() ), 0 ).getClass();
        }
        if( type instanceof TypeVariable )
        {
            Type[] bounds = ( (TypeVariable<?>)type ).getBounds();
            Class<?> bound = bounds.length > 0 ? rawClass( bounds[0] ) : Object.class;
            // a value of an interface bound like Comparable is read as a plain value
            return bound.isInterface() ? Object.class : bound;
        }
        if( type instanceof WildcardType )
        {
            Type[] bounds = ( (WildcardType)type ).getUpperBounds();
            // ? extends Number gives Number; ? and ? super T have the upper bound Object.
            return bounds.length > 0 ? rawClass( bounds[0] ) : Object.class;
        }
        return Object.class;
    }

    private static Type typeArgument( Type type, int index )
    {
        if( type instanceof ParameterizedType )
        {
            Type[] args = ( (ParameterizedType)type ).getActualTypeArguments();
            if( index < args.length )
            {
                return args[index];
            }
        }
        // A raw type or a missing argument gives Object, so the values are read by natural().
        return Object.class;
    }

    private static Class<?> boxed( Class<?> primitive )
    {
        if( primitive == int.class )
        {
            return Integer.class;
        }
        if( primitive == long.class )
        {
            return Long.class;
        }
        if( primitive == boolean.class )
        {
            return Boolean.class;
        }
        if( primitive == double.class )
        {
            return Double.class;
        }
        if( primitive == float.class )
        {
            return Float.class;
        }
        if( primitive == short.class )
        {
            return Short.class;
        }
        if( primitive == byte.class )
        {
            return Byte.class;
        }
        if( primitive == char.class )
        {
            return Character.class;
        }
        // Only void is left, which gives Void.
        return Void.class;
    }

    //---------------------------------------------------------------- parsing

    /**
     * Parses JSON text into LinkedHashMap, ArrayList, String, Long, BigDecimal, Boolean and null. It
     * reads no character after the end of the value, except the one that ends a number. Names and
     * strings may also be in single quotes, as in the defaults of the configuration.
     */
    private static class Parser
    {
        private final Reader reader;

        private final Map<String, String> strings;

        /**
         * -2 means empty, because -1 already stands for the end of the data.
         */
        private int pushback = -2;

        /**
         * Shared by parseString and parseNumber; each takes toString() before any other parse
         * call, so the reuse does not mix their text.
         */
        private final StringBuilder builder = new StringBuilder();

        Parser( Reader reader, Map<String, String> strings )
        {
            this.reader = reader;
            this.strings = strings;
        }

        private int next() throws IOException
        {
            if( pushback != -2 )
            {
                int c = pushback;
                pushback = -2;
                return c;
            }
            return reader.read();
        }

        /**
         * Only the four JSON whitespace characters are skipped; anything else, like a byte order
         * mark, reaches parseValue and throws.
         */
        private int nextNonSpace() throws IOException
        {
            int c;
            do
            {
                c = next();
            }
            while( c == ' ' || c == '\t' || c == '\n' || c == '\r' );
            return c;
        }

        Object parseValue() throws IOException
        {
            int c = nextNonSpace();
            switch( c )
            {
                case '{':
                    return parseObject();
                case '[':
                    return parseArray();
                case '"':
                case '\'':
                    return parseString( c );
                case 't':
                    expect( "rue" );
                    return Boolean.TRUE;
                case 'f':
                    expect( "alse" );
                    return Boolean.FALSE;
                case 'n':
                    expect( "ull" );
                    return null;
                case -1:
                    throw new JsonException( "Unexpected end of JSON data" );
                default:
                    // A number must start with a minus or a digit; a leading '+' or '.' is
                    // rejected.
                    if( c == '-' || ( c >= '0' && c <= '9' ) )
                    {
                        return parseNumber( c );
                    }
                    throw new JsonException( "Unexpected character '" + (char)c + "' in JSON data" );
            }
        }

        private void expect( String rest ) throws IOException
        {
            // Checks only the rest of the literal, so "trueX" gives true and leaves the X to the
            // caller.
            for( int i = 0; i < rest.length(); i++ )
            {
                if( next() != rest.charAt( i ) )
                {
                    throw new JsonException( "Invalid literal in JSON data" );
                }
            }
        }

        private Map<String, Object> parseObject() throws IOException
        {
            Map<String, Object> map = new LinkedHashMap<>();
            int c = nextNonSpace();
            if( c == '}' )
            {
                return map;
            }
            while( true )
            {
                // A ',' must be followed by a name, so a trailing comma as in {"a":1,} throws
                // here.
                if( c != '"' && c != '\'' )
                {
                    throw new JsonException( "A name in quotes is expected in JSON object" );
                }
                String key = parseString( c );
                if( nextNonSpace() != ':' )
                {
                    throw new JsonException( "':' is expected after the name '" + key + "' in JSON object" );
                }
                // A repeated name replaces the earlier value but keeps the position of the first
                // one.
                map.put( key, parseValue() );
                c = nextNonSpace();
                if( c == '}' )
                {
                    return map;
                }
                if( c != ',' )
                {
                    throw new JsonException( "',' or '}' is expected in JSON object" );
                }
                c = nextNonSpace();
            }
        }

        private List<Object> parseArray() throws IOException
        {
            List<Object> list = new ArrayList<>();
            int c = nextNonSpace();
            if( c == ']' )
            {
                return list;
            }
            // The first character is pushed back so parseValue sees it; after a ',' parseValue
            // skips the spaces itself, and "[1,]" throws there on the ']'.
            pushback = c;
            while( true )
            {
                list.add( parseValue() );
                c = nextNonSpace();
                if( c == ']' )
                {
                    return list;
                }
                if( c != ',' )
                {
                    throw new JsonException( "',' or ']' is expected in JSON array" );
                }
            }
        }

        private String parseString( int quote ) throws IOException
        {
            StringBuilder sb = builder;
            sb.setLength( 0 );
            while( true )
            {
                int c = next();
                // A string ends only at its own quote, so 'a"b' holds a double quote without
                // escape.
                if( c == quote )
                {
                    String str = sb.toString();
                    if( strings != null )
                    {
                        // putIfAbsent returns the instance already in the cache, so equal strings
                        // of the result share one object; the cache keeps every distinct string
                        // and name.
                        String cached = strings.putIfAbsent( str, str );
                        if( cached != null )
                        {
                            str = cached;
                        }
                    }
                    return str;
                }
                switch( c )
                {
                    case -1:
                        throw new JsonException( "Unterminated string in JSON data" );
                    case '\\':
                        c = next();
                        switch( c )
                        {
                            case 'n':
                                sb.append( '\n' );
                                break;
                            case 'r':
                                sb.append( '\r' );
                                break;
                            case 't':
                                sb.append( '\t' );
                                break;
                            case 'b':
                                sb.append( '\b' );
                                break;
                            case 'f':
                                sb.append( '\f' );
                                break;
                            case 'u':
                                int code = 0;
                                for( int i = 0; i < 4; i++ )
                                {
                                    int digit = Character.digit( next(), 16 );
                                    if( digit < 0 )
                                    {
                                        throw new JsonException( "Invalid unicode escape in JSON string" );
                                    }
                                    code = code * 16 + digit;
                                }
                                // Each escape gives one char, so a character outside the BMP needs
                                // two escapes for its surrogate pair.
                                sb.append( (char)code );
                                break;
                            case -1:
                                throw new JsonException( "Unterminated string in JSON data" );
                            default:
                                // Any other escaped character stands for itself, e.g. \/ gives /
                                // and \' gives '.
                                sb.append( (char)c );
                        }
                        break;
                    default:
                        // Control characters without escape are taken as they are.
                        sb.append( (char)c );
                }
            }
        }

        private Object parseNumber( int first ) throws IOException
        {
            StringBuilder sb = builder;
            sb.setLength( 0 );
            sb.append( (char)first );
            boolean decimal = false;
            int c;
            while( true )
            {
                c = next();
                // Signs are taken anywhere; the check is left to Long.valueOf and BigDecimal, so
                // "1-2" and "-" alone throw as invalid numbers.
                if( c >= '0' && c <= '9' || c == '-' || c == '+' )
                {
                    sb.append( (char)c );
                }
                else if( c == '.' || c == 'e' || c == 'E' )
                {
                    // Any dot or exponent gives a BigDecimal, e.g. 1.0 or 1e3.
                    decimal = true;
                    sb.append( (char)c );
                }
                else
                {
                    break;
                }
            }
            // The character that ended the number is the one character read past the value and is
            // kept for the next read; the end of data is not kept, so the reader is asked again.
            if( c != -1 )
            {
                pushback = c;
            }
            String str = sb.toString();
            try
            {
                // Fewer than 19 characters always fit a long: the largest such number is
                // 999999999999999999, below 9223372036854775807. Longer whole numbers, e.g.
                // -123456789012345678 with 19 characters, become BigDecimal.
                if( !decimal && str.length() < 19 )
                {
                    return Long.valueOf( str );
                }
                return new BigDecimal( str );
            }
            catch( NumberFormatException e )
            {
                throw new JsonException( "Invalid number in JSON data: " + str, e );
            }
        }
    }
}
