/*
 * Groups report entries into ordered lists under string keys and converts that map to and from a
 * flat XML sequence. For each key, toXml writes a Key element that carries the escaped key as a
 * path attribute, followed by that key's ReportType elements. fromXml rebuilds the map by
 * assigning each ReportType to the most recent Key element before it. getChildren flattens all
 * lists into one, and hasLayoutPage inspects that flattened list, while isEmpty2 checks the map
 * and its lists directly.
 */
package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.page.PageEnums.StorageLocation;
import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;

/**
 * Map of reports as used by the client.
 */
public class ReportTypeMap extends ModelElement implements Emptiable {

    /**
     * May be null; toXml, getChildren and isEmpty2 then treat the map as having no entries.
     */
    private Map<String, ArrayList<ReportEntry>> reportsByKey;

    /**
     * Set the map of (key -> ReportEntry-list).
     * 
     * @param _reportsByKey Map
     */
    public void setReportsByKey( Map<String, ArrayList<ReportEntry>> _reportsByKey ) {
        // Stores the given map itself, so later changes made by the caller are visible here.
        this.reportsByKey = _reportsByKey;
    }

    /**
     * Get the map of (key -> ReportEntry-list)
     * 
     * @return Map
     */
    public Map<String, ArrayList<ReportEntry>> getReportsByKey() {
        return reportsByKey;
    }

    /**
     * Get a deep copy of this instance.
     * 
     * @return ReportTypeMap
     */
    public ReportTypeMap deepCopy() {
        ReportTypeMap copy = new ReportTypeMap();
        if( reportsByKey != null ) {
            // A LinkedHashMap keeps the keys in the iteration order of the source map.
            Map<String, ArrayList<ReportEntry>> reportsByKey2 = new LinkedHashMap<String, ArrayList<ReportEntry>>();

            for( Map.Entry<String, ArrayList<ReportEntry>> entry : reportsByKey.entrySet() ) {
                reportsByKey2.put( entry.getKey(), (ArrayList<ReportEntry>)XmlUtil.copyList( entry.getValue() ) );
            }
            copy.setReportsByKey( reportsByKey2 );
        }

        return copy;
    }

    @Override
    public Element toXml( Document xmlDoc, Locale locale ) {
        Element element = xmlDoc.createElement( ElementName.ReportTypeMap.name() );
        if( reportsByKey != null ) {
            for( Map.Entry<String, ArrayList<ReportEntry>> entry : reportsByKey.entrySet() ) {
                // Slashes and spaces in the key are replaced with markers, for example "a/b c"
                // becomes "a--SLASH--b#x20c"; fromXml reverses this replacement.
                String path = entry.getKey().replace( "/", "--SLASH--" ).replace( " ", "#x20" );
                ArrayList<ReportEntry> reports = entry.getValue();

                Element pathElement = xmlDoc.createElement( ElementName.Key.name() );
                pathElement.setAttribute( AttributeName.path.name(), path );
                element.appendChild( pathElement );
                // The entries follow their Key element as siblings rather than being nested inside
                // it, so their position in the output carries the grouping.
                for( ReportEntry reportEntry : reports ) {
                    element.appendChild( reportEntry.toXml( xmlDoc, locale ) );
                }
            }
        }

        return element;
    }

    @Override
    public void fromXml( Element xml ) {
        NodeList children = xml.getChildNodes();

        // With no child nodes at all, the existing map is kept; otherwise a new map replaces it.
        if( children.getLength() > 0 ) {
            reportsByKey = new LinkedHashMap<String, ArrayList<ReportEntry>>();
        }

        String path = null;
        ArrayList<ReportEntry> path2 = null;
        for( int i = 0; i < children.getLength(); i++ ) {
            Node child = children.item( i );
            if( ElementName.Key.name().equals( child.getNodeName() ) ) {
                //New path encountered.
                NamedNodeMap attributes = child.getAttributes();
                Node pathNode = attributes.getNamedItem( AttributeName.path.name() );
                // Undoes the escaping from toXml, turning "a--SLASH--b#x20c" back into "a/b c".
                path = pathNode.getNodeValue().replace( "--SLASH--", "/" ).replace( "#x20", " " );
                path2 = new ArrayList<ReportEntry>();
                // A repeated key replaces the earlier list stored for that key.
                this.reportsByKey.put( path, path2 );
            } else if( ElementName.ReportType.name().equals( child.getNodeName() ) ) {
                ReportEntry report = new ReportEntry();
                report.fromXml( (Element)child );
                // The entry is added to the list of the nearest preceding Key element.
                path2.add( report );
            }
        }
    }

    @Override
    public List<ModelElement> getChildren() {
        List<ModelElement> children = new ArrayList<ModelElement>();
        if( reportsByKey != null ) {
            // Entries come out in key order, and within a key in list order.
            for( ArrayList<ReportEntry> val : reportsByKey.values() ) {
                children.addAll( val );
            }
        }
        return children;
    }

    /**
     * @return true, if one of the contained reports has an id belonging to the storage location
     *         {@link StorageLocation#LAYOUT}
     */
    public boolean hasLayoutPage() {
        final List<ModelElement> elements = getChildren();
        if( elements.size() == 0 ) {
            return false;
        }

        boolean cs_exist = false;
        for( ModelElement element : elements ) {
            // The id is mapped to a storage location by StorageLocation.fromOffset, and the first
            // LAYOUT match ends the search.
            if( element instanceof ReportEntry
                    && StorageLocation.fromOffset( ( (ReportEntry)element ).getId() ) == StorageLocation.LAYOUT ) {
                cs_exist = true;
                break;
            }
        }

        if( !cs_exist ) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isEmpty2() {
        if( reportsByKey == null || reportsByKey.isEmpty() ) {
            return true;
        }

        //Are there no values in the only remaining list?
        if( reportsByKey.size() == 1 ) {
            // Only a single key with a null or empty list counts as empty; a map with two keys
            // whose lists are both empty is reported as not empty.
            ArrayList<ReportEntry> reports = reportsByKey.values().iterator().next();
            if( reports == null || reports.size() == 0 ) {
                return true;
            }
        }

        return false;
    }

    @Override
    public ModelElement copyModel() {
        // Delegates to deepCopy, so the result is a new ReportTypeMap instance.
        return deepCopy();
    }
}
