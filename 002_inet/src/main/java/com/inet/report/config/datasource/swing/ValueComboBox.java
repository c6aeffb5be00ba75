package com.inet.report.config.datasource.swing;

import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * A Combobox that uses a HashMap internally, it shows the selected values in the HashMap but returns the selected hashkeys.
 *
 */
public class ValueComboBox extends JComboBox {
    
    /**
     * Maps keys to the strings shown. The list shows only values, and callers work with keys.
     */
    private Map valueMap;
    
    
    ValueComboBox() {
        super();
        // Editable, so the selection can be free text that is not a map value.
        setEditable(true);    // Achtung : wird normal nicht fuer ein ComboBox benutzt
    }
    
    /**
     * No selection gives "". Text not found among the values is returned unchanged. If several
     * keys share a value, the first one in map iteration order wins.
     */
    String getSelectedKey() {
        Object selection = super.getSelectedItem();                  
        if (selection == null) return "";
        if (valueMap == null) {
            return selection.toString();
        }
        Iterator iter = valueMap.entrySet().iterator(); 
        while (iter.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) iter.next();                     
            if (selection.equals(mapEntry.getValue())) 
                return mapEntry.getKey().toString();   
        }           
        return selection.toString();
    }

    void setSelectedKey(String key) {
        Object mapValue = key;
        if (valueMap != null && valueMap.containsKey(key)) {
            // An unknown key is kept as free text.
            mapValue = valueMap.get(key);      
        } 
        super.setSelectedItem(mapValue);
    }

    void setValueMap(Map map) {
      valueMap = map;    
      // The list order is the map's iteration order.
      String[] values = new String[map.size()];                 
      valueMap.values().toArray(values);
      setModel(new DefaultComboBoxModel(values));
    }

}
