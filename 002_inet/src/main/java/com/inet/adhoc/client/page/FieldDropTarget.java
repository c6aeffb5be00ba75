package com.inet.adhoc.client.page;

import com.inet.adhoc.base.model.ReportField;

/**
 * Ziel für ein Drag and Drop
 */
public interface FieldDropTarget
{

    /**
     * Füge ein Feld hinzu, wenn das field akzeptiert wird.
     * 
     * @param field das Feld
     */
    void addField( ReportField field );

    /**
     * Akzeptiere das gedraged Field.
     * 
     * @param field Feld
     * @return wenn gültig
     */
    boolean acceptField( ReportField field );

}
