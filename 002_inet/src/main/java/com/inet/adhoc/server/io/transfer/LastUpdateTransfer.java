package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.model.NumberValue;
import com.inet.adhoc.base.model.ReportEntry;
import com.inet.adhoc.base.model.ReportTypeMap;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLLong;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.server.cache.AdHocCache.UserSession;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Transfers the available report layouts of the report page if they changed since the last update.
 */
public class LastUpdateTransfer extends NoopTransferHandler
{

    private final UserSession layoutCache;

    /**
     * @param layoutCache layouts
     */
    public LastUpdateTransfer( UserSession layoutCache )
    {
        this.layoutCache = layoutCache;
    }

    @Override
    public void initDatasource( Page page, TransferContext serverTransfer, boolean forceInit ) throws TransferException
    {
        NumberValue choices = ( NumberValue )page.getUserChoices();
        // The cast fails with ClassCastException if the choices are not a NumberValue. Null
        // choices are allowed only on the Report page.
        if( choices == null && page.getType() != PageType.Report )
        {
            throw new TransferException( serverTransfer.getLocale(), ErrorKey.requiresTemplate );
        }
    }

    @Override
    public void writeXmlProperties( Page page, Map<String, XMLValue> properties, Locale locale )
    {
        // A missing time stamp counts as 0, so the first request always gets the full tree.
        long lastUpdateDate = 0;
        XMLValue timeTick = properties.get( "KEY_LAST_UPDATE" );
        if( timeTick != null )
        {
            lastUpdateDate = ( ( XMLLong )timeTick ).getValue();
        }
        ReportTypeMap result = null;
        long lastUpdate = layoutCache.getLastUpdate();
        // No time stamp or one older than the last update sends the tree. Otherwise the page data
        // is set to null, meaning no change.
        if( lastUpdateDate == 0 || lastUpdateDate < lastUpdate )
        {
            // there are changes since the last update => report changes
            result = new ReportTypeMap();

            Map<String, ArrayList<ReportEntry>> serverModel = layoutCache.getLayoutTree();
            if( serverModel != null )
            {
                // replace the entries by copies with the localized name
                for( ArrayList<ReportEntry> entries : serverModel.values() )
                {
                    if( entries == null )
                    {
                        continue;
                    }
                    // Entries are replaced inside the session's own lists, so the cached tree
                    // itself ends up holding the copies with localized names.
                    for( int i = 0; i < entries.size(); i++ )
                    {
                        ReportEntry re = entries.get( i );
                        ReportEntry dummy = new ReportEntry( re.getId(), null, re.getDisplayName( locale ) );
                        dummy.setData( re.getData2() );
                        entries.set( i, dummy );
                    }
                }
            }

            result.setReportsByKey( serverModel );
        }
        page.setPageData( result );
        // The client gets the current time stamp back to send with the next request.
        properties.put( "KEY_LAST_UPDATE", new XMLLong( lastUpdate ) );
    }
}
