package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import javax.annotation.Nonnull;

/**
 * property to configure boolean values
 */
@JsonData
public class BooleanConfigProperty extends ConfigProperty
{

    private String postText;

    /**
     * Stays 0 unless setLevel is called.
     */
    private int level;

    /**
     * @param sortid sort id
     * @param name internal name
     * @param label label text
     * @param preText text rendered before the switch
     * @param tooltip tooltip text
     * @param value bool value
     */
    public BooleanConfigProperty( int sortid,
                                  @Nonnull String name,
                                  String label,
                                  String preText,
                                  String tooltip,
                                  Object value )
    {
        // The value is stored as the lower-cased text of its toString, so Boolean.TRUE and "TRUE"
        // both become "true"; null stays null. The label is not passed to the superclass, the
        // preText takes the label slot and no placeholder is set.
        super( sortid, name, BOOLEAN, preText, value == null ? null : value.toString().toLowerCase(), tooltip, null );
        // A null label becomes an empty string, so getPostText never returns null.
        this.postText = label == null ? "" : label;
    }

    /**
     * @param sortid sort id
     * @param name internal name
     * @param type ignored, the type is always {@link #BOOLEAN}
     * @param label label text
     * @param preText text rendered before the switch
     * @param tooltip tooltip text
     * @param value bool value
     */
    @Deprecated
    public BooleanConfigProperty( int sortid,
                                  @Nonnull String name,
                                  @Nonnull String type,
                                  String label,
                                  String preText,
                                  String tooltip,
                                  Object value )
    {
        // The type argument is dropped; the delegated constructor always uses BOOLEAN.
        this( sortid, name, label, preText, tooltip, value );
    }

    /**
     * Text that is drawn to the right of the switch input
     * @return text that is drawn to the right of the switch input
     */
    public String getPostText()
    {
        return postText;
    }

    /**
     * @return the level
     */
    public int getLevel()
    {
        return level;
    }

    /**
     * @param level the level to set
     */
    public void setLevel( int level )
    {
        this.level = level;
    }

}
