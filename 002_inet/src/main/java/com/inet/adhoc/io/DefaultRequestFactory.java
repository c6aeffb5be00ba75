/*
 * Builds DefaultRequest objects for each client action, pairing a ServerCommand with a Page and a
 * fresh map of string-keyed properties. Page requests and update requests share buildParams, which
 * sets the request kind and the type of the page that triggered the request.
 */
package com.inet.adhoc.io;

import com.inet.adhoc.base.model.Database2;
import com.inet.adhoc.base.model.JoinList;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ServerCommand;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The default implementation of the {@link RequestFactory} that builds {@link DefaultRequest}.
 * 
 *
 */
public class DefaultRequestFactory implements RequestFactory {

    @Override
    public AdHocRequest createInitRequest( Locale locale ) {
        HashMap<String, XMLValue> properties = new HashMap<String, XMLValue>();
        properties.put( "KEY_REQUEST", new XMLString( "VALUE_REQUEST_PAGE" ) );
        properties.put( "KEY_REQUEST_FIRST_PAGE", new XMLString( Boolean.TRUE.toString() ) );
        // A null locale falls back to the JVM default; the value is language and country joined by
        // an underscore, e.g. de_DE for Locale.GERMANY, or en_ for Locale.ENGLISH, whose country
        // is empty.
        if( locale == null ) {
            locale = Locale.getDefault();
        }
        properties.put( "KEY_CLIENT_LOCALE", new XMLString( locale.getLanguage() + "_" + locale.getCountry() ) );
        return new DefaultRequest( ServerCommand.Init, new Page( PageType.Report ), properties );
    }

    @Override
    public AdHocRequest createPageRequest( PageType responsePage, PageType requestPage, ModelElement element, boolean loadDsInfo ) {
        HashMap<String, XMLValue> properties = buildParams( requestPage, loadDsInfo );
        Page page = new Page( responsePage );
        page.setUserChoices( element );
        // loadDsInfo true sends GetAvailablePages with VALUE_REQUEST_PREVIEW, false sends GetPage
        // with VALUE_REQUEST_PAGE; the page sent is of the answer type and carries the user
        // choices.
        return new DefaultRequest( loadDsInfo ? ServerCommand.GetAvailablePages : ServerCommand.GetPage, page, properties );
    }

    private HashMap<String, XMLValue> buildParams( PageType requestPage, boolean loadDsInfo ) {
        // A new map on each call, because DefaultRequest keeps the map it is given; requestPage
        // must not be null since its name is read.
        HashMap<String, XMLValue> properties = new HashMap<String, XMLValue>();
        properties.put( "KEY_REQUEST", new XMLString( loadDsInfo ? "VALUE_REQUEST_PREVIEW" : "VALUE_REQUEST_PAGE" ) );
        properties.put( "KEY_REQUEST_PAGE_TYPE", new XMLString( requestPage.name() ) );
        return properties;
    }

    @Override
    public AdHocRequest createTableSourceRequest( TableSource2 tableSource, List<TableSource2> availableDatabaseTables ) {
        HashMap<String, XMLValue> properties = new HashMap<String, XMLValue>();
        properties.put( "KEY_REQUEST", new XMLString( "VALUE_REQUEST_PAGE" ) );
        // The available tables go in as the table sources of a Database2 with an empty name, while
        // the one table to look up is the only entry of the JoinList set as user choices.
        Database2 database = new Database2( "" );
        database.setTableSources( availableDatabaseTables );
        Page page = new Page( PageType.VisualLinking, null, database );
        JoinList joinList = new JoinList();
        joinList.addTableSource( tableSource );
        page.setUserChoices( joinList );
        return new DefaultRequest( ServerCommand.GetTableSourceDetails, page, properties );
    }

    @Override
    public AdHocRequest createUpdatedDatasourcesRequest() {
        HashMap<String, XMLValue> properties = new HashMap<String, XMLValue>();
        // An empty map rather than null still makes toXml write a Properties element; no page is
        // sent.
        return new DefaultRequest( ServerCommand.GetUpdatedDatasources, null, properties );
    }

    @Override
    public AdHocRequest createUpdateRequest( PageType updatePage ) {
        HashMap<String, XMLValue> properties = buildParams( updatePage, false );
        // Same properties as a page request without preview, but the page has no user choices set.
        Page page = new Page( updatePage );
        return new DefaultRequest( ServerCommand.UpdatePage, page, properties );
    }

}
