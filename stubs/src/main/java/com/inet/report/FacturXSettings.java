/*
 * Stand-in for the report engine's Factur-X settings of a report: the profile, the group of the line items and the
 * fields mapped to the paths of the invoice model; writes no invoice.
 */
package com.inet.report;

import java.io.Serializable;
import java.util.HashMap;

import com.inet.report.renderer.factur.model.FacturModelNode;
import com.inet.report.renderer.factur.model.ProfileLevel;

/**
 * The Factur-X settings of a report.
 */
public class FacturXSettings implements Serializable
{
    private ProfileLevel profile = ProfileLevel.MINIMUM;

    private GroupField dataGroup;

    private final HashMap<String, Field> fields = new HashMap<>();

    /**
     * Returns the profile of the invoice.
     * @return the profile, MINIMUM until one is set
     */
    public ProfileLevel getProfile()
    {
        return profile;
    }

    /**
     * Sets the profile of the invoice.
     * @param profile the profile
     */
    public void setProfile( ProfileLevel profile )
    {
        this.profile = profile;
    }

    /**
     * Returns the group name field of the group whose records are the line items.
     * @return the group name field or null
     */
    public GroupField getDataGroup()
    {
        return dataGroup;
    }

    /**
     * Sets the group name field of the group whose records are the line items.
     * @param dataGroup the group name field or null
     */
    public void setDataGroup( GroupField dataGroup )
    {
        this.dataGroup = dataGroup;
    }

    /**
     * Returns the fields by the paths of the nodes of the invoice model they are mapped to.
     * @return the mapping, live
     */
    public HashMap<String, Field> getFields()
    {
        return fields;
    }

    /**
     * Maps a field to a node of the invoice model.
     * @param node the node
     * @param field the field
     */
    public void put( FacturModelNode node, Field field )
    {
        fields.put( node.getPath().toString(), field );
    }

    /**
     * Removes all mappings.
     */
    public void clearMappings()
    {
        fields.clear();
    }
}
