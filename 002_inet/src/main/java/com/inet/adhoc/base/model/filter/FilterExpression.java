/*
 * Models one filter condition (a report field, an operator and an operand value) and renders it as
 * SQL-like text, as XML, and back from XML. toSqlText picks a rendering based on the field's value
 * type and the operator's operand count, and formatValue quotes each operand for that type. toXml
 * writes dates as millisecond counts through toStorageString, and fromXml reads them back through
 * parseValue, which needs the field already read to know the type. FilterSet calls toSqlText for
 * each expression and uses getOperatorKind to decide whether an expression is joined with OR or
 * with AND inside its group.
 */
package com.inet.adhoc.base.model.filter;

import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.ModelFactory;
import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents an expression like <code>{Field} = value</code> to be used by a
 * record filter.
 *
 */
public class FilterExpression extends ModelElement implements FilterNode
{

    private ReportField field;

    private FilterOperator operator;

    private ExpressionValue value;

    /**
     * Stays 0 unless the operator is one of the five negated ones; it is set in the constructor,
     * written as the "operator" attribute, and read back from that attribute rather than
     * recomputed from the operator.
     */
    private int operatorKind = 0;

    /**
     * Create an empty expression.
     */
    public FilterExpression()
    {
    }

    /**
     * Create a new expression.
     *
     * @param field the field on the left side of the expression
     * @param op the operator of the expression
     * @param exprValue the value of the expression, containing one or two values.
     */
    public FilterExpression( ReportField field, FilterOperator op, ExpressionValue exprValue )
    {
        if( field == null )
        {
            throw new IllegalArgumentException( "field is null" );
        }
        if( op == null )
        {
            throw new IllegalArgumentException( "op is null" );
        }
        if( exprValue == null )
        {
            throw new IllegalArgumentException( "exprValue is null" );
        }

        this.field = field;
        this.operator = op;
        this.value = exprValue;
        // A negated operator gets kind 1, so FilterSet joins it with AND instead of placing it in
        // the OR-bracketed part of the group.
        if( op == FilterOperator.NOT_CONTAINS || op == FilterOperator.NOT_ENDS_WITH || op == FilterOperator.NOT_EQUAL
            || op == FilterOperator.NOT_NULL || op == FilterOperator.NOT_STARTS_WITH )
        {
            operatorKind = 1;
        }
    }

    /**
     * Return the field of the left side of the expression.
     *
     * @return the expression's field
     */
    public ReportField getField()
    {
        return field;
    }

    /**
     * Return the operator connecting the field and the value.
     *
     * @return the operator
     */
    public FilterOperator getOperator()
    {
        return operator;
    }

    /**
     * Return the right side of the expression. It can have one or two operands,
     * depending on {@link #getOperator()}.
     *
     * @return un- or binary expression value
     */
    public ExpressionValue getValue()
    {
        return value;
    }

    /**
     * Return whether or not this expression has the correct number of values as
     * defined by {@link #getOperator()}.
     *
     * @return true, if valid, false otherwise
     */
    public boolean isValid()
    {
        // Uses at least, not exactly, so extra operands are tolerated. For example, IN needs 2
        // operands, but an ExpressionValue(5, null) counts 1, so it is invalid. An ExpressionValue
        // whose first operand is null counts 0 even if the second is set.
        return value.countOperands() >= operator.getOperandCount();
    }

    /**
     * Return a SQL like representation of this expression. Calling this results
     * in an exception, if this is not a valid expression.
     *
     * @return text representation
     *
     * @see #isValid()
     */
    @SuppressWarnings( "incomplete-switch" )
    public String toSqlText()
    {
        if( !isValid() )
        {
            throw new IllegalStateException( "This is not a valid Expression!" );
        }
        StringBuilder builder = new StringBuilder();
        // The field is wrapped in braces by its qualified name, e.g. {Orders.Amount}, and this
        // same text is reused in every branch below.
        String fieldText = "{" + field.getQualifiedName() + "}";
        Object first = value.getFirst();
        Object second = value.getSecond();
        int operandCount = operator.getOperandCount();
        // string field
        if( field.getValueType() == 11 )
        {
            // For a string field, IS_NULL and EQUAL with an empty string both produce the same
            // text, which matches null or empty. For example, it gives (ISNULL ({F}) OR {F} = "").
            if( operator == FilterOperator.IS_NULL
                || operator == FilterOperator.EQUAL && "".equals( first ) )
            {
                builder.append( "(" );
                builder.append( FilterOperator.IS_NULL.getSymbol() + " (" + fieldText + ")" );
                builder.append( " " + FilterOperator.OR.getSymbol() + " " );
                builder.append( fieldText + " " + FilterOperator.EQUAL.getSymbol() + " " + formatValue( "" ) );
                builder.append( ")" );
                return builder.toString();
            }
            if( operator == FilterOperator.NOT_NULL )
            {
                // NOT_NULL on a string field tests for a positive length instead of using NOT
                // ISNULL, so it also excludes empty strings. The trailing space is part of the
                // output.
                builder.append( "length (" + fieldText + ") > 0 " );
                return builder.toString();
            }
        }
        if( operandCount == 0 )
        {
            // boolean field
            if( field.getValueType() == 8
                && ( operator == FilterOperator.TRUE || operator == FilterOperator.FALSE ) )
            {
                builder.append( fieldText + " = " + operator.getSymbol() );
            }
            else
            {
                builder.append( operator.getSymbol() + " (" + fieldText + ")" );
            }
        }
        else if( operandCount == 1 )
        {
            // boolean field
            if( field.getValueType() == 8 )
            {
                // The operand is normalized through its lowercase text, so "TRUE" and Boolean.TRUE
                // both become true, and any other text becomes false.
                first = Boolean.valueOf( first.toString().toLowerCase() );
            }
            if( operator == FilterOperator.CONTAINS || operator == FilterOperator.STARTS_WITH
                || operator == FilterOperator.ENDS_WITH )
            {
                // These operators share the INSTR or INSTRREV symbol, and the comparison appended
                // after them decides the meaning. For example, CONTAINS with "x" gives INSTR({F},
                // "x") > 0, and STARTS_WITH gives INSTR({F}, "x") = 1.
                builder.append( operator.getSymbol()
                                + "(" + fieldText + ", " + formatValue( first ) + ") " );
                if( operator == FilterOperator.CONTAINS )
                {
                    builder.append( "> 0" );
                }
                else if( operator == FilterOperator.STARTS_WITH )
                {
                    builder.append( "= 1" );
                }
                else if( operator == FilterOperator.ENDS_WITH )
                {
                    builder.append( "= 1 + " );
                    // Ends-with compares the reverse search position with the spot where the
                    // suffix must begin. For a 6-character value and the 3-character suffix "def",
                    // that is 1 + abs(6 - 3) = 4.
                    builder.append( "abs( length( " + fieldText + " ) - length( " + formatValue( first ) + ") )" );
                }
            }
            else if( operator == FilterOperator.NOT_CONTAINS || operator == FilterOperator.NOT_STARTS_WITH
                     || operator == FilterOperator.NOT_ENDS_WITH )
            {
                // These are the negated forms of the three branches above. They keep the same left
                // side and switch the comparison to <= 0, <> 1 and < 1 + abs(...).
                builder.append( operator.getSymbol()
                                + "(" + fieldText + ", " + formatValue( first ) + ") " );
                if( operator == FilterOperator.NOT_CONTAINS )
                {
                    builder.append( "<= 0" );
                }
                else if( operator == FilterOperator.NOT_STARTS_WITH )
                {
                    builder.append( "<> 1" );
                }
                else if( operator == FilterOperator.NOT_ENDS_WITH )
                {
                    builder.append( "< 1 + " );
                    builder.append( "abs( length( " + fieldText + " ) - length( " + formatValue( first ) + ") )" );
                }
            }
            else
            {
                // The remaining one-operand operators, such as =, <>, >, >=, < and <=, are written
                // infix between the field and the formatted operand.
                builder.append( fieldText
                                + " " + operator.getSymbol()
                                + " " + formatValue( first ) );
            }
        }
        else if( operandCount == 2 )
        {
            // IN is the only operator with two operands, and it is rendered as an inclusive range.
            // For example, operands 1 and 5 give ({F} >= 1 AND {F} <= 5).
            builder.append( "(" );
            builder.append( fieldText + " " + FilterOperator.GREATER_EQUAL.getSymbol() + " " + formatValue( first ) );
            builder.append( " " + FilterOperator.AND.getSymbol() + " " );
            builder.append( fieldText + " " + FilterOperator.LESS_EQUAL.getSymbol() + " " + formatValue( second ) );
            builder.append( ")" );
        }
        return builder.toString();
    }

    /**
     * Quotes one operand for the field's value type. For date, time and datetime types the value
     * must be a Date, or the cast below fails.
     */
    private String formatValue( Object value )
    {
        int type = field.getValueType();
        // datetime, date and time values are written as function calls
        if( type == 15 || type == 9 || type == 10 )
        {
            StringBuilder builder = new StringBuilder();
            // Uses the default time zone and locale of the JVM, so the same Date can produce
            // different parts on different machines.
            Calendar cal = new GregorianCalendar();
            cal.setTime( (Date)value );
            switch( type )
            {
                case 15:
                    builder.append( "Datetime" );
                    builder.append( "(" );
                    builder.append( cal.get( Calendar.YEAR ) ).append( ',' );
                    // Calendar months start at 0, so 1 is added. For example, March has
                    // Calendar.MONTH 2 and is written as 3.
                    builder.append( cal.get( Calendar.MONTH ) + 1 ).append( ',' );
                    builder.append( cal.get( Calendar.DAY_OF_MONTH ) ).append( ',' );
                    builder.append( cal.get( Calendar.HOUR_OF_DAY ) ).append( ',' );
                    builder.append( cal.get( Calendar.MINUTE ) ).append( ',' );
                    builder.append( cal.get( Calendar.SECOND ) );
                    builder.append( ")" );
                    break;
                case 9:
                    builder.append( "Date" );
                    builder.append( "(" );
                    builder.append( cal.get( Calendar.YEAR ) ).append( ',' );
                    builder.append( cal.get( Calendar.MONTH ) + 1 ).append( ',' );
                    builder.append( cal.get( Calendar.DAY_OF_MONTH ) );
                    builder.append( ")" );
                    break;
                case 10:
                    builder.append( "Time" );
                    builder.append( "(" );
                    builder.append( cal.get( Calendar.HOUR_OF_DAY ) ).append( ',' );
                    builder.append( cal.get( Calendar.MINUTE ) ).append( ',' );
                    builder.append( cal.get( Calendar.SECOND ) );
                    builder.append( ")" );
                    break;
            }
            return builder.toString();
        }
        // numeric and boolean values are written unquoted
        if( type == 6 || type == 7 || type == 8 )
        {
            return value.toString();
        }
        // Every other type is written as a double-quoted string, with embedded quotes doubled, so
        // a"b becomes "a""b". String.valueOf turns a null value into the text null.
        return "\"" + String.valueOf( value ).replace( "\"", "\"\"" ) + "\"";
    }

    /**
     * Converts an operand into the text that toXml writes. A Date is stored as its millisecond
     * count so that parseValue can rebuild it exactly, and null is stored as an empty string.
     */
    private String toStorageString( Object value )
    {
        if( value instanceof java.util.Date )
        {
            return Long.toString( ( (java.util.Date)value ).getTime() );
        }
        return value != null ? value.toString() : "";
    }

    /**
     * Reverses toStorageString according to the field's value type. Numbers always come back as
     * Double, even if they were stored from an Integer, and types not listed here yield null.
     */
    private Object parseValue( String text )
    {
        Object value = null;
        try
        {
            // This dereferences the field, so the Field element has to come before the
            // ExpressionValue element in the XML. toXml writes them in that order.
            switch( field.getValueType() )
            {
                case 15:
                case 9:
                case 10:
                    long time = Long.parseLong( text );
                    value = new java.util.Date( time );
                    break;
                case 6:
                case 7:
                    value = Double.valueOf( text );
                    break;
                case 8:
                    value = Boolean.valueOf( text );
                    break;
                case 11:
                    value = text;
                    break;
                default:
                    break;
            }
        }
        catch( NumberFormatException ex )
        {
            // unparsable values are returned as null
        }
        return value;
    }

    /**
     * Two expressions are equal when they render the same SQL-like text. An invalid expression
     * makes toSqlText throw IllegalStateException from inside equals.
     */
    @Override
    public boolean equals( Object obj )
    {
        if( obj instanceof FilterExpression )
        {
            return this.toSqlText().equals( ( (FilterExpression)obj ).toSqlText() );
        }
        return false;
    }

    /**
     * Returns a deep copy of this {@link ModelElement}
     *
     * @return a copy.
     */
    public FilterExpression copy()
    {
        // Goes through the checking constructor, so the copy gets its operatorKind recomputed from
        // the operator rather than taken from this object. The field and the operand values are
        // copied.
        return new FilterExpression( getField().copy(), operator,
                                     value.copy() );
    }

    @Override
    public Element toXml( Document doc, Locale locale )
    {
        Element e = doc.createElement( ElementName.Expression.name() );
        e.appendChild( field.toXml( doc, locale ) );
        Element op = doc.createElement( ElementName.Operation.name() );
        // The operator is stored by its numeric code, which fromXml maps back with
        // FilterOperator.fromCode.
        op.setAttribute( AttributeName.value.name(), Integer.toString( operator.getCode() ) );
        e.appendChild( op );
        Element value = doc.createElement( ElementName.ExpressionValue.name() );
        // Null operands are skipped, so a one-operand value produces one CDATA child and a
        // zero-operand value produces none. fromXml relies on that child count.
        if( this.value.getFirst() != null )
        {
            value.appendChild( doc.createCDATASection( toStorageString( this.value.getFirst() ) ) );
        }
        if( this.value.getSecond() != null )
        {
            value.appendChild( doc.createCDATASection( toStorageString( this.value.getSecond() ) ) );
        }
        e.appendChild( value );
        e.setAttribute( AttributeName.operator.name(), Integer.toString( operatorKind ) );
        return e;
    }

    @Override
    public void fromXml( Element element )
    {
        NodeList items = element.getChildNodes();
        // getAttribute returns an empty string for a missing attribute, which fails to parse, so
        // operatorKind keeps its current value.
        String operatorAttribute = element.getAttribute( AttributeName.operator.name() );
        if( operatorAttribute != null )
        {
            try
            {
                operatorKind = Integer.parseInt( operatorAttribute );
            }
            catch( NumberFormatException e1 )
            {
                // do nothing, operator has default value
            }
        }
        ElementName c;
        for( int i = 0; i < items.getLength(); i++ )
        {
            Node node = items.item( i );
            if( node instanceof Element )
            {
                String tagName = node.getNodeName();
                // The enum valueOf throws IllegalArgumentException for a child tag name that is
                // not an ElementName constant.
                c = ElementName.valueOf( tagName );
                switch( c )
                {
                    case Field:
                        field = (ReportField)ModelFactory.create( (Element)node );
                        break;
                    case Operation:
                        // Unparsable text falls back to code 0, which fromCode maps to OR. A code
                        // that fromCode does not know throws IllegalArgumentException.
                        int op = 0;
                        String opStr = ( (Element)node ).getAttribute( AttributeName.value.name() );
                        try
                        {
                            op = Integer.parseInt( opStr );
                        }
                        catch( NumberFormatException nfe )
                        {
                            // use default value
                        }
                        operator = FilterOperator.fromCode( op );
                        break;
                    case ExpressionValue:
                        // With a single CDATA child, the first and last child are the same node,
                        // so only the first operand is set. The identity check below prevents that
                        // node from being read twice as the second operand.
                        Node firstOperand = ( (Element)node ).getFirstChild();
                        Node secondOperand = ( (Element)node ).getLastChild();
                        value = new ExpressionValue();
                        if( firstOperand != null )
                        {
                            value.setFirst( parseValue( firstOperand.getTextContent() ) );
                        }
                        else if( field != null )
                        {
                            // an empty string value of a string field
                            if( field.getValueType() == 11 )
                            {
                                // An empty string operand was written without any CDATA child, so
                                // for a string field the absence of children is read back as ""
                                // rather than null.
                                value.setFirst( "" );
                            }
                        }
                        if( firstOperand != null && firstOperand != secondOperand )
                        {
                            value.setSecond( parseValue( secondOperand.getTextContent() ) );
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean isEmpty2()
    {
        // Reports an expression as empty when it was built with the no-argument constructor and
        // fromXml has not yet supplied a field and an operator.
        return field == null || operator == null;
    }

    /**
     * Return the operator kind.
     * 
     * @return the operator kind. 0 if combined with OR inside its group, 1 if combined with AND
     */
    public int getOperatorKind()
    {
        return operatorKind;
    }

    @Override
    public ModelElement copyModel()
    {
        return copy();
    }
}
