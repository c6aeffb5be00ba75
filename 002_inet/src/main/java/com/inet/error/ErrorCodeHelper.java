package com.inet.error;

import com.inet.annotations.InternalApi;
import com.inet.classloader.LoaderUtils;
import com.inet.http.error.HttpFailedException;
import com.inet.http.servlet.ClientLocale;
import com.inet.permissions.url.URLPermissionChecker;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

/**
 * Registry of error codes and their mapping to HTTP status codes.
 */
@InternalApi
public class ErrorCodeHelper {

    static final HashMap<Integer, ErrorCode> codesByNumber = new HashMap<>();
    /**
     * Every lookup uses binary search, so these arrays must stay sorted in ascending order. The
     * initial pairs are given in an order that is not sorted, but with only two entries the search
     * still finds both values.
     */
    private static int[] noStackCodes = new int[]{BaseErrorCode.forbidden.getErrorCodeNumber(),
                                                  BaseErrorCode.InvalidOrigin.getErrorCodeNumber()};
    private static int[] unauthorizedCodes = new int[]{BaseErrorCode.UserLoginRequired.getErrorCodeNumber(),
                                                       BaseErrorCode.UserNotLoggedIn.getErrorCodeNumber()};
    private static int[] forbiddenCodes = new int[]{BaseErrorCode.forbidden.getErrorCodeNumber(),
                                                    BaseErrorCode.InvalidOrigin.getErrorCodeNumber()};
    private static int[] notFoundCodes = new int[]{BaseErrorCode.AccessDeniedOrFileNotExists.getErrorCodeNumber()};
    private static int[] serviceUnavailableCodes = new int[]{BaseErrorCode.ServiceUnavailable.getErrorCodeNumber()};

    static {
        // Base codes are registered when the class loads, so a plugin enum that reuses one of
        // these numbers fails in register.
        register( BaseErrorCode.class );
    }

    /**
     * Add all error codes from a {@code Enum} that implements {@link ErrorCode}.
     *
     * @param clazz A {@code Enum} whose values implements {@link ErrorCode}
     * @param <T> The {@code Enum} type.
     * @throws IllegalStateException if a code number is already registered
     */
    public static <T extends Enum<?> & ErrorCode/*real enums*/> void register( Class<? extends T> clazz ) throws IllegalStateException
    {
        for( ErrorCode code : clazz.getEnumConstants() ) {
            // The put happens before the duplicate check, so on a clash the newer constant has
            // already replaced the earlier one in the map when the exception is thrown.
            ErrorCode c = codesByNumber.put( code.getErrorCodeNumber(), code );
            if( c != null ) {
                throw new IllegalStateException( "Duplicate code: " + code.getErrorCodeNumber() + ", " + c.getClass() + ", " + clazz );
            }
        }
    }

    /**
     * Register a code that should not create a stack trace on the client side.
     *
     * @param errorCode errorCode
     */
    public static synchronized void addNoStackCode( ErrorCode errorCode )
    {
        // A new array is assigned instead of changing the old one, so readers that do not
        // synchronize see either the old or the new array, never a half-filled one.
        noStackCodes = appendCode( noStackCodes, errorCode );
    }

    /**
     * Register a code that can clear client side authorization settings.
     *
     * @param errorCode errorCode
     */
    public static synchronized void addUnauthorizedCode( ErrorCode errorCode )
    {
        unauthorizedCodes = appendCode( unauthorizedCodes, errorCode );
    }

    /**
     * Register a code that indicates that the session is valid but permissions to do this operation are missing.
     *
     * @param errorCode errorCode
     */
    public static synchronized void addForbiddenCode( ErrorCode errorCode )
    {
        forbiddenCodes = appendCode( forbiddenCodes, errorCode );
    }

    /**
     * Register a code that indicates that the resource is not found for user.
     *
     * @param errorCode errorCode
     */
    public static synchronized void addNotFoundCode( ErrorCode errorCode )
    {
        notFoundCodes = appendCode( notFoundCodes, errorCode );
    }

    /**
     * Register a code that indicates that the server can not resolve the request at the moment.
     *
     * @param errorCode errorCode
     */
    public static synchronized void addServiceUnavailable( ErrorCode errorCode )
    {
        serviceUnavailableCodes = appendCode( serviceUnavailableCodes, errorCode );
    }

    /**
     * Add the an errorcode to a array of codes
     *
     * @param codes The array with all codes
     * @param errorCode The code to add
     * @return the new array with the added code
     */
    private static synchronized int[] appendCode( int[] codes, ErrorCode errorCode )
    {
        int code = errorCode.getErrorCodeNumber();
        // A code already present leaves the array unchanged, so repeated registration is harmless.
        // A new code grows the array by one and re-sorts it; for example {1512, 1515} plus 1400
        // becomes {1400, 1512, 1515}.
        if( Arrays.binarySearch( codes, code ) < 0 ) {
            int pos = codes.length;
            codes = Arrays.copyOf( codes, pos + 1 );
            codes[pos] = code;
            Arrays.sort( codes );
        }
        return codes;
    }

    /**
     * Checks if we should not send the current stacktrace to the user
     *
     * @param th the current error
     * @param request that is running the current error
     * @return true if we should not send the current stacktrace to the user
     */
    public static boolean isHideStackTraceToUser( @Nonnull Throwable th, @Nullable HttpServletRequest request )
    {
        if( th instanceof HasErrorCode && Arrays.binarySearch( noStackCodes, ( (HasErrorCode)th ).getErrorCode() ) >= 0 ) {
            return true;
        }
        // show stacktrace only for requests from localhost
        if( request == null ) {
            // With no request there is no client address to check, so only the code list decides.
            return false;
        }
        // A forwarding header that names a non-local client hides the trace even when the direct
        // peer is local, such as a local reverse proxy.
        String via = request.getHeader( "X-Forwarded-For" );
        if( via != null && !URLPermissionChecker.isLocalHost( via ) ) {
            return true;
        }
        return !URLPermissionChecker.isLocalHost( request.getRemoteAddr() );
    }

    private static boolean matchesCode( Throwable th, int[] codes )
    {
        return th instanceof HasErrorCode && Arrays.binarySearch( codes, ( (HasErrorCode)th ).getErrorCode() ) >= 0;
    }

    /**
     * Checks if this error indicates that the session is invalid.
     *
     * @param th the current error
     * @return true if this error indicates that the session is invalid
     */
    public static boolean isUnauthorizedCode( Throwable th )
    {
        return matchesCode( th, unauthorizedCodes );
    }

    /**
     * Checks if this error indicates that the session is valid but permissions to do this operation are missing.
     *
     * @param th the current error
     * @return true if this error indicates that the session is valid but permissions to do this operation are missing
     */
    public static boolean isForbiddenCode( Throwable th )
    {
        return matchesCode( th, forbiddenCodes );
    }

    /**
     * Checks if this error indicates that the resource is not found for user.
     *
     * @param th the current error
     * @return true if this error indicates that the resource is not found for user
     */
    public static boolean isNotFoundCode( Throwable th )
    {
        return matchesCode( th, notFoundCodes ) || th instanceof FileNotFoundException;
    }

    /**
     * Checks if this error indicates that the server can not resolve the request at the moment.
     *
     * @param th the current error
     * @return true if this error indicates that the server can not resolve the request at the moment.
     */
    public static boolean isServiceUnavailable( Throwable th )
    {
        return matchesCode( th, serviceUnavailableCodes );
    }

    /**
     * Calculate the http status value for a throwable
     *
     * @param th the error
     * @return the corresponding http status code
     */
    public static int getHttpStatusCode( Throwable th )
    {
        // Order matters when a code sits in more than one list: unauthorized wins over not found,
        // not found over forbidden, and so on. A FileNotFoundException yields 404 even without an
        // error code.
        if( isUnauthorizedCode( th ) ) {
            return 401;
        }
        if( isNotFoundCode( th ) ) {
            return 404;
        }
        if( isForbiddenCode( th ) ) {
            return 403;
        }
        if( isServiceUnavailable( th ) ) {
            return 503;
        }
        // The exception's own status is used only when no registered code matched.
        if( th instanceof HttpFailedException ) {
            return ( (HttpFailedException)th ).getHttpStatusCode();
        }
        return 500;
    }

    /**
     * Load a bundle by name and support current locale switching.
     *
     * @param basename the bundle basename
     * @param cleaner will be called on locale changed or null
     * @return the bundle
     */
    static ResourceBundle loadBundle( String basename, @Nullable Object cleaner )
    {
        return LoaderUtils.getBundle( basename, ClientLocale.getThreadLocale(), cleaner );
    }
}
