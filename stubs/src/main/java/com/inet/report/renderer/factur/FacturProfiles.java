/*
 * Stand-in for the Factur-X renderer's model provider: the invoice data model of each Factur-X profile, in its
 * plainest form: the main elements of the Cross Industry Invoice with their business terms of EN 16931, each
 * profile holding those of the smaller ones, and small code lists. The renderer's full models are not part of
 * this program.
 */
package com.inet.report.renderer.factur;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.inet.report.renderer.factur.model.ContentType;
import com.inet.report.renderer.factur.model.FacturModelNode;
import com.inet.report.renderer.factur.model.FacturProfileModel;
import com.inet.report.renderer.factur.model.ProfileLevel;

/**
 * The data models of the Factur-X profiles.
 */
public class FacturProfiles implements FacturModelProvider
{
    private static final ContentType TEXT       = new ContentType( String.class, null );

    private static final ContentType AMOUNT     = new ContentType( BigDecimal.class, null );

    private static final ContentType DATE       = new ContentType( Date.class, null );

    private static final ContentType TYPE_CODES = codes( "380", "Commercial invoice", "381", "Credit note", "384", "Corrected invoice", "389",
                                                         "Self-billed invoice" );

    private static final ContentType CURRENCIES = codes( "EUR", "Euro", "USD", "US Dollar", "GBP", "Pound Sterling", "CHF", "Swiss Franc" );

    private static final ContentType COUNTRIES  = codes( "DE", "Germany", "FR", "France", "AT", "Austria", "CH", "Switzerland", "GB",
                                                         "United Kingdom", "US", "United States" );

    private static final ContentType VAT_CODES  = codes( "S", "Standard rate", "Z", "Zero rated goods", "E", "Exempt from tax", "AE",
                                                         "VAT reverse charge", "K", "Intra-community supply", "G", "Free export item", "O",
                                                         "Outside the scope of VAT" );

    private static final ContentType UNITS      = codes( "C62", "One", "H87", "Piece", "HUR", "Hour", "DAY", "Day", "KGM", "Kilogram", "MTR",
                                                         "Metre", "LTR", "Litre" );

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProfileData( ProfileLevel level, String key )
    {
        if( !"name".equals( key ) )
        {
            return null;
        }
        switch( level )
        {
            case BASIC_WL:
                return "BASIC WL";
            case EN16931:
                return "EN 16931 (COMFORT)";
            default:
                return level.name();
        }
    }

    /**
     * Returns a new model of a profile, with no element used yet.
     */
    @Override
    public FacturProfileModel getProfileMode( ProfileLevel level )
    {
        Tree t = new Tree( level );
        ProfileLevel min = ProfileLevel.MINIMUM;
        ProfileLevel wl = ProfileLevel.BASIC_WL;
        FacturModelNode root = new FacturModelNode( "CrossIndustryInvoice", "", null, false, 1, 1, null );

        FacturModelNode context = t.group( root, min, "ExchangedDocumentContext", "PROCESS CONTROL", 1, 1, "BG-2" );
        t.element( t.group( context, min, "GuidelineSpecifiedDocumentContextParameter", "", 1, 1 ), min, "ID", "Specification identifier", TEXT,
                   1, "BT-24" );

        FacturModelNode document = t.group( root, min, "ExchangedDocument", "", 1, 1 );
        t.element( document, min, "ID", "Invoice number", TEXT, 1, "BT-1" );
        t.element( document, min, "TypeCode", "Invoice type code", TYPE_CODES, 1, "BT-3" );
        t.element( t.group( document, min, "IssueDateTime", "", 1, 1 ), min, "DateTimeString", "Invoice issue date", DATE, 1, "BT-2" );
        t.element( t.group( document, wl, "IncludedNote", "INVOICE NOTE", 0, 99, "BG-1" ), wl, "Content", "Invoice note", TEXT, 1, "BT-22" );

        FacturModelNode transaction = t.group( root, min, "SupplyChainTradeTransaction", "", 1, 1 );
        ProfileLevel basic = ProfileLevel.BASIC;
        FacturModelNode line = t.group( transaction, basic, "IncludedSupplyChainTradeLineItem", "INVOICE LINE", 1, 9999, "BG-25" );
        t.element( t.group( line, basic, "AssociatedDocumentLineDocument", "", 1, 1 ), basic, "LineID", "Invoice line identifier", TEXT, 1,
                   "BT-126" );
        FacturModelNode product = t.group( line, basic, "SpecifiedTradeProduct", "ITEM INFORMATION", 1, 1, "BG-31" );
        t.element( product, ProfileLevel.EN16931, "SellerAssignedID", "Item Seller's identifier", TEXT, 0, "BT-155" );
        t.element( product, basic, "Name", "Item name", TEXT, 1, "BT-153" );
        t.element( product, ProfileLevel.EN16931, "Description", "Item description", TEXT, 0, "BT-154" );
        FacturModelNode price = t.group( t.group( line, basic, "SpecifiedLineTradeAgreement", "PRICE DETAILS", 1, 1, "BG-29" ), basic,
                                         "NetPriceProductTradePrice", "", 1, 1 );
        t.element( price, basic, "ChargeAmount", "Item net price", AMOUNT, 1, "BT-146" );
        FacturModelNode quantity = t.element( t.group( line, basic, "SpecifiedLineTradeDelivery", "", 1, 1 ), basic, "BilledQuantity",
                                              "Invoiced quantity", AMOUNT, 1, "BT-129" );
        t.node( quantity, basic, "unitCode", "Invoiced quantity unit of measure code", UNITS, true, 1, 1, "BT-130" );
        FacturModelNode lineSettlement = t.group( line, basic, "SpecifiedLineTradeSettlement", "", 1, 1 );
        FacturModelNode lineTax = t.group( lineSettlement, basic, "ApplicableTradeTax", "LINE VAT INFORMATION", 1, 1, "BG-30" );
        t.element( lineTax, basic, "CategoryCode", "Invoiced item VAT category code", VAT_CODES, 1, "BT-151" );
        t.element( lineTax, basic, "RateApplicablePercent", "Invoiced item VAT rate", AMOUNT, 0, "BT-152" );
        t.element( t.group( lineSettlement, basic, "SpecifiedTradeSettlementLineMonetarySummation", "", 1, 1 ), basic, "LineTotalAmount",
                   "Invoice line net amount", AMOUNT, 1, "BT-131" );

        FacturModelNode agreement = t.group( transaction, min, "ApplicableHeaderTradeAgreement", "", 1, 1 );
        t.element( agreement, min, "BuyerReference", "Buyer reference", TEXT, 0, "BT-10" );
        FacturModelNode seller = t.group( agreement, min, "SellerTradeParty", "SELLER", 1, 1, "BG-4" );
        t.element( seller, min, "Name", "Seller name", TEXT, 1, "BT-27" );
        t.element( t.group( seller, min, "SpecifiedLegalOrganization", "", 0, 1 ), min, "ID", "Seller legal registration identifier", TEXT, 0,
                   "BT-30" );
        FacturModelNode address = t.group( seller, min, "PostalTradeAddress", "SELLER POSTAL ADDRESS", 1, 1, "BG-5" );
        t.element( address, wl, "PostcodeCode", "Seller post code", TEXT, 0, "BT-38" );
        t.element( address, wl, "LineOne", "Seller address line 1", TEXT, 0, "BT-35" );
        t.element( address, wl, "CityName", "Seller city", TEXT, 0, "BT-37" );
        t.element( address, min, "CountryID", "Seller country code", COUNTRIES, 1, "BT-40" );
        t.element( t.group( seller, min, "SpecifiedTaxRegistration", "", 0, 1 ), min, "ID", "Seller VAT identifier", TEXT, 1, "BT-31" );
        FacturModelNode buyer = t.group( agreement, min, "BuyerTradeParty", "BUYER", 1, 1, "BG-7" );
        t.element( buyer, min, "Name", "Buyer name", TEXT, 1, "BT-44" );
        t.element( t.group( buyer, min, "SpecifiedLegalOrganization", "", 0, 1 ), min, "ID", "Buyer legal registration identifier", TEXT, 0,
                   "BT-47" );
        t.element( t.group( agreement, min, "BuyerOrderReferencedDocument", "", 0, 1 ), min, "IssuerAssignedID", "Purchase order reference",
                   TEXT, 1, "BT-13" );

        FacturModelNode delivery = t.group( t.group( transaction, min, "ApplicableHeaderTradeDelivery", "", 1, 1 ), wl,
                                            "ActualDeliverySupplyChainEvent", "", 0, 1 );
        t.element( t.group( delivery, wl, "OccurrenceDateTime", "", 1, 1 ), wl, "DateTimeString", "Actual delivery date", DATE, 1, "BT-72" );

        FacturModelNode settlement = t.group( transaction, min, "ApplicableHeaderTradeSettlement", "", 1, 1 );
        t.element( settlement, min, "InvoiceCurrencyCode", "Invoice currency code", CURRENCIES, 1, "BT-5" );
        FacturModelNode totals = t.group( settlement, min, "SpecifiedTradeSettlementHeaderMonetarySummation", "DOCUMENT TOTALS", 1, 1, "BG-22" );
        t.element( totals, wl, "LineTotalAmount", "Sum of Invoice line net amount", AMOUNT, 1, "BT-106" );
        t.element( totals, min, "TaxBasisTotalAmount", "Invoice total amount without VAT", AMOUNT, 1, "BT-109" );
        t.element( totals, min, "TaxTotalAmount", "Invoice total VAT amount", AMOUNT, 0, "BT-110" );
        t.element( totals, min, "GrandTotalAmount", "Invoice total amount with VAT", AMOUNT, 1, "BT-112" );
        t.element( totals, min, "DuePayableAmount", "Amount due for payment", AMOUNT, 1, "BT-115" );
        return new FacturProfileModel( root );
    }

    /**
     * Makes a code list.
     *
     * @param codesAndNames the codes, each followed by its name
     * @return the content type of the codes
     */
    private static ContentType codes( String... codesAndNames )
    {
        Map<String, String> values = new LinkedHashMap<>();
        for( int i = 0; i < codesAndNames.length; i += 2 )
        {
            values.put( codesAndNames[i], codesAndNames[i + 1] );
        }
        return new ContentType( String.class, values );
    }

    /**
     * Builds the tree of one profile: a node is added to its parent only if the profile holds it.
     */
    private static class Tree
    {
        private final ProfileLevel level;

        private Tree( ProfileLevel level )
        {
            this.level = level;
        }

        /**
         * Makes a node and adds it to its parent if the profile holds it; a node that is not added and its
         * children stay out of the model.
         *
         * @param parent the parent
         * @param from the smallest profile that holds the node
         * @param name the element name
         * @param displayName the name shown, empty to show the path
         * @param type the type of the content, null for a group
         * @param attribute whether it is an attribute of the parent
         * @param min the minimum count
         * @param max the maximum count
         * @param terms the business terms
         * @return the node
         */
        private FacturModelNode node( FacturModelNode parent, ProfileLevel from, String name, String displayName, ContentType type,
                                      boolean attribute, int min, int max, String... terms )
        {
            FacturModelNode node = new FacturModelNode( name, displayName, type, attribute, min, max, Arrays.asList( terms ) );
            if( level.level >= from.level )
            {
                parent.addChild( node );
            }
            return node;
        }

        private FacturModelNode group( FacturModelNode parent, ProfileLevel from, String name, String displayName, int min, int max,
                                       String... terms )
        {
            return node( parent, from, name, displayName, null, false, min, max, terms );
        }

        private FacturModelNode element( FacturModelNode parent, ProfileLevel from, String name, String displayName, ContentType type,
                                         int min, String term )
        {
            return node( parent, from, name, displayName, type, false, min, 1, term );
        }
    }
}
