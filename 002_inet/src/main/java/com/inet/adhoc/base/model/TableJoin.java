package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;

/**
 * Define the join type. For example an inner or outer join.
 */
public class TableJoin extends ModelElement
{

    /**
     * Join type index, 0 to 3 as enforced by setType; getJoinTypeName maps 0 inner, 1 left outer,
     * 2 right outer, 3 full outer.
     */
    private int type;

    /**
     * Every link joins the same two table sources, and the first link fixes which one counts as
     * table A and which as table B.
     */
    private List<JoinLink> links = new ArrayList<>();

    /**
     * Creates a new join for table A and B with an explicit link with the given restriction.
     *
     * @param fieldA a field from table A
     * @param fieldB another field from table B
     * @param type the table join type, 0 to 3
     * @param operation the operation between the fields, 0 to 5
     */
    public TableJoin( ReportField fieldA, ReportField fieldB, int type, int operation )
    {
        setType( type );
        // The public constructor always creates one link, so the table name getters work on any
        // join built through it.
        links.add( new JoinLink( fieldA, fieldB, operation, this ) );
    }

    /**
     * Leaves the join without links; copy and fromXml fill it afterwards. Until a link exists,
     * getFirstTableName and getSecondTableName throw IndexOutOfBoundsException.
     */
    TableJoin()
    {

    }

    /**
     * Removes the given link from the join. If the link is not contained in the join, this
     * operation has no effect.
     *
     * @param link the link to remove
     * @return true if the link was removed
     */
    public boolean removeLink( JoinLink link )
    {
        // Removing the last link leaves an empty join: isEmpty2 turns true and the table name
        // getters and addLink start throwing.
        return links.remove( link );
    }

    /**
     * Get amount of links
     *
     * @return the number of links
     */
    public int getLinkCount()
    {
        return links.size();
    }

    /**
     * Get the name of the first tablesource
     *
     * @return the tablesource name
     */
    public String getFirstTableName()
    {
        // Table A is taken from the first link only; this throws IndexOutOfBoundsException if the
        // join has no links.
        return links.get( 0 ).getFirstField().getTableSourceName();
    }

    /**
     * Get the name of the second tablesource
     *
     * @return the tablesource name
     */
    public String getSecondTableName()
    {
        return links.get( 0 ).getSecondField().getTableSourceName();
    }

    /**
     * Get all links of this join
     *
     * @return all links of this join
     */
    public JoinLink[] getLinks()
    {
        // Returns a fresh array, so changing it does not change the join's links.
        return links.toArray( new JoinLink[0] );
    }

    /**
     * Creates a new {@link JoinLink} between the given fields and with comparison.
     *
     * @param firstField first tablefield
     * @param secondField the other tablefield
     * @param comparison the comparison, 0 to 5
     * @return the new {@link JoinLink}
     * @throws IllegalArgumentException if the table names dont match or if the fields were invalid.
     */
    public JoinLink addLink( ReportField firstField, ReportField secondField, int comparison )
    {
        // Both names come from the first link, so addLink needs at least one existing link.
        String firstTable = getFirstTableName();
        String secondTable = getSecondTableName();
        // Fields given in the join's own orientation are stored unchanged.
        if( firstTable.equals( firstField.getTableSourceName() ) && secondTable.equals( secondField.getTableSourceName() ) )
        {
            JoinLink tj = new JoinLink( firstField, secondField, comparison, this );
            links.add( tj );
            return tj;
        }
        // Fields given the other way round are swapped, so a link's first field always belongs to
        // table A. With a join orders→customers, adding (customers.id, orders.cid) stores
        // (orders.cid, customers.id).
        if( firstTable.equals( secondField.getTableSourceName() ) && secondTable.equals( firstField.getTableSourceName() ) )
        {
            JoinLink tj = new JoinLink( secondField, firstField, comparison, this );
            links.add( tj );
            return tj;
        }
        throw new IllegalArgumentException( "Illegal Tablesource names" );
    }

    /**
     * Find a {@link TableJoin} for the given fields.
     *
     * @param joins list of {@link TableJoin}
     * @param firstField not null
     * @param secondField not null
     * @return a join or null if there is none
     */
    public static TableJoin findJoin( List<TableJoin> joins, ReportField firstField, ReportField secondField )
    {
        // Matches either orientation and returns the first join for that table pair in list order.
        for( TableJoin join : joins )
        {
            String firstTable = join.getFirstTableName();
            String secondTable = join.getSecondTableName();
            if( firstTable.equals( firstField.getTableSourceName() ) && secondTable.equals( secondField.getTableSourceName() ) )
            {
                return join;
            }
            if( firstTable.equals( secondField.getTableSourceName() ) && secondTable.equals( firstField.getTableSourceName() ) )
            {
                return join;
            }
        }
        return null;
    }

    /**
     * Test if the given fields can be linked.<br>
     * A link can not be done if:
     * <ul>
     * <li>the type is different
     * <li>the fields have the same tablesource
     * <li>the fields are already linked (one link is enough)
     * </ul>
     *
     * @param joins a list of {@link TableJoin}s
     * @param firstField not null
     * @param secondField not null
     * @return <code>true</code> if we can link, <code>false</code> else.
     */
    public static boolean canLink( List<TableJoin> joins, ReportField firstField, ReportField secondField )
    {
        // Null fields never link, even though the parameters are documented as not null.
        if( firstField == null || secondField == null )
        {
            return false;
        }

        // Only fields of the same value type may be compared in a link.
        if( firstField.getValueType() != secondField.getValueType() )
        {
            return false;
        }

        // A link always needs two different table sources; JoinLink rejects the same case.
        if( firstField.getTableSourceName().equals( secondField.getTableSourceName() ) )
        {
            return false;
        }

        if( joins != null )
        {
            // A null join list means there is nothing to compare against, so any remaining pair
            // can be linked.
            TableJoin item = findJoin( joins, firstField, secondField );
            if( item != null )
            {
                // we can have more than one link, but one link is enough
                for( JoinLink tj : item.getLinks() )
                {
                    ReportField f1 = tj.getFirstField();
                    ReportField f2 = tj.getSecondField();

                    // The pair counts as already linked in either orientation and with any
                    // operation, so a second link between the same two fields is refused.
                    if( ( f1.equals( firstField ) || f1.equals( secondField ) ) && ( f2.equals( firstField ) || f2.equals( secondField ) ) )
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Typbedingung wie: inner, outer,...
     *
     * @return Typbedingung wie: inner, outer,...
     */
    public int getType()
    {
        return type;
    }

    /**
     * Typbedingung wie: inner, outer,...
     *
     * @param type Typbedingung wie: inner, outer,... (0 to 3)
     */
    public void setType( int type )
    {
        // Checked before assignment, so an invalid type leaves the old value in place.
        checkType( type );
        this.type = type;
    }

    /**
     * @param type the join type, valid from 0 to 3
     */
    private void checkType( int type )
    {
        if( type < 0 || type > 3 )
        {
            throw new IllegalArgumentException( "illegal argument 'type' " + type );
        }
    }

    /**
     * Creates a copy of this instance.
     *
     * @return copy
     */
    public TableJoin copy()
    {
        // Uses the no-link constructor and sets type directly; the value was already checked when
        // it was set on this join.
        TableJoin copy = new TableJoin();
        copy.type = type;
        for( JoinLink link : links )
        {
            // Links are rebuilt with the copy as owner, but the ReportField objects are the same
            // ones this join holds.
            copy.links.add( new JoinLink( link.getFirstField(), link.getSecondField(), link.getOperation(), copy ) );
        }
        return copy;
    }

    @Override
    public Element toXml( Document doc, Locale locale )
    {
        Element element = doc.createElement( ElementName.Join.name() );
        // The type is written as its number, so fromXml can read it back with Integer.parseInt.
        AttributeName.setAttributeValue( element, AttributeName.type, String.valueOf( type ) );
        for( JoinLink link : links )
        {
            ReportField a = link.getFirstField();
            ReportField b = link.getSecondField();
            int op = link.getOperation();

            Element linkElement = doc.createElement( ElementName.Link.name() );
            AttributeName.setAttributeValue( linkElement, AttributeName.operation, String.valueOf( op ) );

            // Field order in the XML keeps the link orientation: first field, then second field.
            // fromXml reads them back in that order.
            linkElement.appendChild( a.toXml( doc, locale ) );
            linkElement.appendChild( b.toXml( doc, locale ) );

            element.appendChild( linkElement );
        }
        return element;
    }

    @Override
    public void fromXml( Element element )
    {
        // Clearing first makes a repeated fromXml replace the links instead of appending to them.
        links.clear();
        // Throws NumberFormatException if the attribute does not hold an integer.
        type = Integer.parseInt( AttributeName.getAttributeValue( element, AttributeName.type ) );

        NodeList nodeList = element.getChildNodes();
        for( int i = 0; i < nodeList.getLength(); i++ )
        {
            Node element2 = nodeList.item( i );
            if( ElementName.Link.name().equals( element2.getNodeName() ) )
            {
                Element linkNode = (Element)element2;
                int op = Integer.parseInt( AttributeName.getAttributeValue( linkNode, AttributeName.operation ) );
                NodeList childNodes = linkNode.getElementsByTagName( ElementName.Field.name() );
                ReportField ta = new ReportField();
                // The link element's two field elements; whitespace text between them is skipped.
                ta.fromXml( (Element)childNodes.item( 0 ) );

                ReportField tb = new ReportField();
                tb.fromXml( (Element)childNodes.item( 1 ) );

                // create new
                links.add( new JoinLink( ta, tb, op, this ) );
            }
        }
    }

    @Override
    public boolean equals( Object obj )
    {
        if( obj instanceof TableJoin )
        {
            TableJoin eq = (TableJoin)obj;
            // Equal joins need the same type and the same links in the same order, with
            // orientation counted.
            if( type != eq.type )
            {
                return false;
            }
            return links.equals( eq.links );
        }
        return false;
    }

    /**
     * @param comparison the comparison
     * @return description of the comparison
     */
    public static String getComparisonName( int comparison )
    {
        // The cases follow the operation range 0 to 5 that JoinLink accepts.
        switch( comparison )
        {
            case 0:
                return Messages.getMessage( "VisualLink.equal" );
            case 1:
                return Messages.getMessage( "VisualLink.greater" );
            case 2:
                return Messages.getMessage( "VisualLink.greater_equal" );
            case 3:
                return Messages.getMessage( "VisualLink.lesser" );
            case 4:
                return Messages.getMessage( "VisualLink.lesser_equal" );
            case 5:
                return Messages.getMessage( "VisualLink.not_equal" );
        }
        // Values outside 0 to 5 get an empty name instead of an exception.
        return "";
    }

    /**
     * Creates a name for a join type
     *
     * @param joinType the join type
     * @return the name of join type
     */
    public static String getJoinTypeName( int joinType )
    {
        switch( joinType )
        {
            case 0:
                return Messages.getMessage( "VisualLink.inner" );
            case 1:
                return Messages.getMessage( "VisualLink.left_outer" );
            case 2:
                return Messages.getMessage( "VisualLink.right_outer" );
            case 3:
                return Messages.getMessage( "VisualLink.full_outer" );
        }
        // Types outside 0 to 3 get an empty name instead of an exception.
        return "";
    }

    /**
     * @return if the join has no links
     */
    @Override
    public boolean isEmpty2()
    {
        // A join without links has no table pair, so it counts as empty.
        return links.size() == 0;
    }

    /**
     * @see com.inet.adhoc.base.model.ModelElement#copyModel()
     */
    @Override
    public ModelElement copyModel()
    {
        return copy();
    }
}
