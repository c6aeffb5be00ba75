package com.inet.error;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.inet.annotations.InternalApi;

/**
 * An error code with a number, implemented by enums. The message of a code is looked up with the
 * name of the constant in the bundle named like the enum class.
 */
@InternalApi
public interface ErrorCode {

    /**
     * Returns the number of the error code.
     *
     * @return the number
     */
    int getErrorCodeNumber();

    /**
     * Returns the message of the code in the locale of the current thread.
     *
     * @param args the values for the placeholders {0}, {1}, ... of the message
     * @return the message; the name of the code if the bundle has none
     */
    default String getMsg( Object... args ) {
        // For an enum constant this is its name, unless the enum overrides toString.
        String key = toString();
        String pattern;
        try {
            ResourceBundle bundle = ErrorCodeHelper.loadBundle( getClass().getName(), null );
            pattern = bundle.getString( key );
        } catch( MissingResourceException ex ) {
            // A missing bundle or key falls back to the name of the code.
            pattern = key;
        }
        // Without args the pattern is returned unformatted, so braces and apostrophes stay as
        // written. With args MessageFormat applies its quoting, e.g. a single apostrophe
        // disappears.
        return args == null || args.length == 0 ? pattern : MessageFormat.format( pattern, args );
    }

    /**
     * Throws the throwable without the need to declare a checked exception. The return type only lets
     * callers write "throw ErrorCode.throwAny( e );" to tell the compiler that the code ends here.
     *
     * @param th the throwable to throw
     * @return never returns
     */
    static RuntimeException throwAny( Throwable th ) {
        // A checked exception passes unwrapped, because the type argument is erased and the cast
        // below checks nothing.
        ErrorCode.<RuntimeException> throwUnchecked( th );
        return null; // never reached
    }

    /**
     * Throws the throwable as the type that the compiler infers.
     *
     * @param th the throwable
     * @param <T> the inferred type
     * @throws T always
     */
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> void throwUnchecked( Throwable th ) throws T {
        // A null th throws a NullPointerException instead.
        throw (T)th;
    }
}
