package com.inet.usersandgroups.api;

import com.inet.annotations.InternalApi;
import com.inet.usersandgroups.UsersAndGroups;

import javax.annotation.Nonnull;

/**
 * Object field validation and throws a {@link FieldValidationException} if there is an issue in the value.
 */
@InternalApi
public class BasicFieldValidation
{

    /**
     * Check if the value is not null and throws a {@link FieldValidationException} if there is an issue in the value.
     *
     * @param value to check if it is not null
     */
    public static void throwIfNull( Object value )
    {
        if( value == null )
        {
            throw new FieldValidationException( UsersAndGroups.MSG.getMsg( "fieldvalidation.null" ) );
        }
    }

    /**
     * Check if the value is not null and throws a {@link FieldValidationException} with a prefix if there is an issue
     * in the value.
     *
     * @param value to check if it is not null
     * @param namePrefix the label of the object
     */
    public static void throwIfNull( Object value, String namePrefix )
    {
        if( value == null )
        {
            // Null prefix drops the label entirely, so the message carries no leading ": ".
            throw new FieldValidationException(
                ( namePrefix == null ? "" : ( namePrefix + ": " ) ) + UsersAndGroups.MSG.getMsg( "fieldvalidation.null" ) );
        }
    }

    /**
     * Check if the value for the identifier is not null and throws a {@link FieldValidationException} if there is an
     * issue in the value.
     *
     * @param value to check if it is not null
     * @param id identifier
     * @param field name
     */
    public static void throwIfFieldValueDoesNotExist( Object value, Object id, String field )
    {
        if( value == null )
        {
            // The message gets the id and field name as arguments, so it can say which entry lacks
            // which field.
            throw new FieldValidationException( UsersAndGroups.MSG.getMsg( "fieldvalidation.valueNotExists", id, field ) );
        }
    }

    /**
     * Checks if the length of the string value does not exceed the maximum length and throws a
     * {@link FieldValidationException} if there is an issue in the value.
     * 
     * @param value to check if it doesn't exceed the maximum length
     * @param maxLength the maximum length for the value
     */
    public static void throwIfLengthExceedsLimit( @Nonnull String value, int maxLength )
    {
        // A negative limit is a caller error, not bad field input, so it gets
        // IllegalArgumentException instead of FieldValidationException.
        if( maxLength < 0 )
        {
            throw new IllegalArgumentException( "max length must not be negative" );
        }
        int currentLength = value.length();
        // A length equal to maxLength passes; maxLength 0 accepts only the empty string.
        if( currentLength > maxLength )
        {
            throw new FieldValidationException( UsersAndGroups.MSG.getMsg( "fieldvalidation.toolong", maxLength,
                                                                           currentLength ) );
        }
    }

    /**
     * Check if the value is not negative and throws a {@link FieldValidationException} if there is an issue in the value.
     *
     * @param value to check if it is not negative
     */
    public static void throwIfNegative( double value )
    {
        // NaN compares false here and passes; -0.0 is not below zero and passes too.
        if( value < 0 )
        {
            throw new FieldValidationException( UsersAndGroups.MSG.getMsg( "fieldvalidation.negative" ) );
        }
    }

    /**
     * Check if the value is not negative and throws a {@link FieldValidationException} if there is an issue in the value.
     *
     * @param value to check if it is not negative
     */
    public static void throwIfNegative( long value )
    {
        // Same rule as the double overload, without the NaN case.
        if( value < 0 )
        {
            throw new FieldValidationException( UsersAndGroups.MSG.getMsg( "fieldvalidation.negative" ) );
        }
    }

    /**
     * Check if the value is not negative and throws a {@link FieldValidationException} if there is an issue in the value.
     *
     * @param value to check if it is not negative
     */
    public static void throwIfNegative( int value )
    {
        if( value < 0 )
        {
            throw new FieldValidationException( UsersAndGroups.MSG.getMsg( "fieldvalidation.negative" ) );
        }
    }

    /**
     * Checks if the value does not exceed the maximum limit allowed and throws a
     * {@link FieldValidationException} if there is an issue in the value.
     * 
     * @param value to check if it doesn't exceed the maximum limit
     * @param maxLimit the maximum limit allowed
     */
    public static void throwIfExceedsLimit( double value, double maxLimit )
    {
        // A negative limit is rejected as a caller error before the value is looked at.
        if( maxLimit < 0 )
        {
            throw new IllegalArgumentException( "limit must not be negative" );
        }
        // A value equal to the limit passes, and NaN passes because the comparison is false.
        // Example: limit 10.0, value 10.5 throws.
        if( value > maxLimit )
        {
            throw new FieldValidationException(
                UsersAndGroups.MSG.getMsg( "fieldvalidation.toolarge", maxLimit, value ) );
        }
    }

    /**
     * Checks if the value is 0 and throws a {@link FieldValidationException} if there is an issue
     * in the value.
     * 
     * @param value to check
     */
    public static void throwIfZero( int value )
    {
        // Only exact zero fails; negative values pass unless throwIfNegative is also called.
        if( value == 0 )
        {
            throw new FieldValidationException( UsersAndGroups.MSG.getMsg( "fieldvalidation.zero" ) );
        }
    }
}
