package com.inet.search;

import com.inet.annotations.InternalApi;

/**
 * The type of the values of a search tag; it decides how values are tokenized, compared and shown.
 */
@InternalApi
public enum SearchDataType
{
    /** Text, split into words. */
    String,
    /** Whole numbers. */
    Integer,
    /** Long numbers. */
    Long,
    /** Decimal numbers. */
    Double,
    /** Dates as time in ms. */
    Date,
    /** Ids, kept as they are. */
    ID,
    /** Keys of a map whose values are shown. */
    StringMap,
    /** Number keys of a map whose values are shown. */
    IntegerMap,
    /** Values that an extension searches itself. */
    Api
}
