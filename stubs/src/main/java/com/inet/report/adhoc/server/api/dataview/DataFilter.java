// Stand-in for the ad hoc reporting server's filter of a data view: alternatives (joined with OR)
// of conditions that must all hold (joined with AND).
package com.inet.report.adhoc.server.api.dataview;

import java.util.List;

/**
 * The filter of a data view.
 */
public class DataFilter
{
    /**
     * The comparisons of a condition.
     */
    public enum Operation
    {
        /** Equal to the value. */
        equals( "=" ),
        /** Not equal to the value. */
        notequals( "<>" ),
        /** Less than the value. */
        lessthan( "<" ),
        /** Less than or equal to the value. */
        lessthanequals( "<=" ),
        /** Greater than the value. */
        greaterthan( ">" ),
        /** Greater than or equal to the value. */
        greaterthanequals( ">=" );

        private final String operator;

        /**
         * Creates the comparison.
         *
         * @param operator the operator of the formula language
         */
        Operation( String operator )
        {
            this.operator = operator;
        }

        /**
         * Returns the operator of the formula language.
         *
         * @return the operator, for example "&gt;="
         */
        public String getOperator()
        {
            return operator;
        }
    }

    /**
     * A condition on a field.
     */
    public static class DataFilterEntry
    {
        private final String    field;

        private final Operation operation;

        private final String    value;

        private final String    label;

        /**
         * Creates the condition.
         *
         * @param field the field, for example "Orders.ShipDate"
         * @param operation the comparison
         * @param value the value as text; dates as milliseconds since 1970
         * @param label the text shown for the value, or null
         */
        public DataFilterEntry( String field, Operation operation, String value, String label )
        {
            this.field = field;
            this.operation = operation;
            this.value = value;
            this.label = label;
        }

        /**
         * Returns the field.
         *
         * @return the field name
         */
        public String getField()
        {
            return field;
        }

        /**
         * Returns the comparison.
         *
         * @return the operation
         */
        public Operation getOperation()
        {
            return operation;
        }

        /**
         * Returns the value.
         *
         * @return the value as text
         */
        public String getValue()
        {
            return value;
        }

        /**
         * Returns the text shown for the value.
         *
         * @return the label or null
         */
        public String getLabel()
        {
            return label;
        }
    }

    private final List<List<DataFilterEntry>> alternatives;

    /**
     * Creates the filter.
     *
     * @param alternatives the alternatives, each a list of conditions that must all hold
     */
    public DataFilter( List<List<DataFilterEntry>> alternatives )
    {
        this.alternatives = alternatives;
    }

    /**
     * Returns the alternatives.
     *
     * @return the lists of conditions
     */
    public List<List<DataFilterEntry>> getAlternatives()
    {
        return alternatives;
    }
}
