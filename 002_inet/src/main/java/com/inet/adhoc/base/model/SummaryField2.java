package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.diff.FieldMatcher;
import com.inet.adhoc.base.model.diff.FieldRemover;
import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;

/**
 * A summary of a field, calculated with a summary operation.
 */
public class SummaryField2 extends ModelElement implements FieldRemover, FieldMatcher, Emptiable {

    /**
     * An enumeration of supported summary operations.
     */
    public enum SummaryOperation {
        Sum,
        Average,
        Variance,
        StdDeviation,
        Maximum,
        Minimum,
        Count,
        PopVariance,
        PopStdVariance,
        DistinctCount,
        Correlation,
        Covariance,
        WeightedAverage,
        Median,
        Percentile,
        NthLargest,
        NthSmallest,
        Mode,
        NthMostFrequent,
        Percentage,
        NoSummaryOperation;

        /**
         * Only NoSummaryOperation is left out of this array, so a designer can never offer it,
         * while buildDefaultName still handles it.
         */
        private final static SummaryOperation[] selectableOperations =
            new SummaryOperation[] {Sum, Average, Variance, StdDeviation, Maximum, Minimum,
                Count, PopVariance, PopStdVariance, DistinctCount, Correlation, Covariance,
                WeightedAverage, Median, Percentile, NthLargest, NthSmallest, Mode, NthMostFrequent,
                Percentage};

        /**
         * Get the list of operations available in the selection list of a summary field designer.
         *
         * @return an array of operations.
         */
        public static SummaryOperation[] getSelectableOperations() {
            // The shared array itself is returned, so a caller that writes into it changes the
            // list for every later caller.
            return selectableOperations;
        }

        /**
         * Get the localization key of a summary operation.
         *
         * @return the localization key
         */
        public String getLocalizationKey() {
            // The key is built from the constant's name, so renaming a constant changes its
            // message key, and the name written to XML by toXml.
            return "SumOperation." + super.name();
        }

        /**
         * Whether this summary operation operates on more than one column.
         *
         * @return <code>true</code> if this summary operation operates on more than one column,
         *         <code>false</code> else.
         */
        public boolean takesSecondColumn() {
            // Only these three operations use the secondary field; for every other operation it
            // may still be set but takes no part here.
            switch (this) {
                case Correlation:
                case Covariance:
                case WeightedAverage:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Whether this operation can operate on a parameter called "nth".
         *
         * @return <code>true</code> if this operation supports nth.
         */
        public boolean takesNth() {
            // The nth value is still stored and written for every other operation, and
            // buildDefaultName always passes it to the message format.
            switch (this) {
                case Percentile:
                case NthLargest:
                case NthSmallest:
                case NthMostFrequent:
                    return true;
                default:
                    return false;
            }
        }
    }

    private ReportField field;

    private ReportField secondaryField;

    /**
     * Defaults to 1, so a summary that never calls setNth still has a usable nth for operations
     * like NthLargest.
     */
    private int nth = 1;

    private SummaryOperation operation;

    private GroupingField group;

    private String name;

    /**
     * @param field
     * @param locale
     * @param vmCompatible
     */
    public SummaryField2( ReportField field, Locale locale, boolean vmCompatible ) {

        // The field must be set before the operation and the name, because buildDefaultName reads
        // both from this instance.
        setField( field );
        // value types 6 and 7 are summed up, all others are counted
        if( field.getValueType() != 6 && field.getValueType() != 7 ) {
            setOperation( SummaryOperation.Count );
        } else {
            setOperation( SummaryOperation.Sum );
        }
        // The vmCompatible flag is passed as the uselabel argument, so true makes the default name
        // use the field label.
        name = buildDefaultName( this, vmCompatible, locale );
    }

    /**
     * Constructor for "package" entity instantiation
     */
    SummaryField2() {
        // enable brief xml parse
    }

    /**
     * Gets the field that is summed up.
     *
     * @return The current value of the field property of the summary.
     */
    public ReportField getField() {
        return field;
    }

    /**
     * Sets the field that is summed up. Both the name and the value type must be set.
     *
     * @param field
     *            The new value of the field property.
     */
    public void setField( ReportField field ) {

        if( field == null ) {
            throw new IllegalArgumentException( "Parameter 'field' is null." );
        }

        this.field = field;
    }

    /**
     * @return a second column (for summary operations like WeightedAverage).
     */
    public ReportField getSecondaryField() {
        return secondaryField;
    }

    /**
     * @param secondaryField
     *            sets the second column
     */
    public void setSecondaryField( ReportField secondaryField ) {
        this.secondaryField = secondaryField;
    }

    /**
     * @return the nth value (for summary operations which have this as parameter)
     */
    public int getNth() {
        return nth;
    }

    /**
     * Sets the nth of this summary field. The value must be >= 0. It is meaningful only for operations which take an
     * nth value, but it can be set for other operations as well.
     *
     * @param nth
     *            The new value of the nth property.
     */
    public void setNth( int nth ) {

        if( nth < 0 ) {
            throw new IllegalArgumentException( "Parameter 'nth' is less than zero." );
        }

        this.nth = nth;
    }

    /**
     * @return see {@link SummaryOperation}
     */
    public SummaryOperation getOperation() {
        return operation;
    }

    /**
     * Sets the summary operation type to perform on calculating.
     *
     * @param operation
     *            The new value of the operation property.
     */
    public void setOperation( SummaryOperation operation ) {

        if( operation == null ) {
            throw new IllegalArgumentException( "Parameter 'operation' is null" );
        }

        this.operation = operation;
    }

    /**
     * @return see {@link GroupingField}
     */
    public GroupingField getGroup() {
        return group;
    }

    /**
     * @param group
     *            see {@link GroupingField}
     */
    public void setGroup( GroupingField group ) {
        this.group = group;
    }

    public String getName() {
        return name;
    }

    /**
     * Sets the name of the summary. The name must not be <code>null</code> or an empty string.
     *
     * @param name
     *            The new value of the name property.
     */
    public void setName( String name ) {

        if( name == null || name.length() == 0 ) {
            throw new IllegalArgumentException( "Null or empty string as name not permitted" );
        }

        this.name = name;
    }

    /**
     * Creates and returns a safe copy of this instance.
     *
     * @return A copy of this instance.
     */
    public SummaryField2 copy() {

        // Building through the public constructor recomputes a default name with the default
        // locale; that name is overwritten below.
        SummaryField2 copy = new SummaryField2( field.copy(), Locale.getDefault(), false );

        copy.group = group == null ? null : group.copy();
        copy.secondaryField = secondaryField == null ? null : secondaryField.copy();
        copy.nth = nth;
        copy.operation = operation;
        // Plain fields are assigned directly so the copy is exact and the setters' null and range
        // checks are not run again.
        copy.name = name;
        return copy;
    }

    @Override
    public Element toXml(Document ownerDocument, Locale locale) {
        Element element = ownerDocument.createElement( ElementName.Sum.name() );

        AttributeName.setAttributeValue( element, AttributeName.nth, String.valueOf( nth ) );
        AttributeName.setAttributeValue( element, AttributeName.operation, String.valueOf( operation ) );
        AttributeName.setAttributeValue( element, AttributeName.name, name );

        // The primary field is always written as the first child, and fromXml relies on that
        // order.
        element.appendChild( field.toXml( ownerDocument, locale ) );

        if( secondaryField != null )
            element.appendChild( secondaryField.toXml( ownerDocument, locale ) );

        if( group != null ) {
            element.appendChild( group.toXml( ownerDocument, locale ) );
        }

        return element;
    }

    @Override
    public void fromXml( Element element ) {

        // A missing or non-numeric nth attribute makes parseInt throw, and an unknown operation
        // name makes valueOf throw.
        nth = Integer.parseInt( AttributeName.getAttributeValue( element, AttributeName.nth ) );
        operation = SummaryOperation.valueOf( AttributeName.getAttributeValue( element, AttributeName.operation ) );
        name = AttributeName.getAttributeValue( element, AttributeName.name );

        NodeList nl = element.getChildNodes();
        field = new ReportField();
        // The first child element is taken as the primary field; whitespace text is skipped.
        Element primary = XmlUtil.firstElement( element );
        field.fromXml( primary );
        for( int i = 0; i < nl.getLength(); i++ ) {
            Node node = nl.item( i );
            // The primary field is read above, so any later Field element is taken as the
            // secondary field. If there are several, the last one wins.
            if( node != primary && ElementName.Field.name().equals( node.getNodeName() ) ) {
                secondaryField = new ReportField();
                secondaryField.fromXml( (Element)node );
            } else if( ElementName.Group.name().equals( node.getNodeName() ) ) {
                // group field
                group = new GroupingField();
                group.fromXml( (Element)node );
            }
        }
    }

    /**
     * Checks the passed object for equality with this instance. The check is based on all properties (including name).
     *
     * @param obj
     *            The object to compare with this instance.
     * @return True if the object is equal to this instance; otherwise, false.
     */
    public boolean equals( Object obj ) {

        if( !( obj instanceof SummaryField2 ) ) {
            return false;
        }

        SummaryField2 other = (SummaryField2)obj;
        // A summary built with the package constructor and never read from XML has a null field
        // and name, so calling equals on it throws.
        return field.equals( other.field )
            && ( secondaryField == null ? other.secondaryField == null
                : secondaryField.equals( other.secondaryField ) )
            && ( group == null ? other.group == null : group.equals( other.group ) )
            && nth == other.nth
            && operation == other.operation
            && name.equals( other.name );
    }

    /**
     * Get the localized default display name for the specified summary field.
     *
     * @param summary
     *            the summary field
     * @param uselabel
     *            if <code>false</code>, use the field name; if <code>true</code>, use the field label, or if it is
     *            <code>null</code> or empty, the field name. If a function is passed as <code>summary</code> parameter,
     *            this parameter is ignored.
     * @param l
     *            the locale
     * @return the default name of the specified summary field.
     */
    public static String buildDefaultName( SummaryField2 summary, boolean uselabel, Locale l ) {

        StringBuffer buffer = new StringBuffer();
        if( summary.getOperation() != SummaryOperation.NoSummaryOperation ) {
            Object[] operationArgs;
            // The nth value is passed even when the message for the operation has no placeholder
            // for it; in that case the format ignores it.
            operationArgs = new Object[] {Integer.valueOf( summary.getNth() )};

            buffer.append( Messages.getFormattedMessage( l, summary.getOperation().getLocalizationKey(),
                operationArgs ) );
            buffer.append( " " )
                .append( Messages.getLocalizedMessage( l, "SumOperation.SumSeparator" ) )
                .append( " " );
        }
        // The result reads as "<operation> <separator> <field>", or only the field label for
        // NoSummaryOperation.
        buffer.append( summary.getField().getLabel( uselabel ) );

        return buffer.toString();
    }

    /**
     * Create a unique name for the specified summary field.
     *
     * @param summary
     *            the summary field
     * @param existingNames
     *            the existing names
     * @param uselabel
     *            if <code>false</code>, use the field name; if <code>true</code>, use the field label, or if it is
     *            <code>null</code> or empty, use the field name.
     * @param l
     *            the locale
     * @return a unique name for the specified summary field.
     */
    public static String uniqueName( SummaryField2 summary, String[] existingNames, boolean uselabel, Locale l ) {

        // The base name is built with the passed uselabel flag.
        String name = buildDefaultName( summary, uselabel, l );
        String pattern = name + " #";

        boolean nameExists = false;
        int numExistingPatternNames = 0;
        for( String existingName : existingNames ) {
            // Tests for String.startsWith() first in order to save some cycles.
            if( existingName.startsWith( name ) ) {
                if( existingName.equals( name ) ) {
                    nameExists = true;
                } else if( existingName.startsWith( pattern ) ) {
                    try {
                        // With pattern "Sum of X #", the name "Sum of X #3" gives 3. The highest
                        // number found is kept, so the next free number follows it.
                        int i = Integer.parseInt( existingName.substring( pattern.length() ) );
                        numExistingPatternNames = Math.max( numExistingPatternNames, i );
                    } catch( NumberFormatException dropped ) {
                        // Ignore names whose suffix is not a number
                    }
                }
            }
        }

        // A numbered name is produced only when the bare name is taken. For example, if "N" and "N
        // #2" exist, the result is "N #3", and if only "N" exists, the result is "N #1".
        if( nameExists ) {
            return pattern + ( numExistingPatternNames + 1 );
        }
        return name;
    }

    @Override
    public List<ModelElement> getChildren() {
        List<ModelElement> list = new ArrayList<ModelElement>();
        list.add( field );
        if( secondaryField != null ) {
            list.add( secondaryField );
        }
        if( group != null ) {
            list.add( group );
        }
        return list;
    }

    @Override
    public boolean matches( ModelElement obj ) {
        if( !( obj instanceof SummaryField2 ) ) {
            return false;
        }

        SummaryField2 other = (SummaryField2)obj;
        // Two summaries match by name alone, so a changed operation or field on a summary with the
        // same name still counts as the same element.
        return name.equals( other.name );
    }

    @Override
    public List<ModelElement> removeFields( List<? extends ModelElement> fields2remove ) {
        for( ModelElement field2remove : fields2remove ) {
            if( field2remove instanceof FormattedField ) {
                ReportField refColumn = ( (FormattedField)field2remove ).getField();
                // A formatted field counts as a reference to its underlying column, so removing
                // that column removes this summary too.
                if( field.matches( refColumn ) ) {
                    List<ModelElement> result = new ArrayList<ModelElement>();
                    result.add( this );
                    return result;
                }
            }

            // Only the primary and secondary fields are checked. A match on the group does not
            // remove the summary.
            if( field.matches( field2remove ) || secondaryField != null
                && secondaryField.matches( field2remove ) ) {
                List<ModelElement> result = new ArrayList<ModelElement>();
                result.add( this );
                return result;
            }
        }

        // Null, not an empty list, means nothing is to be removed.
        return null;
    }

    @Override
    public boolean isEmpty2() {
        return field == null || operation == null;
    }

    /**
     * Get the operations which are supported for the specified ReportField. With the reduced parameter, it is possible
     * to tell, that no maximum/minimum of a range field and no maximum/minimum of a string field can be shown.
     *
     * @param rf
     *            the column, to which the operations are requested.
     * @param reduced
     *            True, if the result should be reduced to the most needed operation.
     * @return a List of {@link SummaryOperation}.
     */
    public static List<SummaryOperation> applicableOperations( ReportField rf, boolean reduced ) {
        List<SummaryOperation> result = new ArrayList<SummaryOperation>();
        int valueType = rf.getValueType();
        boolean isRange = valueType == 10 || valueType == 9
            || valueType == 15;
        boolean isDecimal = valueType == 6 || valueType == 7;
        boolean isString = valueType == 11;
        for( SummaryOperation operation : SummaryOperation.getSelectableOperations() ) {
            // Allow 'Count' and 'DistinctCount' operations on all columns
            if( operation == SummaryOperation.Count || operation == SummaryOperation.DistinctCount ) {
                result.add( operation );
                continue;
            }

            // Decimal columns accept every selectable operation; the reduced flag does not limit
            // them.
            if( isDecimal ) {
                result.add( operation );
                continue;
            }

            // Do not allow 'Average', 'Sum' and so on on all other columns
            if( isRange && !reduced ) {
                switch( operation ) {
                    case Maximum:
                    case Minimum:
                    case NthLargest:
                    case NthSmallest:
                    case Mode:
                    case NthMostFrequent:
                        result.add( operation );
                        break;
                    default:
                }
            } else if( isString && !reduced ) {
                switch( operation ) {
                    case Maximum:
                    case Minimum:
                        result.add( operation );
                        break;
                    default:
                }
            }
        }
        return result;
    }

    @Override
    public ModelElement copyModel() {
        return copy();
    }

}
