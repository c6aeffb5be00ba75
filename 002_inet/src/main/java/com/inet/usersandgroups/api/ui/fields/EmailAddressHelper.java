package com.inet.usersandgroups.api.ui.fields;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;
import com.inet.plugin.ServerPluginManager;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.Field;
import com.inet.usersandgroups.api.FieldValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A helper interface to check and validate email addresses used in E-Mail fields. DO NOT IMPLEMENT/REGISTER THIS
 * YOURSELF. To access the instance of this interface, use static method {@link #get()}.
 */

@InternalApi
public interface EmailAddressHelper
{
    /**
     * Implementation without real validation. Internal use only.
     */
    class EmailAddressHelperFallback implements EmailAddressHelper
    {
        /** The cached instance; null until the first lookup. */
        private static EmailAddressHelper instance;

        @Override
        public boolean testEmailAddressString( String in )
        {
            // The fallback accepts every string, so all validation methods treat every non-empty
            // token as a valid address.
            return true;
        }

        @Override
        public void validateSingleAddress( String in )
        {
        }
    }

    /**
     * @return the current instance of EmailAddressHelper.
     */
    @Nonnull
    static EmailAddressHelper get()
    {
        // The first looked-up instance, registered or fallback, is cached for good, so a helper
        // registered after the first call is never picked up. The static field is not
        // synchronized, so concurrent first calls may each do the lookup.
        EmailAddressHelper result = EmailAddressHelperFallback.instance;
        if( result == null )
        {
            result = ServerPluginManager.getInstance().getOptionalInstance( EmailAddressHelper.class );
            if( result == null )
            {
                // no registered instance available, use the fallback
                result = new EmailAddressHelperFallback();
            }
            EmailAddressHelperFallback.instance = result;
        }
        return result;
    }

    /**
     * @param accountID the guid of the local account to check
     * @return true if sending is available for the account
     */
    @SuppressWarnings("unused")
    default boolean isAvailable( @Nonnull GUID accountID )
    {
        return false;
    }

    /**
     * @param value a List of Emailaddresses from a field.
     * @return only the first valid email address or NULL if no such address exist.
     * @see #getValidEmailAddressesFrom(String)
     */
    @SuppressWarnings("unused")
    default String getFirstEmailAddress( String value )
    {
        final List<String> validMailAddresses = getValidEmailAddressesFrom( value );
        // Returns null both for a null value and when no token passes the test.
        return validMailAddresses.isEmpty() ? null : validMailAddresses.get( 0 );
    }

    /**
     * @param value a List of Emailaddresses from a field.
     * @return all valid email address. If no such address is in the sring, the list is empty.
     */
    default List<String> getValidEmailAddressesFrom( String value )
    {
        return splitAddresses( value ).stream().filter( s -> testEmailAddressString( s ) ).collect( Collectors.toList() );
    }

    /**
     * @param value a List of Emailaddresses from a field.
     * @return all invalid email addresses. If no such address is in the sring, the list is empty.
     */
    default List<String> getInvalidEmailAddressesFrom( String value )
    {
        return splitAddresses( value ).stream().filter( s -> !testEmailAddressString( s ) ).collect( Collectors.toList() );
    }

    /**
     * Checks if string {@code value} contains invalid email addresses ({@link #getInvalidEmailAddressesFrom(String)}. 
     * If at least one address is invalid, {@link FieldValidationException} is thrown.
     * 
     * @param value string to check for invalid addresses.
     * @throws FieldValidationException if {@code value} contains at least one invalid address.
     */
    default void throwIfContainsInvalidEmailAddresses( String value )
    {
        List<String> invalidEmails = getInvalidEmailAddressesFrom( value );

        if( !invalidEmails.isEmpty() )
        {
            String joinedList = invalidEmails.stream().collect( Collectors.joining( ", " ) );
            throw new FieldValidationException( UsersAndGroups.MSG.getMsg( "fieldvalidation.invalidemailaddresses", joinedList ) );
        }
    }

    /**
     * Checks if value specified by {@code value} is a valid single email address or it contains a list of valid
     * email addresses, divided by comma or semicolon. If so then the value is returned and the default value otherwise.
     * Tasks on producing of warning messages are fulfilled also.
     *
     * @param field {@link Field} object on which base this validation is implemented
     * @param value the value to validate
     * @param lengthLimit the limit of symbols
     * @param entryID the ID of the related entry or {@code null} if it is not related to any one
     * @return the adjusted value
     */
    @SuppressWarnings("unused")
    default String getValidOrDefaultValue( Field<String> field, String value, int lengthLimit, @Nullable GUID entryID )
    {
        // produce a message about faulty default value
        Runnable complainAboutFaultyDefaultValue = () -> {
            String message;
            if( entryID != null )
            {
                message = String.format( "Value \"%s\" of the field \"%s\" defined for entry with ID \"%s\" does not include valid email address. Default value will be used instead.", value,
                                         field.getKey(), entryID );
            }
            else
            {
                message = String.format( "Value \"%s\" of the field \"%s\" does not include valid email address. Default value will be used instead.", value, field.getKey() );
            }
            UsersAndGroups.LOGGER.warn( message );
        };

        // produce a message about faulty element(s) in the value
        Runnable complainAboutFaultyAddressesInList = () -> {
            String message;
            if( entryID != null )
            {
                message = String.format( "Value of the field \"%s\" defined for entry with ID \"%s\" includes at least one invalid email address, which will be ignored.", field.getKey(), entryID );
            }
            else
            {
                message = String.format( "Value of the field \"%s\" includes at least one invalid email address, which will be ignored.", field.getKey() );
            }
            UsersAndGroups.LOGGER.warn( message );
        };

        // produce a message about too long value
        Consumer<String> complainAboutTooShort = shortened -> {
            String message;
            if( entryID != null )
            {
                message = String.format( "Value of the field \"%s\" defined for entry with ID \"%s\" is too long. Shortened value \"%s\" will be used instead.", field.getKey(), entryID, shortened );
            }
            else
            {
                message = String.format( "Value of the field \"%s\" is too long. Shortened value \"%s\" will be used instead.", field.getKey(), shortened );
            }
            UsersAndGroups.LOGGER.warn( message );
        };


        // extract the elements of the list (separated by semicolon or comma)
        List<String> list = splitAddresses( value );
        // A null, blank or separator-only value yields an empty string, not the field default.
        if( list.isEmpty() )
        {
            // empty list is accepted as valid
            return "";
        }
        List<String> valid = new ArrayList<>();
        List<String> invalid = new ArrayList<>();

        // check elements and split them into valid and invalid
        for( String emailAddress : list )
        {
            boolean isValid = testEmailAddressString( emailAddress );
            if( isValid )
            {
                valid.add( emailAddress );
            }
            else
            {
                invalid.add( emailAddress );
            }
        }

        // complain if any invalid element was found
        if( !invalid.isEmpty() )
        {
            // The field default is used only when every token is invalid; a mix keeps the valid
            // ones and logs a warning.
            if( valid.isEmpty() )
            {
                // the value does not contain any valid element
                complainAboutFaultyDefaultValue.run();
                return field.getDefaultValue();
            }
            // some elements are invalid, they are ignored
            complainAboutFaultyAddressesInList.run();
        }

        // check the length of added elements, if the value is too long it is truncated
        String delim = ";";
        StringBuilder shortenedValue = new StringBuilder();
        for( String emailAddress : valid )
        {
            // the rest has to be shortened cause it is too big
            if( shortenedValue.length() + delim.length() + emailAddress.length() > lengthLimit )
            {
                complainAboutTooShort.accept( shortenedValue.toString() );
                // Truncation stops at the first address that does not fit, so later shorter
                // addresses are dropped too and whole addresses are never cut.
                break;
            }
            // append current element
            if( shortenedValue.length() > 0 )
            {
                shortenedValue.append( delim );
            }
            shortenedValue.append( emailAddress );
        }
        return shortenedValue.toString();
    }

    /**
     * Divides string specified by {@code input} into elements and returns the list of elements.
     *
     * @param input a string with valid email addresses, which are divided by comma or semicolon
     * @return list of elements
     */
    private static List<String> splitAddresses( String input )
    {
        List<String> result = new ArrayList<String>();
        // guard
        if( input == null )
        {
            return result;
        }
        // extract the elements divided by comma or semicolon
        StringTokenizer st = new StringTokenizer( input, ";," );
        while( st.hasMoreTokens() )
        {
            String emailAddress = st.nextToken().trim();
            if( !emailAddress.isEmpty() )
            {
                result.add( emailAddress );
            }
        }
        return result;
    }


    /**
     * @param emailAddresses a List of Emailaddresses from a field.
     * @param filterOutInvalidEntries if true, invalid entries are left out
     * @return a single string with all elements divided by semicolons
     */
    @SuppressWarnings("unused")
    default String convertEmailAddressesToString( List<String> emailAddresses, boolean filterOutInvalidEntries)
    {
        // guard, return an empty string
        if( emailAddresses == null )
        {
            return "";
        }

        Stream<String> stream = emailAddresses.stream();

        if (filterOutInvalidEntries) { // drop invalid entries
            stream = stream.filter( email -> testEmailAddressString( email ) );
        }
        // Output always uses semicolons, even when the input used commas.
        return stream.collect( Collectors.joining( ";" ) );
    }

    /**
     * Test an email string if it is an valid Addresses.
     *
     * @param in The String to test.
     * @return true if the string is an valid email address.
     */
    boolean testEmailAddressString( String in );

    /**
     * Check a single address. The string may not contain any ; or , or whitespace.
     *
     * @param field The String to check.
     * @throws Exception If the testEmailString(field) is false or the address contained symbols like ;, or whitespaces.
     */
    void validateSingleAddress( String field ) throws Exception;


    /**
     * @param addr String containing a mail-address, possibly with an alias.
     * @return the alias if addr is a valid email with alias, otherwise null
     */
    @SuppressWarnings("unused")
    default String extractAlias( String addr )
    {
        if( !testEmailAddressString( addr ) )
        {
            return null;
        }
        int start   = addr.lastIndexOf( '<' );
        int end     = addr.lastIndexOf( '>' );
        if( (start > -1) && (end > start) )
        {
            return addr.substring( 0, start ).trim();
        }
        return null;
    }


    /**
     * Extracts a real mail address from given string.
     * Will return null if the supplied string does not contain an email address.
     *
     * @param addr String containing a mail-address, possibly with an alias.
     * @return The mail-address cleaned from an alias.
     */
    default String extractEmailAddress( String addr )
    {
        if( !testEmailAddressString( addr ) )
        {
            return null;
        }
        int start   = addr.lastIndexOf( '<' );
        int end     = addr.lastIndexOf( '>' );
        if( (start > -1) && (end > start) )
        {
            String str = addr.substring( start + 1, end ).trim();
            // The bracketed part must pass the test on its own; otherwise null is returned even
            // though the whole string passed.
            if( testEmailAddressString( str ) )
            {
                return str;
            }
            return null;
        }
        // Without a bracket pair the whole string, trimmed, is taken as the address.
        return addr.trim();
    }
}
