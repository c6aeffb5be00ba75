package com.inet.adhoc.base.model.filter;

import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.Emptiable;
import com.inet.adhoc.base.model.ModelFactory;
import com.inet.adhoc.base.model.diff.FieldRemover;
import com.inet.adhoc.base.xml.ElementName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The {@link FilterSet} is the separate object containing all Filters in a Report.
 * It contains a list of expressions and is able to translate them into a SQL
 * like String. They are stored in groups, where each group is represented by adding those
 * to an {@link ArrayList}. The filters are in the same group, if they refer to the same field.
 * If an expression is added to the set, where there is no group referring to the same field
 * as in the expression, a new group is added. Inside a group, the expressions with operator
 * kind 0 are combined with OR and surrounded by brackets, if there is more than one. The
 * expressions with operator kind 1 (the negated operators) are combined with AND. Everything
 * else is combined with AND.
 */
public class FilterSet extends ModelElement implements FieldRemover, Emptiable
{

    private ValueObjectList<ValueObjectList<FilterExpression>> groups;

    /**
     * Any change to the groups must reset this to null, otherwise buildText returns stale text.
     */
    private String cachedText;

    /**
     * Create a new and empty set.
     */
    public FilterSet()
    {
        groups = new ValueObjectList<>();
        groups.setItems( new ArrayList<ValueObjectList<FilterExpression>>() );
    }

    /**
     * @return the groups of this filter, each of again containing a list of filters
     */
    public ValueObjectList<ValueObjectList<FilterExpression>> getGroups()
    {
        return groups;
    }

    /**
     * @param expr the expression to add
     * @return true if expression was added
     */
    public boolean addExpression( FilterExpression expr )

    {
        if( expr == null )
        {
            throw new IllegalArgumentException( "null argument expr" );
        }
        cachedText = null;
        final ValueObjectList<FilterExpression> group = findGroup( expr );
        if( group != null )
        {
            List<FilterExpression> groupsItems = group.getItems();
            // Kind-1 expressions go at the end. Kind-0 expressions are placed before the first
            // kind-1 expression, which keeps the ORed entries ahead of the ANDed ones.
            if( expr.getOperatorKind() == 1 )
            {
                return groupsItems.add( expr );
            }
            for( int i = 0; i < groupsItems.size(); i++ )
            {
                if( groupsItems.get( i ).getOperatorKind() != 0 )
                {
                    groupsItems.add( i, expr );
                    return true;
                }
            }
            return groupsItems.add( expr );
        }
        ValueObjectList<FilterExpression> valueObjectList = new ValueObjectList<>();
        valueObjectList.setItems( new ArrayList<FilterExpression>() );
        valueObjectList.getItems().add( expr );
        // Adding an expression clears cachedText, so the text is rebuilt on the next call.
        return groups.getItems().add( valueObjectList );
    }

    private ValueObjectList<FilterExpression> findGroup( FilterExpression expr )
    {
        if( groups.getSize() > 0 )
        {
            for( ValueObjectList<FilterExpression> group : groups.getItems() )
            {
                // Groups are matched by the display name of the first expression's field, not by
                // field identity.
                if( !group.getItems().isEmpty()
                    && group.getItems().get( 0 ).getField().getDisplayName()
                        .equals( expr.getField().getDisplayName() ) )
                {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Returns a SQL like string representing all expressions of this object.
     *
     * @return SQL like String
     */
    public String buildText()
    {
        if( cachedText != null )
        {
            return cachedText;
        }
        if( groups == null || groups.getSize() == 0 )
        {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        final List<ValueObjectList<FilterExpression>> groupList = groups.getItems();
        for( int i = 0; i < groupList.size(); i++ )
        {
            // Every group after the first needs a leading AND; appendGroup returns whether the
            // ANDed part of the same group needs a separator.
            boolean somethingAppended = i > 0;
            ValueObjectList<FilterExpression> group = groupList.get( i );
            boolean orExpressions = appendGroup( sb, selectByType( group, 0 ), true,
                                                 somethingAppended );
            appendGroup( sb, selectByType( group, 1 ), false, orExpressions );
        }
        cachedText = sb.toString();
        return cachedText;
    }

    private boolean appendGroup( final StringBuilder sb,
                                 final List<FilterExpression> group,
                                 final boolean isOr,
                                 final boolean leadingAnd )
    {
        if( group.size() == 0 )
        {
            return leadingAnd;
        }
        if( leadingAnd )
        {
            sb.append( ' ' ).append( FilterOperator.AND.getSymbol() ).append( ' ' );
        }
        // Brackets are only needed for ORed lists; a single item, or a list of AND items, joins
        // the outer AND chain directly.
        boolean grouping = group.size() > 1 && isOr;
        if( grouping )
        {
            sb.append( "(" );
        }

        for( int i = 0; i < group.size(); i++ )
        {
            FilterExpression filterExpression = group.get( i );
            if( i > 0 )
            {
                sb.append( ' ' ).append( ( isOr ? FilterOperator.OR : FilterOperator.AND ).getSymbol() )
                    .append( ' ' );
            }
            sb.append( filterExpression.toSqlText() );
        }

        if( grouping )
        {
            sb.append( ")" );
        }

        return true;
    }

    private List<FilterExpression> selectByType( final ValueObjectList<FilterExpression> nested, final int operationType )
    {
        List<FilterExpression> items = nested.getItems();
        // An empty group returns its backing list itself rather than a copy.
        if( items.size() == 0 )
        {
            return items;
        }
        List<FilterExpression> selected = new ArrayList<>();
        for( FilterExpression item : items )
        {
            if( item.getOperatorKind() == operationType )
            {
                selected.add( item );
            }
        }
        return selected;
    }

    /**
     * Returns a deep copy of this {@link ModelElement}
     *
     * @return a copy.
     */
    public FilterSet copy()
    {
        FilterSet fs = new FilterSet();
        if( cachedText != null )
        {
            // Copies of the cached text are taken over as they are; the groups are deep-copied
            // below.
            fs.cachedText = cachedText;
        }
        if( groups.getSize() != 0 )
        {

            for( ValueObjectList<FilterExpression> group : groups.getItems() )
            {
                List<FilterExpression> nested = new ArrayList<>();
                for( FilterExpression expression : group.getItems() )
                {
                    nested.add( expression.copy() );
                }
                ValueObjectList<FilterExpression> valueObjectList = new ValueObjectList<>();
                valueObjectList.setItems( nested );
                fs.groups.getItems().add( valueObjectList );
            }
        }
        return fs;
    }

    @Override
    public boolean equals( Object obj )
    {
        if( !( obj instanceof FilterSet ) )
        {
            return false;
        }
        final FilterSet other = (FilterSet)obj;
        return groups.equals( other.getGroups() );
    }

    @Override
    public Element toXml( Document doc, Locale locale )
    {
        Element e = doc.createElement( ElementName.Filter.name() );
        e.appendChild( doc.createCDATASection( buildText() ) );
        e.appendChild( groups.toXml( doc, locale ) );
        return e;
    }

    @Override
    public void fromXml( Element element )
    {
        NodeList children = element.getChildNodes();
        for( int i = 0; i < children.getLength(); i++ )
        {
            Node node = children.item( i );
            if( node instanceof CDATASection )
            {
                // Text read from the CDATA section is temporary; it is cleared below whenever the
                // groups are present.
                cachedText = ( (CDATASection)node ).getData();
            }
            else if( node instanceof Element )
            {
                ModelElement elem = ModelFactory.create( (Element)node );
                if( elem instanceof ValueObjectList<?> )
                {
                    groups = (ValueObjectList<ValueObjectList<FilterExpression>>)elem;
                }
            }
        }
        if( groups != null )
        {
            cachedText = null; // nuke cached text to force regeneration when needed;
        }
    }

    @Override
    public List<ModelElement> getChildren()
    {
        List<ModelElement> result = new ArrayList<>();
        if( groups.getSize() > 0 )
        {
            for( ValueObjectList<FilterExpression> group : groups.getItems() )
            {
                for( FilterExpression fe : group.getItems() )
                {
                    result.add( fe.getField() );
                }
            }
        }
        return result;
    }

    @Override
    public List<ModelElement> removeFields( List<? extends ModelElement> fieldsToRemove )
    {
        if( groups == null || groups.getSize() == 0 )
        {
            return null;
        }
        // Non-ReportField entries are skipped. Groups left empty are removed, and the index is
        // stepped back so the next group is not skipped. This method always returns null.
        for( ModelElement element : fieldsToRemove )
        {
            if( !( element instanceof ReportField ) )
            {
                continue;
            }
            ReportField field = (ReportField)element;
            for( int i = 0; i < groups.getSize(); i++ )
            {
                List<FilterExpression> expressions = groups.getItems().get( i ).getItems();
                if( expressions == null || expressions.size() == 0 )
                {
                    continue;
                }
                for( int row = 0; row < expressions.size(); row++ )
                {
                    if( field.matches( expressions.get( row ).getField() ) )
                    {
                        // Stepping the index back after remove keeps the element that shifted into
                        // this slot from being skipped.
                        expressions.remove( row-- );
                        cachedText = null;
                    }
                }
                if( expressions.size() == 0 )
                {
                    groups.getItems().remove( i-- );
                }
            }
        }
        return null;
    }

    /**
     * Returns whether this set has no groups.
     * 
     * @return true, if this {@link FilterSet} is empty.
     */
    @Override
    public boolean isEmpty2()
    {
        return groups == null || groups.isEmpty2();
    }

    @Override
    public ModelElement copyModel()
    {
        return copy();
    }
}
