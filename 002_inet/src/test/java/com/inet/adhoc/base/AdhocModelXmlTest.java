/*
 * Round-trips the ad hoc model through XML: each test builds model objects, writes them with toXml
 * into a document from XmlUtil, turns that into bytes, parses them with XmlUtil's builder factory
 * and reads them back with fromXml, then compares with equals. The wizard pages of pages() feed
 * two parameterised tests, one through the compact writer and one through indented transformer
 * output. Other tests pin the copy methods, the hex coding, the typed property map, the model's
 * argument checks and the filter text that FilterSet and FilterExpression build.
 */
package com.inet.adhoc.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import com.inet.adhoc.base.model.ColumnModel;
import com.inet.adhoc.base.model.DataView;
import com.inet.adhoc.base.model.Database2;
import com.inet.adhoc.base.model.FormattedField;
import com.inet.adhoc.base.model.GroupingField;
import com.inet.adhoc.base.model.JoinList;
import com.inet.adhoc.base.model.ModelFactory;
import com.inet.adhoc.base.model.QualifiedName;
import com.inet.adhoc.base.model.ReportEntry;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.ReportInfo;
import com.inet.adhoc.base.model.SortField2;
import com.inet.adhoc.base.model.SummaryField2;
import com.inet.adhoc.base.model.TableJoin;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.model.filter.ExpressionValue;
import com.inet.adhoc.base.model.filter.FilterExpression;
import com.inet.adhoc.base.model.filter.FilterOperator;
import com.inet.adhoc.base.model.filter.FilterSet;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLBoolean;
import com.inet.adhoc.base.xml.XMLByteArray;
import com.inet.adhoc.base.xml.XMLInteger;
import com.inet.adhoc.base.xml.XMLLong;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;

/**
 * The ad hoc model written to XML reads back equal, as the wizard pages travel between client and server.
 */
public class AdhocModelXmlTest
{
    /**
     * Orders.id; shares the name "id" with CUSTOMER_ID, so only the table name tells the two
     * fields apart.
     */
    private static final ReportField ID = new ReportField( "id", "Orders", 6 );

    private static final ReportField CUSTOMER = new ReportField( "customer", "Orders", 6 );

    /**
     * Customers.id, the target of the join from Orders.customer built in pages().
     */
    private static final ReportField CUSTOMER_ID = new ReportField( "id", "Customers", 6 );

    /**
     * The only constant with 11 as third argument; the tests expect format 3 to be refused for it,
     * and IS_NULL on it to add an empty-text test.
     */
    private static final ReportField NAME = new ReportField( "name", "Customers", 11 );

    /** Writes the element as bytes and parses them again, like the request over HTTP. */
    private static Element writeAndParse( XMLValue value ) throws Exception
    {
        // The element is appended as the document root before writing, so writeDocument sees a
        // complete document.
        Document document = XmlUtil.newDocument();
        document.appendChild( value.toXml( document, Locale.ENGLISH ) );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlUtil.writeDocument( document, new StreamResult( out ) );
        // Parsing goes through the same factory as production input, so its parser settings also
        // apply to the test data.
        return XmlUtil.getDocumentBuilderFactory().newDocumentBuilder().parse( new ByteArrayInputStream( out.toByteArray() ) ).getDocumentElement();
    }

    /**
     * Reads hand-written XML text as UTF-8 and returns its root element.
     */
    private static Element parse( String xml ) throws Exception
    {
        return XmlUtil.getDocumentBuilderFactory().newDocumentBuilder().parse( new ByteArrayInputStream( xml.getBytes( StandardCharsets.UTF_8 ) ) ).getDocumentElement();
    }

    /**
     * A fresh Page is filled only from the parsed element, so nothing of the original object can
     * leak into the compared result.
     */
    private static Page readBack( Page page ) throws Exception
    {
        Page read = new Page();
        read.fromXml( writeAndParse( page ) );
        return read;
    }

    @Test
    void columnPageReadsBackEqual() throws Exception
    {
        ColumnModel columns = new ColumnModel();
        columns.getColumns().add( new FormattedField( ID, 3 ) );
        // Format -1 is accepted for NAME, while format 3 is refused for it in
        // modelRulesRefuseWrongValues.
        columns.getColumns().add( new FormattedField( NAME, -1 ) );
        // The list is wrapped in an ArrayList, so the model gets a mutable list rather than the
        // fixed one from List.of.
        columns.setSortFields( new ArrayList<>( List.of( new SortField2( NAME, GroupingField.SortOrder.Descending ) ) ) );
        Page page = new Page( PageType.Column, columns, new ValueObjectList<ReportField>( new ArrayList<>( List.of( ID, NAME ) ) ) );

        Page read = readBack( page );

        assertEquals( page, read );
        // Page equality alone would not show which values differ, so the format and sort order are
        // checked one by one.
        ColumnModel readColumns = (ColumnModel)read.getUserChoices();
        assertEquals( 3, readColumns.getColumns().get( 0 ).getFormat() );
        assertEquals( GroupingField.SortOrder.Descending, readColumns.getSortFields().get( 0 ).getSortOrder() );
    }

    /**
     * Builds a fresh set of five pages with their models; JUnit calls this factory again for each
     * test method that names it.
     */
    static Stream<Page> pages()
    {
        // First argument 0 here; the derived-table test uses 2, and 3 is refused.
        TableSource2 orders = new TableSource2( 0, "Sample", new QualifiedName( null, "dbo", "Orders" ) );
        orders.setFields( new ArrayList<>( List.of( ID, CUSTOMER ) ) );
        TableSource2 customers = new TableSource2( 0, "Sample", new QualifiedName( null, "dbo", "Customers" ) );
        customers.setFields( new ArrayList<>( List.of( CUSTOMER_ID, NAME ) ) );
        Database2 database = new Database2( "Sample" );
        database.setTableSources( new ArrayList<>( List.of( orders, customers ) ) );
        JoinList joins = new JoinList();
        joins.addTableSource( orders );
        joins.addTableSource( customers );
        // Links Orders.customer to Customers.id; both table sources must already be in the join
        // list.
        joins.addJoin( new TableJoin( CUSTOMER, CUSTOMER_ID, 1, 0 ) );

        FilterSet filter = new FilterSet();
        filter.addExpression( new FilterExpression( NAME, FilterOperator.CONTAINS, new ExpressionValue( "Smith", null ) ) );

        ReportInfo info = new ReportInfo();
        // The angle brackets, ampersand and quotes must be escaped on writing and restored on
        // reading for the title to compare equal.
        info.setReportTitle( "Sales <2026> & \"more\"" );
        info.setShowPageNumber( true );

        // The Groups and Summary pages carry null page data, so a null model must also survive the
        // round trip.
        return Stream.of( new Page( PageType.VisualLinking, joins, database ),
                          new Page( PageType.Filter, filter, new ValueObjectList<ReportField>( new ArrayList<>( List.of( ID, NAME ) ) ) ),
                          new Page( PageType.Groups, new ValueObjectList<GroupingField>( new ArrayList<>( List.of( new GroupingField( NAME ) ) ) ), null ),
                          new Page( PageType.Summary, new ValueObjectList<SummaryField2>( new ArrayList<>( List.of( new SummaryField2( ID, Locale.ENGLISH, false ) ) ) ), null ),
                          new Page( PageType.Document, info, info.copyModel() ) );
    }

    @ParameterizedTest
    @MethodSource( "pages" )
    void wizardPagesReadBackEqual( Page page ) throws Exception
    {
        assertEquals( page, readBack( page ) );
    }

    /** Indented XML, as written by hand or by another tool, reads back like the compact form. */
    @ParameterizedTest
    @MethodSource( "pages" )
    void indentedPagesReadBackEqual( Page page ) throws Exception
    {
        Document document = XmlUtil.newDocument();
        document.appendChild( page.toXml( document, Locale.ENGLISH ) );
        // The default transformer with INDENT adds whitespace text nodes between the elements,
        // which fromXml has to skip.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform( new DOMSource( document ), new StreamResult( out ) );
        Page read = new Page();
        read.fromXml( XmlUtil.getDocumentBuilderFactory().newDocumentBuilder().parse( new ByteArrayInputStream( out.toByteArray() ) ).getDocumentElement() );
        assertEquals( page, read );
    }

    @Test
    void propertiesKeepTheirTypes() throws Exception
    {
        HashMap<String, XMLValue> properties = new HashMap<>();
        // The text holds every XML special character plus the CDATA end marker, so neither
        // escaping nor a CDATA wrapper can pass it by accident.
        properties.put( "text", new XMLString( "x<&>\"]]>" ) );
        properties.put( "number", new XMLInteger( 42 ) );
        properties.put( "flag", new XMLBoolean( true ) );
        // 1L << 40 is 1099511627776, beyond the int range, so the value only survives if it stays
        // a long.
        properties.put( "long", new XMLLong( 1L << 40 ) );
        // Zero and -1 are the extreme byte values for a hex coding to get wrong.
        properties.put( "bytes", new XMLByteArray( new byte[] { 0, -1, 7 } ) );
        // A null value keeps its key: the read map has the key "none", and its value is null.
        properties.put( "none", null );
        Document document = XmlUtil.newDocument();

        HashMap<String, XMLValue> read = XmlUtil.parseProperties( XmlUtil.toXmlElement( document, properties, Locale.ENGLISH ) );

        assertEquals( properties.keySet(), read.keySet() );
        assertEquals( new XMLString( "x<&>\"]]>" ), read.get( "text" ) );
        assertEquals( new XMLInteger( 42 ), read.get( "number" ) );
        assertEquals( true, ( (XMLBoolean)read.get( "flag" ) ).getValue() );
        assertEquals( 1L << 40, ( (XMLLong)read.get( "long" ) ).getValue() );
        assertArrayEquals( new byte[] { 0, -1, 7 }, ( (XMLByteArray)read.get( "bytes" ) ).getBytes() );
        assertNull( read.get( "none" ) );
        // A null map written and parsed again gives null, not an empty map.
        assertNull( XmlUtil.parseProperties( XmlUtil.toXmlElement( document, null, Locale.ENGLISH ) ) );
    }

    @Test
    void copyOfADerivedTableKeepsItsQuery()
    {
        TableSource2 derived = new TableSource2( 2, "Sample", new QualifiedName( null, null, "TopOrders" ) );
        derived.setSqlStatement( "SELECT * FROM Orders" );
        // The copy must carry the SQL text, or a derived table loses its query.
        assertEquals( "SELECT * FROM Orders", derived.copy().getSqlStatement() );
    }

    @Test
    void hexCodingRoundTripsAndRefusesBadText()
    {
        byte[] bytes = { 0, 1, -128, 127, -1 };
        // Two upper-case hex digits per byte: 0 gives 00, 1 gives 01, -128 gives 80, 127 gives 7F
        // and -1 gives FF.
        assertEquals( "0001807FFF", XmlUtil.toHex( bytes ) );
        // Lower-case digits decode to the same bytes.
        assertArrayEquals( bytes, XmlUtil.fromHex( XmlUtil.toHex( bytes ).toLowerCase() ) );
        // Three digits cannot form whole bytes, so an odd length is refused.
        assertThrows( IllegalArgumentException.class, () -> XmlUtil.fromHex( "ABC" ) );
        // An even length still fails when a character is not a hex digit.
        assertThrows( IllegalArgumentException.class, () -> XmlUtil.fromHex( "zz" ) );
    }

    @Test
    void copyOfAReportEntryKeepsItsDisplayName() throws Exception
    {
        ReportEntry entry = new ReportEntry();
        entry.fromXml( parse( "<ReportType id=\"1\" name=\"sales.rpt\" displayname=\"Sales\"/>" ) );
        // The display name comes from the displayname attribute, so deepCopy must carry that
        // parsed value along.
        assertEquals( "Sales", entry.deepCopy().getDisplayName( Locale.ENGLISH ) );
    }

    @Test
    void parserRefusesDoctype()
    {
        // The document declares an external entity in a DOCTYPE and uses it in the root element.
        String xml = "<?xml version=\"1.0\"?><!DOCTYPE Page [<!ENTITY x SYSTEM \"file:///etc/passwd\">]><Page>&x;</Page>";
        // The builder factory is expected to refuse any DOCTYPE, so the entity is never expanded.
        assertThrows( SAXException.class, () -> XmlUtil.getDocumentBuilderFactory().newDocumentBuilder()
                        .parse( new ByteArrayInputStream( xml.getBytes( StandardCharsets.UTF_8 ) ) ) );
    }

    @Test
    void copyOfADataViewKeepsItsDisplayName() throws Exception
    {
        // ModelFactory.create picks the model class from the element; the cast expects a DataView
        // for a DataView element.
        DataView view = (DataView)ModelFactory.create( parse( "<DataView name=\"orders\" displayname=\"Orders\"/>" ) );
        assertEquals( "Orders", view.deepCopy().getDisplayName( Locale.ENGLISH ) );
    }

    @Test
    void modelRulesRefuseWrongValues()
    {
        Page page = new Page( PageType.Column );
        // A Column page takes a ColumnModel as user choices, as in columnPageReadsBackEqual; a
        // FilterSet is refused at once.
        assertThrows( IllegalArgumentException.class, () -> page.setUserChoices( new FilterSet() ) );
        assertThrows( IllegalArgumentException.class, () -> new FormattedField( NAME, 3 ) );
        // Type 3 is refused by the TableSource2 constructor, while 0 and 2 are accepted.
        assertThrows( IllegalArgumentException.class, () -> new TableSource2( 3, "Sample", new QualifiedName( null, null, "T" ) ) );
    }

    @Test
    void isNullOnTextAlsoMatchesTheEmptyText()
    {
        FilterExpression expression = new FilterExpression( NAME, FilterOperator.IS_NULL, new ExpressionValue() );
        // The field name is written as {table.field}, and for NAME the null test is ORed with a
        // test for "".
        assertEquals( "(ISNULL ({Customers.name}) OR {Customers.name} = \"\")", expression.toSqlText() );
    }

    @Test
    void filterTextQuotesValuesAndGroupsSameField()
    {
        FilterSet filter = new FilterSet();
        filter.addExpression( new FilterExpression( NAME, FilterOperator.EQUAL, new ExpressionValue( "a\"b", null ) ) );
        filter.addExpression( new FilterExpression( NAME, FilterOperator.EQUAL, new ExpressionValue( "c", null ) ) );
        filter.addExpression( new FilterExpression( ID, FilterOperator.GREATER, new ExpressionValue( 5, null ) ) );
        // A quote inside a value is doubled ("a\"b" becomes "a""b"). The two NAME conditions are
        // ORed inside parentheses, and the ID condition is joined with AND.
        assertEquals( "({Customers.name} = \"a\"\"b\" OR {Customers.name} = \"c\") AND {Orders.id} > 5", filter.buildText() );
    }

    @Test
    void filterTextFollowsAnAddedExpression()
    {
        FilterSet filter = new FilterSet();
        filter.addExpression( new FilterExpression( ID, FilterOperator.GREATER, new ExpressionValue( 5, null ) ) );
        // The text is built once here and then again after the second add; the second result must
        // include the new expression.
        assertEquals( "{Orders.id} > 5", filter.buildText() );
        filter.addExpression( new FilterExpression( CUSTOMER, FilterOperator.LESS, new ExpressionValue( 9, null ) ) );
        // Conditions on two different fields are joined with AND and need no parentheses.
        assertEquals( "{Orders.id} > 5 AND {Orders.customer} < 9", filter.buildText() );
    }

    @Test
    void copyListCopiesEachElement()
    {
        List<ReportField> fields = new ArrayList<>( List.of( ID, NAME ) );
        List<ReportField> copy = XmlUtil.copyList( fields );
        assertEquals( fields, copy );
        // The copy is equal but holds new ReportField objects, so changing one list's elements
        // leaves the other alone.
        assertNotSame( fields.get( 0 ), copy.get( 0 ) );
        // A null list gives null.
        assertNull( XmlUtil.copyList( null ) );
    }
}
