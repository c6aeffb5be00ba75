/*
 * Scans every main source file that build/left-out.txt does not list, with its comments blanked,
 * for the lookup calls of each translator whose import or package line the file contains. For each
 * call, arguments splits the text after the opening parenthesis into top-level arguments, keys
 * takes the key literals, and argumentCount decides how many message arguments follow the key.
 * Each key is looked up in the translator's root-locale bundle, and the placeholder indexes of its
 * text are compared with 0 up to count minus one. Faults are gathered first, so one failure lists
 * them all.
 */
package com.inet.designer.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The texts of the designer's message bundles, read against the sources: every key that the code looks up through
 * its translators has a text, and each text has exactly the placeholders {0}, {1}, ... of the arguments that its
 * callers pass.
 */
public class MessageBundlesTest
{
    /** The class or package that a source file names to use a translator, its bundle, and its lookup call. */
    private static final String[][] TRANSLATORS = {
        { "import com.inet.designer.i18n.Messages;", "com.inet.designer.i18n.LanguageResources",
          "(?<![\\w.])(com\\.inet\\.designer\\.i18n\\.)?Messages\\s*\\.\\s*(get|getString|getMessage|getColonLabel|getMsg|getMessage\\d|formatMessage)\\s*\\(" },
        { "import com.inet.report.filechooser.i18n.Messages;", "com.inet.report.filechooser.i18n.LanguageResources",
          "(?<![\\w.])()Messages\\s*\\.\\s*(get|format|formatSingle)\\s*\\(" },
        { "import com.inet.adhoc.base.i18n.Messages;", "com.inet.adhoc.base.i18n.messages",
          "(?<![\\w.])()Messages\\s*\\.\\s*(getMessage|getLocalizedMessage|getFormattedMessage)\\s*\\(" },
        { "package com.inet.report.config.datasource.swing;", "com.inet.report.config.datasource.swing.DialogResources",
          "()\\.\\s*(getText|showMessage)\\s*\\(" } };

    /** Lookups that pass no arguments to the text. */
    private static final Set<String> NO_ARGUMENTS = Set.of( "get", "getString", "getMessage", "getColonLabel", "getLocalizedMessage" );

    @Test
    void everyLookedUpKeyHasATextWithThePlaceholdersOfItsArguments() throws IOException
    {
        // Paths are relative to the working directory, and left-out entries are matched against
        // the path string that Files.walk gives, so they must be written the same way.
        Set<String> leftOut = new HashSet<>( Files.readAllLines( Paths.get( "build/left-out.txt" ) ) );
        List<Path> sources;
        // try-with-resources closes the directory stream that Files.walk keeps open.
        try( Stream<Path> files = Files.walk( Paths.get( "002_inet/src/main/java" ) ) )
        {
            sources = files.filter( f -> f.toString().endsWith( ".java" ) && !leftOut.contains( f.toString() ) ).collect( Collectors.toList() );
        }
        List<String> faults = new ArrayList<>();
        int lookups = 0;
        for( Path file : sources )
        {
            // Blanking keeps every offset, so match positions and argument parsing work on the
            // same text, and calls inside comments are not checked.
            String source = withoutComments( new String( Files.readAllBytes( file ), "UTF-8" ) );
            for( String[] translator : TRANSLATORS )
            {
                // a file that does not import the designer's translator may still call it by its full name
                boolean qualifiedOnly = !source.contains( translator[0] );
                // A file without the import is still scanned for the designer's own translator if
                // it names com.inet.designer.i18n.Messages. somewhere; the other translators are
                // skipped for such a file.
                if( qualifiedOnly && ( !translator[1].startsWith( "com.inet.designer" ) || !source.contains( "com.inet.designer.i18n.Messages." ) ) )
                {
                    continue;
                }
                // Locale.ROOT selects the base bundle, the one that every key must be in.
                ResourceBundle bundle = ResourceBundle.getBundle( translator[1], Locale.ROOT );
                Matcher call = Pattern.compile( translator[2] ).matcher( source );
                while( call.find() )
                {
                    // In such a file only calls written with the full package name, which fill
                    // group 1, count.
                    if( qualifiedOnly && call.group( 1 ) == null )
                    {
                        continue;
                    }
                    // call.end() is just past the opening parenthesis that the pattern ends with.
                    List<String> args = arguments( source, call.end() );
                    // The key is the second argument when the first is not a literal and the
                    // second is: (a, "key", x) gives index 1, and ("key", x) gives 0.
                    int keyIndex = args.size() > 1 && !args.get( 0 ).startsWith( "\"" ) && args.get( 1 ).startsWith( "\"" ) ? 1 : 0;
                    // Math.min keeps the sublist in range when nothing follows the key or the call
                    // has no arguments.
                    Integer count = argumentCount( call.group( 2 ), args.subList( Math.min( keyIndex + 1, args.size() ), args.size() ), source );
                    // A key argument that is neither a literal nor a condition between two
                    // literals yields no keys, so that call is not checked.
                    for( String key : keys( args.isEmpty() ? "" : args.get( keyIndex ) ) )
                    {
                        lookups++;
                        String where = file.getFileName() + ": " + key;
                        if( !bundle.containsKey( key ) )
                        {
                            faults.add( where + " has no text in " + translator[1] );
                        }
                        else if( count != null && !placeholders( bundle.getString( key ) ).equals( expected( count ) ) )
                        {
                            faults.add( where + " gets " + count + " arguments, its text reads: " + bundle.getString( key ) );
                        }
                    }
                }
            }
        }
        // The message carries the lookup count, which shows that the scan found calls at all.
        assertEquals( List.of(), faults, lookups + " lookups" );
    }

    /** The number of arguments that a call passes to the text, or null where the sources do not tell. */
    private static Integer argumentCount( String method, List<String> args, String source )
    {
        // These lookups expect a text without placeholders, whatever else the call passes.
        if( NO_ARGUMENTS.contains( method ) )
        {
            return 0;
        }
        // An inline array counts its elements: new Object[] { a, b } gives 2, by parsing the
        // contents of the braces as an argument list closed with a parenthesis.
        if( args.size() == 1 && args.get( 0 ).matches( "new\\s+Object\\s*\\[\\s*\\]\\s*\\{.*\\}" ) )
        {
            String list = args.get( 0 ).substring( args.get( 0 ).indexOf( '{' ) + 1, args.get( 0 ).lastIndexOf( '}' ) );
            return arguments( list + ')', 0 ).size();
        }
        // A single name declared with [] somewhere in the file is taken as an array handed on,
        // whose length the source does not show.
        if( args.size() == 1 && args.get( 0 ).matches( "\\w+" ) && Pattern.compile( "\\[\\]\\s+" + args.get( 0 ) + "\\b" ).matcher( source ).find() )
        {
            return null; // an array handed on as the arguments
        }
        return args.size();
    }

    /** The keys that a key argument names: a string literal, or the two literals of a condition. */
    private static List<String> keys( String arg )
    {
        List<String> keys = new ArrayList<>();
        // Only literals without quotes or backslashes inside them are taken.
        Matcher literal = Pattern.compile( "\"([^\"\\\\]*)\"" ).matcher( arg );
        // Accepts a single literal, or a condition ending in ? "a" : "b", which yields both a and
        // b; anything else gives an empty list.
        if( arg.matches( "\"[^\"]*\"" ) || arg.matches( "[^\"]*\\?\\s*\"[^\"]*\"\\s*:\\s*\"[^\"]*\"" ) )
        {
            while( literal.find() )
            {
                keys.add( literal.group( 1 ) );
            }
        }
        return keys;
    }

    /** The argument indexes of a message pattern, outside its quoted parts. */
    private static Set<Integer> placeholders( String text )
    {
        Set<Integer> indexes = new TreeSet<>();
        boolean quoted = false;
        for( int i = 0; i < text.length(); i++ )
        {
            char c = text.charAt( i );
            // An apostrophe toggles quoting as in MessageFormat, so '{0}' is literal text and is
            // not counted.
            if( c == '\'' )
            {
                quoted = !quoted;
            }
            else if( c == '{' && !quoted )
            {
                // Matches from the brace: {1,number} and { 1} both give 1, and a brace not
                // followed by digits is ignored.
                Matcher index = Pattern.compile( "\\{\\s*(\\d+)" ).matcher( text ).region( i, text.length() );
                if( index.lookingAt() )
                {
                    indexes.add( Integer.valueOf( index.group( 1 ) ) );
                }
            }
        }
        return indexes;
    }

    /**
     * The indexes 0 to count minus one: 2 gives {0, 1}, and 0 gives the empty set.
     */
    private static Set<Integer> expected( int count )
    {
        Set<Integer> indexes = new TreeSet<>();
        for( int i = 0; i < count; i++ )
        {
            indexes.add( i );
        }
        return indexes;
    }

    /** The arguments of a call, from just after its opening parenthesis to the closing one. */
    private static List<String> arguments( String source, int start )
    {
        // Starting at depth 0, the first unmatched closing bracket of any kind ends the call.
        List<String> args = new ArrayList<>();
        int depth = 0;
        int from = start;
        for( int i = start; i < source.length(); i++ )
        {
            char c = source.charAt( i );
            // Literals are skipped whole so that brackets and commas inside them are not counted.
            if( c == '"' || c == '\'' )
            {
                i = endOfLiteral( source, i );
            }
            else if( c == '(' || c == '{' || c == '[' )
            {
                depth++;
            }
            else if( ( c == ')' || c == '}' || c == ']' ) && depth-- == 0 || c == ',' && depth == 0 )
            {
                // Reached at a top-level comma or at the closing bracket; the post-decrement makes
                // depth negative only for that closer, after which the method returns.
                String arg = source.substring( from, i ).trim();
                // An empty text is kept only before a comma, so a call without arguments gives an
                // empty list rather than one empty argument.
                if( !arg.isEmpty() || c == ',' )
                {
                    // Runs of whitespace are collapsed so the argument patterns match across line
                    // breaks.
                    args.add( arg.replaceAll( "\\s+", " " ) );
                }
                if( c != ',' )
                {
                    return args;
                }
                from = i + 1;
            }
        }
        // Reached only when the source ends before the call closes.
        return args;
    }

    private static int endOfLiteral( String source, int start )
    {
        int i = start + 1;
        // An escaped character is stepped over by two, so \" does not end the literal; the literal
        // must close before the end of the source, or charAt throws.
        while( source.charAt( i ) != source.charAt( start ) )
        {
            i += source.charAt( i ) == '\\' ? 2 : 1;
        }
        return i;
    }

    /** The source with its comments blanked out, string literals kept. */
    private static String withoutComments( String source )
    {
        StringBuilder result = new StringBuilder( source );
        for( int i = 0; i < source.length(); i++ )
        {
            char c = source.charAt( i );
            if( c == '"' || c == '\'' )
            {
                i = endOfLiteral( source, i );
            }
            else if( source.startsWith( "//", i ) || source.startsWith( "/*", i ) )
            {
                int end = source.startsWith( "//", i ) ? source.indexOf( '\n', i ) : source.indexOf( "*/", i ) + 2;
                // indexOf gives -1 when no end follows, so an end below i means the comment runs
                // to the end of the source.
                end = end < i ? source.length() : end;
                for( ; i < end; i++ )
                {
                    // Newlines are kept and everything else becomes a space, so lines and offsets
                    // stay the same.
                    result.setCharAt( i, source.charAt( i ) == '\n' ? '\n' : ' ' );
                }
                // Steps back one so that the loop's increment lands on the first character after
                // the comment.
                i--;
            }
        }
        return result.toString();
    }
}
