package com.inet.adhoc.server.io.transfer;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.server.RenderDataImpl;
import com.inet.adhoc.server.cache.AdHocCache;
import com.inet.adhoc.server.cache.impl.EmptyCacheNode;
import com.inet.adhoc.server.cache.webuser.AnonymousAccess;

/**
 * The layouts of the report page are sent again only when they changed since the time stamp of the client.
 */
public class LastUpdateTransferTest
{
    @Test
    void unchangedLayoutsAreNotSentAgain() throws Exception
    {
        AdHocCache cache = new AdHocCache( new AnonymousAccess() );
        cache.setStore( () -> new EmptyCacheNode() );
        try
        {
            AdHocCache.UserSession session = cache.createSession( new RenderDataImpl(), Locale.ENGLISH, null );
            while( session.getLastUpdate() == 0 )
            {
                Thread.sleep( 10 );
            }
            LastUpdateTransfer transfer = new LastUpdateTransfer( session );
            Page page = new Page( PageType.Report );
            Map<String, XMLValue> properties = new HashMap<>();
            // the first request has no time stamp, the second sends back the one it received
            transfer.writeXmlProperties( page, properties, Locale.ENGLISH );
            assertNotNull( page.getPageData() );
            transfer.writeXmlProperties( page, properties, Locale.ENGLISH );
            assertNull( page.getPageData() );
        }
        finally
        {
            cache.clear();
        }
    }
}
