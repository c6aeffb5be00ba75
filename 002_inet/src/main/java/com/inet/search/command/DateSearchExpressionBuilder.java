package com.inet.search.command;

import java.text.DateFormat;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.http.servlet.ClientLocale;
import com.inet.search.command.SearchCondition.SearchTermOperator;

/**
 * Creates the condition for a date that was typed in a text search. A date means the whole day: it
 * is searched as the range from the start to the end of the day, in ms. A text that is not a date
 * becomes a condition on the text, which finds nothing in a date tag.
 */
class DateSearchExpressionBuilder
{
    /**
     * The length of a day in ms: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private DateSearchExpressionBuilder()
    {
        // static helpers only
    }

    /**
     * Creates the condition.
     *
     * @param tag the key of the date tag
     * @param operator the operator that was typed, null for equals
     * @param text the date as ISO date (yyyy-mm-dd) or as short date of the locale
     * @param genericLocale true if the text uses the ISO form only
     * @return the condition
     */
    @Nonnull
    static SearchExpression createExpression( @Nonnull String tag, @Nullable SearchTermOperator operator, @Nonnull String text, boolean genericLocale )
    {
        Long start = parse( text.trim(), genericLocale );
        if( start == null )
        {
            // A text that is no date keeps the typed operator and the untrimmed text.
            return new SearchCondition( tag, operator == null ? SearchTermOperator.Equals : operator, text, true );
        }
        // The last ms of the day, inclusive: a start of 0 gives an end of 86,399,999.
        long end = start + DAY - 1;
        if( operator == null )
        {
            operator = SearchTermOperator.Equals;
        }
        switch( operator )
        {
            // After a day means after its last ms; from a day means from its start; before a day
            // means before its start; up to a day means up to its last ms.
            case GT:
                return new SearchCondition( tag, SearchTermOperator.GT, end, true );
            case GE:
                return new SearchCondition( tag, SearchTermOperator.GE, start, true );
            case LT:
                return new SearchCondition( tag, SearchTermOperator.LT, start, true );
            case LE:
                return new SearchCondition( tag, SearchTermOperator.LE, end, true );
            // Unequals excludes the whole day. Equals and every other operator fall to the default
            // and match the whole day.
            case Unequals:
                return new SearchCondition( tag, SearchTermOperator.NOT_BETWEEN, new Object[] { start, end }, true );
            default:
                return new SearchCondition( tag, SearchTermOperator.BETWEEN, new Object[] { start, end }, true );
        }
    }

    /**
     * Returns the start of the day in ms, or null if the text is no date.
     */
    @Nullable
    private static Long parse( String text, boolean genericLocale )
    {
        // Days are taken in the time zone of the server, not of the client.
        ZoneId zone = ZoneId.systemDefault();
        try
        {
            // The ISO form is tried first; with the generic locale it is the only form accepted.
            return LocalDate.parse( text ).atStartOfDay( zone ).toInstant().toEpochMilli();
        }
        catch( DateTimeParseException e )
        {
            if( genericLocale )
            {
                return null;
            }
        }
        Locale locale = ClientLocale.getThreadLocale();
        DateFormat format = DateFormat.getDateInstance( DateFormat.SHORT, locale );
        // A strict format rejects a text like a 13th month instead of rolling it over into the
        // next year.
        format.setLenient( false );
        try
        {
            // The parsed Date is midnight in the default time zone of the format. Converting it
            // with the same system zone recovers the typed calendar date.
            LocalDate date = format.parse( text ).toInstant().atZone( zone ).toLocalDate();
            return date.atStartOfDay( zone ).toInstant().toEpochMilli();
        }
        catch( ParseException e )
        {
            return null;
        }
    }
}
