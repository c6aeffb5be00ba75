/*
 * Stand-in for the part of the report engine's field element and field part that keeps the format of the values.
 */
package com.inet.report;

/**
 * An element that shows the values of a field with a value format.
 */
abstract class AbstractValueElement extends AbstractFontElement implements ValueProperties
{
    private int amPmOrder;
    private String amString;
    private int booleanFormatOutputType;
    private String dateFirstSeparator;
    private int dateFormatType;
    private int dateOrder;
    private String datePrefixSeparator;
    private String dateSecondSeparator;
    private String dateSuffixSeparator;
    private int dateTimeOrder;
    private String dateTimeSeparator;
    private int dayOfWeekEnclosure;
    private int dayOfWeekPosition;
    private String dayOfWeekSeparator;
    private int dayOfWeekType;
    private int dayType;
    private String hourMinuteSeparator;
    private int hourType;
    private String minuteSecondSeparator;
    private int minuteType;
    private int monthType;
    private String pmString;
    private int secondType;
    private int timeBase;
    private int timeFormatType;
    private int yearType;

    @Override
    public int getAmPmOrder()
    {
        return amPmOrder;
    }

    @Override
    public void setAmPmOrder( int amPmOrder )
    {
        this.amPmOrder = amPmOrder;
    }

    @Override
    public FormulaField getAmPmOrderFormula()
    {
        return formula( "am pm order" );
    }

    @Override
    public void setAmPmOrderFormula( FormulaField amPmOrderFormula )
    {
        setFormula( "am pm order", amPmOrderFormula );
    }

    @Override
    public String getAmString()
    {
        return amString;
    }

    @Override
    public void setAmString( String amString )
    {
        this.amString = amString;
    }

    @Override
    public FormulaField getAmStringFormula()
    {
        return formula( "am string" );
    }

    @Override
    public void setAmStringFormula( FormulaField amStringFormula )
    {
        setFormula( "am string", amStringFormula );
    }

    @Override
    public int getBooleanFormatOutputType()
    {
        return booleanFormatOutputType;
    }

    @Override
    public void setBooleanFormatOutputType( int booleanFormatOutputType )
    {
        this.booleanFormatOutputType = booleanFormatOutputType;
    }

    @Override
    public FormulaField getBooleanFormatOutputTypeFormula()
    {
        return formula( "boolean output type" );
    }

    @Override
    public void setBooleanFormatOutputTypeFormula( FormulaField booleanFormatOutputTypeFormula )
    {
        setFormula( "boolean output type", booleanFormatOutputTypeFormula );
    }

    @Override
    public String getDateFirstSeparator()
    {
        return dateFirstSeparator;
    }

    @Override
    public void setDateFirstSeparator( String dateFirstSeparator )
    {
        this.dateFirstSeparator = dateFirstSeparator;
    }

    @Override
    public FormulaField getDateFirstSeparatorFormula()
    {
        return formula( "date first separator" );
    }

    @Override
    public void setDateFirstSeparatorFormula( FormulaField dateFirstSeparatorFormula )
    {
        setFormula( "date first separator", dateFirstSeparatorFormula );
    }

    @Override
    public int getDateFormatType()
    {
        return dateFormatType;
    }

    @Override
    public void setDateFormatType( int dateFormatType )
    {
        this.dateFormatType = dateFormatType;
    }

    @Override
    public FormulaField getDateFormatTypeFormula()
    {
        return formula( "date windows default type" );
    }

    @Override
    public void setDateFormatTypeFormula( FormulaField dateFormatTypeFormula )
    {
        setFormula( "date windows default type", dateFormatTypeFormula );
    }

    @Override
    public int getDateOrder()
    {
        return dateOrder;
    }

    @Override
    public void setDateOrder( int dateOrder )
    {
        this.dateOrder = dateOrder;
    }

    @Override
    public FormulaField getDateOrderFormula()
    {
        return formula( "date order" );
    }

    @Override
    public void setDateOrderFormula( FormulaField dateOrderFormula )
    {
        setFormula( "date order", dateOrderFormula );
    }

    @Override
    public String getDatePrefixSeparator()
    {
        return datePrefixSeparator;
    }

    @Override
    public void setDatePrefixSeparator( String datePrefixSeparator )
    {
        this.datePrefixSeparator = datePrefixSeparator;
    }

    @Override
    public FormulaField getDatePrefixSeparatorFormula()
    {
        return formula( "date zero separator" );
    }

    @Override
    public void setDatePrefixSeparatorFormula( FormulaField datePrefixSeparatorFormula )
    {
        setFormula( "date zero separator", datePrefixSeparatorFormula );
    }

    @Override
    public String getDateSecondSeparator()
    {
        return dateSecondSeparator;
    }

    @Override
    public void setDateSecondSeparator( String dateSecondSeparator )
    {
        this.dateSecondSeparator = dateSecondSeparator;
    }

    @Override
    public FormulaField getDateSecondSeparatorFormula()
    {
        return formula( "date second separator" );
    }

    @Override
    public void setDateSecondSeparatorFormula( FormulaField dateSecondSeparatorFormula )
    {
        setFormula( "date second separator", dateSecondSeparatorFormula );
    }

    @Override
    public String getDateSuffixSeparator()
    {
        return dateSuffixSeparator;
    }

    @Override
    public void setDateSuffixSeparator( String dateSuffixSeparator )
    {
        this.dateSuffixSeparator = dateSuffixSeparator;
    }

    @Override
    public FormulaField getDateSuffixSeparatorFormula()
    {
        return formula( "date third separator" );
    }

    @Override
    public void setDateSuffixSeparatorFormula( FormulaField dateSuffixSeparatorFormula )
    {
        setFormula( "date third separator", dateSuffixSeparatorFormula );
    }

    @Override
    public int getDateTimeOrder()
    {
        return dateTimeOrder;
    }

    @Override
    public void setDateTimeOrder( int dateTimeOrder )
    {
        this.dateTimeOrder = dateTimeOrder;
    }

    @Override
    public FormulaField getDateTimeOrderFormula()
    {
        return formula( "date time order" );
    }

    @Override
    public void setDateTimeOrderFormula( FormulaField dateTimeOrderFormula )
    {
        setFormula( "date time order", dateTimeOrderFormula );
    }

    @Override
    public String getDateTimeSeparator()
    {
        return dateTimeSeparator;
    }

    @Override
    public void setDateTimeSeparator( String dateTimeSeparator )
    {
        this.dateTimeSeparator = dateTimeSeparator;
    }

    @Override
    public FormulaField getDateTimeSeparatorFormula()
    {
        return formula( "date time separator" );
    }

    @Override
    public void setDateTimeSeparatorFormula( FormulaField dateTimeSeparatorFormula )
    {
        setFormula( "date time separator", dateTimeSeparatorFormula );
    }

    @Override
    public int getDayOfWeekEnclosure()
    {
        return dayOfWeekEnclosure;
    }

    @Override
    public void setDayOfWeekEnclosure( int dayOfWeekEnclosure )
    {
        this.dayOfWeekEnclosure = dayOfWeekEnclosure;
    }

    @Override
    public FormulaField getDayOfWeekEnclosureFormula()
    {
        return formula( "day of week enclosure" );
    }

    @Override
    public void setDayOfWeekEnclosureFormula( FormulaField dayOfWeekEnclosureFormula )
    {
        setFormula( "day of week enclosure", dayOfWeekEnclosureFormula );
    }

    @Override
    public int getDayOfWeekPosition()
    {
        return dayOfWeekPosition;
    }

    @Override
    public void setDayOfWeekPosition( int dayOfWeekPosition )
    {
        this.dayOfWeekPosition = dayOfWeekPosition;
    }

    @Override
    public FormulaField getDayOfWeekPositionFormula()
    {
        return formula( "day of week position" );
    }

    @Override
    public void setDayOfWeekPositionFormula( FormulaField dayOfWeekPositionFormula )
    {
        setFormula( "day of week position", dayOfWeekPositionFormula );
    }

    @Override
    public String getDayOfWeekSeparator()
    {
        return dayOfWeekSeparator;
    }

    @Override
    public void setDayOfWeekSeparator( String dayOfWeekSeparator )
    {
        this.dayOfWeekSeparator = dayOfWeekSeparator;
    }

    @Override
    public FormulaField getDayOfWeekSeparatorFormula()
    {
        return formula( "day of week separator" );
    }

    @Override
    public void setDayOfWeekSeparatorFormula( FormulaField dayOfWeekSeparatorFormula )
    {
        setFormula( "day of week separator", dayOfWeekSeparatorFormula );
    }

    @Override
    public int getDayOfWeekType()
    {
        return dayOfWeekType;
    }

    @Override
    public void setDayOfWeekType( int dayOfWeekType )
    {
        this.dayOfWeekType = dayOfWeekType;
    }

    @Override
    public FormulaField getDayOfWeekTypeFormula()
    {
        return formula( "day of week type" );
    }

    @Override
    public void setDayOfWeekTypeFormula( FormulaField dayOfWeekTypeFormula )
    {
        setFormula( "day of week type", dayOfWeekTypeFormula );
    }

    @Override
    public int getDayType()
    {
        return dayType;
    }

    @Override
    public void setDayType( int dayType )
    {
        this.dayType = dayType;
    }

    @Override
    public FormulaField getDayTypeFormula()
    {
        return formula( "day type" );
    }

    @Override
    public void setDayTypeFormula( FormulaField dayTypeFormula )
    {
        setFormula( "day type", dayTypeFormula );
    }

    @Override
    public String getHourMinuteSeparator()
    {
        return hourMinuteSeparator;
    }

    @Override
    public void setHourMinuteSeparator( String hourMinuteSeparator )
    {
        this.hourMinuteSeparator = hourMinuteSeparator;
    }

    @Override
    public FormulaField getHourMinuteSeparatorFormula()
    {
        return formula( "hour minute separator" );
    }

    @Override
    public void setHourMinuteSeparatorFormula( FormulaField hourMinuteSeparatorFormula )
    {
        setFormula( "hour minute separator", hourMinuteSeparatorFormula );
    }

    @Override
    public int getHourType()
    {
        return hourType;
    }

    @Override
    public void setHourType( int hourType )
    {
        this.hourType = hourType;
    }

    @Override
    public FormulaField getHourTypeFormula()
    {
        return formula( "hour type" );
    }

    @Override
    public void setHourTypeFormula( FormulaField hourTypeFormula )
    {
        setFormula( "hour type", hourTypeFormula );
    }

    @Override
    public String getMinuteSecondSeparator()
    {
        return minuteSecondSeparator;
    }

    @Override
    public void setMinuteSecondSeparator( String minuteSecondSeparator )
    {
        this.minuteSecondSeparator = minuteSecondSeparator;
    }

    @Override
    public FormulaField getMinuteSecondSeparatorFormula()
    {
        return formula( "minute second separator" );
    }

    @Override
    public void setMinuteSecondSeparatorFormula( FormulaField minuteSecondSeparatorFormula )
    {
        setFormula( "minute second separator", minuteSecondSeparatorFormula );
    }

    @Override
    public int getMinuteType()
    {
        return minuteType;
    }

    @Override
    public void setMinuteType( int minuteType )
    {
        this.minuteType = minuteType;
    }

    @Override
    public FormulaField getMinuteTypeFormula()
    {
        return formula( "minute type" );
    }

    @Override
    public void setMinuteTypeFormula( FormulaField minuteTypeFormula )
    {
        setFormula( "minute type", minuteTypeFormula );
    }

    @Override
    public int getMonthType()
    {
        return monthType;
    }

    @Override
    public void setMonthType( int monthType )
    {
        this.monthType = monthType;
    }

    @Override
    public FormulaField getMonthTypeFormula()
    {
        return formula( "month type" );
    }

    @Override
    public void setMonthTypeFormula( FormulaField monthTypeFormula )
    {
        setFormula( "month type", monthTypeFormula );
    }

    @Override
    public String getPmString()
    {
        return pmString;
    }

    @Override
    public void setPmString( String pmString )
    {
        this.pmString = pmString;
    }

    @Override
    public FormulaField getPmStringFormula()
    {
        return formula( "pm string" );
    }

    @Override
    public void setPmStringFormula( FormulaField pmStringFormula )
    {
        setFormula( "pm string", pmStringFormula );
    }

    @Override
    public int getSecondType()
    {
        return secondType;
    }

    @Override
    public void setSecondType( int secondType )
    {
        this.secondType = secondType;
    }

    @Override
    public FormulaField getSecondTypeFormula()
    {
        return formula( "second type" );
    }

    @Override
    public void setSecondTypeFormula( FormulaField secondTypeFormula )
    {
        setFormula( "second type", secondTypeFormula );
    }

    @Override
    public int getTimeBase()
    {
        return timeBase;
    }

    @Override
    public void setTimeBase( int timeBase )
    {
        this.timeBase = timeBase;
    }

    @Override
    public FormulaField getTimeBaseFormula()
    {
        return formula( "time base" );
    }

    @Override
    public void setTimeBaseFormula( FormulaField timeBaseFormula )
    {
        setFormula( "time base", timeBaseFormula );
    }

    @Override
    public int getTimeFormatType()
    {
        return timeFormatType;
    }

    @Override
    public void setTimeFormatType( int timeFormatType )
    {
        this.timeFormatType = timeFormatType;
    }

    @Override
    public FormulaField getTimeFormatTypeFormula()
    {
        return formula( "system default time type" );
    }

    @Override
    public void setTimeFormatTypeFormula( FormulaField timeFormatTypeFormula )
    {
        setFormula( "system default time type", timeFormatTypeFormula );
    }

    @Override
    public int getYearType()
    {
        return yearType;
    }

    @Override
    public void setYearType( int yearType )
    {
        this.yearType = yearType;
    }

    @Override
    public FormulaField getYearTypeFormula()
    {
        return formula( "year type" );
    }

    @Override
    public void setYearTypeFormula( FormulaField yearTypeFormula )
    {
        setFormula( "year type", yearTypeFormula );
    }

    private int numberFormatType;

    private int nDecimalPlaces = 2;

    private int rounding = 2;

    /**
     * Creates the element.
     * @param type the type code of the element
     */
    AbstractValueElement( int type )
    {
        super( type );
    }

    /**
     * Returns the format type of numbers.
     * @return the number format type
     */
    public int getNumberFormatType()
    {
        return numberFormatType;
    }

    /**
     * Sets the format type of numbers.
     * @param numberFormatType the number format type
     */
    public void setNumberFormatType( int numberFormatType )
    {
        this.numberFormatType = numberFormatType;
    }

    /**
     * Returns the count of decimal places of numbers.
     * @return the count
     */
    public int getNDecimalPlaces()
    {
        return nDecimalPlaces;
    }

    /**
     * Returns the count of decimal places to which numbers are rounded.
     * @return the count
     */
    public int getRounding()
    {
        return rounding;
    }

    /**
     * Sets the count of decimal places of numbers.
     * @param nDecimalPlaces the count
     */
    public void setNDecimalPlaces( int nDecimalPlaces )
    {
        this.nDecimalPlaces = nDecimalPlaces;
    }

    /**
     * Sets the count of decimal places to which numbers are rounded.
     * @param rounding the count
     */
    public void setRounding( int rounding )
    {
        this.rounding = rounding;
    }
}
