/*
 * Stand-in for the report engine's interface of the value format properties (dates, times, booleans) of an element.
 */
package com.inet.report;

/**
 * The format properties of the values an element shows.
 */
public interface ValueProperties
{
    /**
     * Returns the order of the AM/PM string and the time.
     * @return the order of the AM/PM string and the time
     */
    int getAmPmOrder();

    /**
     * Sets the order of the AM/PM string and the time.
     * @param amPmOrder the order of the AM/PM string and the time
     */
    void setAmPmOrder( int amPmOrder );

    /**
     * Returns the formula of the am pm order.
     * @return the formula of the am pm order
     */
    FormulaField getAmPmOrderFormula();

    /**
     * Sets the formula of the am pm order.
     * @param amPmOrderFormula the formula of the am pm order
     */
    void setAmPmOrderFormula( FormulaField amPmOrderFormula );

    /**
     * Returns the AM string.
     * @return the AM string
     */
    String getAmString();

    /**
     * Sets the AM string.
     * @param amString the AM string
     */
    void setAmString( String amString );

    /**
     * Returns the formula of the am string.
     * @return the formula of the am string
     */
    FormulaField getAmStringFormula();

    /**
     * Sets the formula of the am string.
     * @param amStringFormula the formula of the am string
     */
    void setAmStringFormula( FormulaField amStringFormula );

    /**
     * Returns the output type of boolean values.
     * @return the output type of boolean values
     */
    int getBooleanFormatOutputType();

    /**
     * Sets the output type of boolean values.
     * @param booleanFormatOutputType the output type of boolean values
     */
    void setBooleanFormatOutputType( int booleanFormatOutputType );

    /**
     * Returns the formula of the boolean format output type.
     * @return the formula of the boolean format output type
     */
    FormulaField getBooleanFormatOutputTypeFormula();

    /**
     * Sets the formula of the boolean format output type.
     * @param booleanFormatOutputTypeFormula the formula of the boolean format output type
     */
    void setBooleanFormatOutputTypeFormula( FormulaField booleanFormatOutputTypeFormula );

    /**
     * Returns the first separator of dates.
     * @return the first separator of dates
     */
    String getDateFirstSeparator();

    /**
     * Sets the first separator of dates.
     * @param dateFirstSeparator the first separator of dates
     */
    void setDateFirstSeparator( String dateFirstSeparator );

    /**
     * Returns the formula of the date first separator.
     * @return the formula of the date first separator
     */
    FormulaField getDateFirstSeparatorFormula();

    /**
     * Sets the formula of the date first separator.
     * @param dateFirstSeparatorFormula the formula of the date first separator
     */
    void setDateFirstSeparatorFormula( FormulaField dateFirstSeparatorFormula );

    /**
     * Returns the format type of dates.
     * @return the format type of dates
     */
    int getDateFormatType();

    /**
     * Sets the format type of dates.
     * @param dateFormatType the format type of dates
     */
    void setDateFormatType( int dateFormatType );

    /**
     * Returns the formula of the date format type.
     * @return the formula of the date format type
     */
    FormulaField getDateFormatTypeFormula();

    /**
     * Sets the formula of the date format type.
     * @param dateFormatTypeFormula the formula of the date format type
     */
    void setDateFormatTypeFormula( FormulaField dateFormatTypeFormula );

    /**
     * Returns the order of year, month and day.
     * @return the order of year, month and day
     */
    int getDateOrder();

    /**
     * Sets the order of year, month and day.
     * @param dateOrder the order of year, month and day
     */
    void setDateOrder( int dateOrder );

    /**
     * Returns the formula of the date order.
     * @return the formula of the date order
     */
    FormulaField getDateOrderFormula();

    /**
     * Sets the formula of the date order.
     * @param dateOrderFormula the formula of the date order
     */
    void setDateOrderFormula( FormulaField dateOrderFormula );

    /**
     * Returns the prefix of dates.
     * @return the prefix of dates
     */
    String getDatePrefixSeparator();

    /**
     * Sets the prefix of dates.
     * @param datePrefixSeparator the prefix of dates
     */
    void setDatePrefixSeparator( String datePrefixSeparator );

    /**
     * Returns the formula of the date prefix separator.
     * @return the formula of the date prefix separator
     */
    FormulaField getDatePrefixSeparatorFormula();

    /**
     * Sets the formula of the date prefix separator.
     * @param datePrefixSeparatorFormula the formula of the date prefix separator
     */
    void setDatePrefixSeparatorFormula( FormulaField datePrefixSeparatorFormula );

    /**
     * Returns the second separator of dates.
     * @return the second separator of dates
     */
    String getDateSecondSeparator();

    /**
     * Sets the second separator of dates.
     * @param dateSecondSeparator the second separator of dates
     */
    void setDateSecondSeparator( String dateSecondSeparator );

    /**
     * Returns the formula of the date second separator.
     * @return the formula of the date second separator
     */
    FormulaField getDateSecondSeparatorFormula();

    /**
     * Sets the formula of the date second separator.
     * @param dateSecondSeparatorFormula the formula of the date second separator
     */
    void setDateSecondSeparatorFormula( FormulaField dateSecondSeparatorFormula );

    /**
     * Returns the suffix of dates.
     * @return the suffix of dates
     */
    String getDateSuffixSeparator();

    /**
     * Sets the suffix of dates.
     * @param dateSuffixSeparator the suffix of dates
     */
    void setDateSuffixSeparator( String dateSuffixSeparator );

    /**
     * Returns the formula of the date suffix separator.
     * @return the formula of the date suffix separator
     */
    FormulaField getDateSuffixSeparatorFormula();

    /**
     * Sets the formula of the date suffix separator.
     * @param dateSuffixSeparatorFormula the formula of the date suffix separator
     */
    void setDateSuffixSeparatorFormula( FormulaField dateSuffixSeparatorFormula );

    /**
     * Returns the order of date and time.
     * @return the order of date and time
     */
    int getDateTimeOrder();

    /**
     * Sets the order of date and time.
     * @param dateTimeOrder the order of date and time
     */
    void setDateTimeOrder( int dateTimeOrder );

    /**
     * Returns the formula of the date time order.
     * @return the formula of the date time order
     */
    FormulaField getDateTimeOrderFormula();

    /**
     * Sets the formula of the date time order.
     * @param dateTimeOrderFormula the formula of the date time order
     */
    void setDateTimeOrderFormula( FormulaField dateTimeOrderFormula );

    /**
     * Returns the separator of date and time.
     * @return the separator of date and time
     */
    String getDateTimeSeparator();

    /**
     * Sets the separator of date and time.
     * @param dateTimeSeparator the separator of date and time
     */
    void setDateTimeSeparator( String dateTimeSeparator );

    /**
     * Returns the formula of the date time separator.
     * @return the formula of the date time separator
     */
    FormulaField getDateTimeSeparatorFormula();

    /**
     * Sets the formula of the date time separator.
     * @param dateTimeSeparatorFormula the formula of the date time separator
     */
    void setDateTimeSeparatorFormula( FormulaField dateTimeSeparatorFormula );

    /**
     * Returns the enclosure of the day of week.
     * @return the enclosure of the day of week
     */
    int getDayOfWeekEnclosure();

    /**
     * Sets the enclosure of the day of week.
     * @param dayOfWeekEnclosure the enclosure of the day of week
     */
    void setDayOfWeekEnclosure( int dayOfWeekEnclosure );

    /**
     * Returns the formula of the day of week enclosure.
     * @return the formula of the day of week enclosure
     */
    FormulaField getDayOfWeekEnclosureFormula();

    /**
     * Sets the formula of the day of week enclosure.
     * @param dayOfWeekEnclosureFormula the formula of the day of week enclosure
     */
    void setDayOfWeekEnclosureFormula( FormulaField dayOfWeekEnclosureFormula );

    /**
     * Returns the position of the day of week.
     * @return the position of the day of week
     */
    int getDayOfWeekPosition();

    /**
     * Sets the position of the day of week.
     * @param dayOfWeekPosition the position of the day of week
     */
    void setDayOfWeekPosition( int dayOfWeekPosition );

    /**
     * Returns the formula of the day of week position.
     * @return the formula of the day of week position
     */
    FormulaField getDayOfWeekPositionFormula();

    /**
     * Sets the formula of the day of week position.
     * @param dayOfWeekPositionFormula the formula of the day of week position
     */
    void setDayOfWeekPositionFormula( FormulaField dayOfWeekPositionFormula );

    /**
     * Returns the separator of the day of week.
     * @return the separator of the day of week
     */
    String getDayOfWeekSeparator();

    /**
     * Sets the separator of the day of week.
     * @param dayOfWeekSeparator the separator of the day of week
     */
    void setDayOfWeekSeparator( String dayOfWeekSeparator );

    /**
     * Returns the formula of the day of week separator.
     * @return the formula of the day of week separator
     */
    FormulaField getDayOfWeekSeparatorFormula();

    /**
     * Sets the formula of the day of week separator.
     * @param dayOfWeekSeparatorFormula the formula of the day of week separator
     */
    void setDayOfWeekSeparatorFormula( FormulaField dayOfWeekSeparatorFormula );

    /**
     * Returns the format of the day of week.
     * @return the format of the day of week
     */
    int getDayOfWeekType();

    /**
     * Sets the format of the day of week.
     * @param dayOfWeekType the format of the day of week
     */
    void setDayOfWeekType( int dayOfWeekType );

    /**
     * Returns the formula of the day of week type.
     * @return the formula of the day of week type
     */
    FormulaField getDayOfWeekTypeFormula();

    /**
     * Sets the formula of the day of week type.
     * @param dayOfWeekTypeFormula the formula of the day of week type
     */
    void setDayOfWeekTypeFormula( FormulaField dayOfWeekTypeFormula );

    /**
     * Returns the format of the day.
     * @return the format of the day
     */
    int getDayType();

    /**
     * Sets the format of the day.
     * @param dayType the format of the day
     */
    void setDayType( int dayType );

    /**
     * Returns the formula of the day type.
     * @return the formula of the day type
     */
    FormulaField getDayTypeFormula();

    /**
     * Sets the formula of the day type.
     * @param dayTypeFormula the formula of the day type
     */
    void setDayTypeFormula( FormulaField dayTypeFormula );

    /**
     * Returns the separator of hours and minutes.
     * @return the separator of hours and minutes
     */
    String getHourMinuteSeparator();

    /**
     * Sets the separator of hours and minutes.
     * @param hourMinuteSeparator the separator of hours and minutes
     */
    void setHourMinuteSeparator( String hourMinuteSeparator );

    /**
     * Returns the formula of the hour minute separator.
     * @return the formula of the hour minute separator
     */
    FormulaField getHourMinuteSeparatorFormula();

    /**
     * Sets the formula of the hour minute separator.
     * @param hourMinuteSeparatorFormula the formula of the hour minute separator
     */
    void setHourMinuteSeparatorFormula( FormulaField hourMinuteSeparatorFormula );

    /**
     * Returns the format of the hour.
     * @return the format of the hour
     */
    int getHourType();

    /**
     * Sets the format of the hour.
     * @param hourType the format of the hour
     */
    void setHourType( int hourType );

    /**
     * Returns the formula of the hour type.
     * @return the formula of the hour type
     */
    FormulaField getHourTypeFormula();

    /**
     * Sets the formula of the hour type.
     * @param hourTypeFormula the formula of the hour type
     */
    void setHourTypeFormula( FormulaField hourTypeFormula );

    /**
     * Returns the separator of minutes and seconds.
     * @return the separator of minutes and seconds
     */
    String getMinuteSecondSeparator();

    /**
     * Sets the separator of minutes and seconds.
     * @param minuteSecondSeparator the separator of minutes and seconds
     */
    void setMinuteSecondSeparator( String minuteSecondSeparator );

    /**
     * Returns the formula of the minute second separator.
     * @return the formula of the minute second separator
     */
    FormulaField getMinuteSecondSeparatorFormula();

    /**
     * Sets the formula of the minute second separator.
     * @param minuteSecondSeparatorFormula the formula of the minute second separator
     */
    void setMinuteSecondSeparatorFormula( FormulaField minuteSecondSeparatorFormula );

    /**
     * Returns the format of the minute.
     * @return the format of the minute
     */
    int getMinuteType();

    /**
     * Sets the format of the minute.
     * @param minuteType the format of the minute
     */
    void setMinuteType( int minuteType );

    /**
     * Returns the formula of the minute type.
     * @return the formula of the minute type
     */
    FormulaField getMinuteTypeFormula();

    /**
     * Sets the formula of the minute type.
     * @param minuteTypeFormula the formula of the minute type
     */
    void setMinuteTypeFormula( FormulaField minuteTypeFormula );

    /**
     * Returns the format of the month.
     * @return the format of the month
     */
    int getMonthType();

    /**
     * Sets the format of the month.
     * @param monthType the format of the month
     */
    void setMonthType( int monthType );

    /**
     * Returns the formula of the month type.
     * @return the formula of the month type
     */
    FormulaField getMonthTypeFormula();

    /**
     * Sets the formula of the month type.
     * @param monthTypeFormula the formula of the month type
     */
    void setMonthTypeFormula( FormulaField monthTypeFormula );

    /**
     * Returns the PM string.
     * @return the PM string
     */
    String getPmString();

    /**
     * Sets the PM string.
     * @param pmString the PM string
     */
    void setPmString( String pmString );

    /**
     * Returns the formula of the pm string.
     * @return the formula of the pm string
     */
    FormulaField getPmStringFormula();

    /**
     * Sets the formula of the pm string.
     * @param pmStringFormula the formula of the pm string
     */
    void setPmStringFormula( FormulaField pmStringFormula );

    /**
     * Returns the format of the second.
     * @return the format of the second
     */
    int getSecondType();

    /**
     * Sets the format of the second.
     * @param secondType the format of the second
     */
    void setSecondType( int secondType );

    /**
     * Returns the formula of the second type.
     * @return the formula of the second type
     */
    FormulaField getSecondTypeFormula();

    /**
     * Sets the formula of the second type.
     * @param secondTypeFormula the formula of the second type
     */
    void setSecondTypeFormula( FormulaField secondTypeFormula );

    /**
     * Returns the time base, 0 for 12 hours, 1 for 24 hours.
     * @return the time base, 0 for 12 hours, 1 for 24 hours
     */
    int getTimeBase();

    /**
     * Sets the time base, 0 for 12 hours, 1 for 24 hours.
     * @param timeBase the time base, 0 for 12 hours, 1 for 24 hours
     */
    void setTimeBase( int timeBase );

    /**
     * Returns the formula of the time base.
     * @return the formula of the time base
     */
    FormulaField getTimeBaseFormula();

    /**
     * Sets the formula of the time base.
     * @param timeBaseFormula the formula of the time base
     */
    void setTimeBaseFormula( FormulaField timeBaseFormula );

    /**
     * Returns the format type of times.
     * @return the format type of times
     */
    int getTimeFormatType();

    /**
     * Sets the format type of times.
     * @param timeFormatType the format type of times
     */
    void setTimeFormatType( int timeFormatType );

    /**
     * Returns the formula of the time format type.
     * @return the formula of the time format type
     */
    FormulaField getTimeFormatTypeFormula();

    /**
     * Sets the formula of the time format type.
     * @param timeFormatTypeFormula the formula of the time format type
     */
    void setTimeFormatTypeFormula( FormulaField timeFormatTypeFormula );

    /**
     * Returns the format of the year.
     * @return the format of the year
     */
    int getYearType();

    /**
     * Sets the format of the year.
     * @param yearType the format of the year
     */
    void setYearType( int yearType );

    /**
     * Returns the formula of the year type.
     * @return the formula of the year type
     */
    FormulaField getYearTypeFormula();

    /**
     * Sets the formula of the year type.
     * @param yearTypeFormula the formula of the year type
     */
    void setYearTypeFormula( FormulaField yearTypeFormula );
}
