package com.inet.adhoc.base.model;

import java.io.Serializable;

/**
 * A column of uploaded CSV data: its name, its value type and, for dates, the format of the values.
 */
public class DataColumn implements Serializable {

    private String name;

    private int type;

    private String dateFormat;

    /**
     * @return the name of the column
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name of the column
     */
    public void setName( String name ) {
        this.name = name;
    }

    /**
     * @return the value type of the column
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the value type of the column
     */
    public void setType( int type ) {
        this.type = type;
    }

    /**
     * @return the format of date values, or null
     */
    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * @param dateFormat the format of date values, can be null
     */
    public void setDateFormat( String dateFormat ) {
        this.dateFormat = dateFormat;
    }

    @Override
    public boolean equals( Object obj ) {
        if( !(obj instanceof DataColumn) ) {
            return false;
        }
        DataColumn other = (DataColumn)obj;
        // Compares all three fields, so two columns differing only in the date format are not
        // equal.
        return type == other.type && ModelElement.equalsNullSafe( name, other.name )
            && ModelElement.equalsNullSafe( dateFormat, other.dateFormat );
    }

    @Override
    public int hashCode() {
        // The date format is left out, which still agrees with equals because equal columns hash
        // alike. Example: a null name with type 3 gives 3.
        return name == null ? type : name.hashCode() * 31 + type;
    }
}
