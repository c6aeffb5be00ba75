/*
 * Builds, saves and applies default formatting for report elements and field values.
 * createDefaultElement and createDefaultValue choose a handler for the type and fill it with
 * properties kept as XML in the user preference node "prefs/defaultvalues", under
 * "default_element_type_N" or "default_value_type_N". They then return a new proxy over that
 * handler, and the store methods write a handler's properties back under the same keys.
 * applyDefaults walks an element, recursing into cross tab headers and cells, and copies those
 * defaults onto it through FormatFactory2. Each create call reads the preferences again, so it
 * sees whatever the last store call wrote.
 */
package com.inet.designer.defaultproperties;

import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerPrefs;
import com.inet.report.BorderProperties;
import com.inet.report.BoxProperties;
import com.inet.report.CrossTab;
import com.inet.report.CrossTabBody;
import com.inet.report.CrossTabBodyCell;
import com.inet.report.CrossTabHeader;
import com.inet.report.CrossTabHeaderList;
import com.inet.report.Element;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.FieldPart;
import com.inet.report.FontProperties;
import com.inet.report.GeneralProperties;
import com.inet.report.LineProperties;
import com.inet.report.ParagraphProperties;
import com.inet.report.Text;
import com.inet.report.TextInterpretationProperties;
import com.inet.report.TextProperties;
import com.inet.report.ValueProperties;
import com.inet.report.util.FormatFactory2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This class includes utility methods for the default properties.
 */
public class DefaultPropertyUtils {

    /**
     * Create a default element, defined by type.
     * Type 5 is a box and type 4 a line; all other types use the general, border and font properties.
     *
     * @param type type of the default element
     * @return the created default element.
     */
    public static Object createDefaultElement(int type) {
        DefaultPropertiesInvocationHandler invocationHandler;

        // createHandler
        if ((type == 5 || type == 4)) {
            // The flag is true only for type 5, so a type 5 proxy exposes line and box properties
            // and a type 4 proxy only line properties.
            invocationHandler = new LineBoxDefaultPropertiesHandler(type == 5);
        } else {
            final Class[] interfaces = new Class[]{GeneralProperties.class, BorderProperties.class, FontProperties.class};
            // The 11 is the handler's field type, not this element type, so every element type
            // other than line or box edits a target field built by the type 11 branch of
            // FieldDefaultPropertiesHandler; the element type only selects the preference key
            // below.
            invocationHandler = new FieldDefaultPropertiesHandler(interfaces, 11);
        }
        // Yields an empty Properties when nothing is stored or the stored XML cannot be parsed, so
        // getters then fall back to the target element's own values.
        Properties properties = loadPropertiesFromPrefs("default_element_type_" + type);
        // setProperties replaces the handler's map and replays it onto the target element through
        // a proxy, so the target reflects the stored defaults before the proxy is handed out.
        invocationHandler.setProperties(properties);
        // Each call builds a new handler and proxy; changes made through the returned proxy stay
        // in memory until that proxy is passed to storeDefaultElement.
        return invocationHandler.createProxy();

    }

    /**
     * Store the proxy of default element.
     * @param type type of default element.
     * @param proxy default element
     */
    public static void storeDefaultElement(int type, Object proxy) {
        Properties properties;
        // Any DefaultPropertiesInvocationHandler is accepted here; a non-proxy or a foreign
        // handler is only logged at debug level and nothing is written.
        if (proxy instanceof Proxy) {
            InvocationHandler handler = Proxy.getInvocationHandler((Proxy)proxy);
            if (handler instanceof DefaultPropertiesInvocationHandler) {
                DefaultPropertiesInvocationHandler ih = (DefaultPropertiesInvocationHandler)handler;
                properties = ih.getProperties();
                savePropertiesToPrefs("default_element_type_" + type, properties);
            } else {
                DesignerLog.logDebug("Invalid Parameter defaultFont!");
            }
        } else {
            DesignerLog.logDebug("Invalid Parameter defaultFont!");
        }
    }

    /**
     * Create a default value, defined by the value type.
     * The value types 6, 7, 8, 9, 10 and 15 also get the value properties.
     *
     * @param type value type of the default value
     * @return the created default value.
     */
    public static Object createDefaultValue(int type) {
        // Every value proxy exposes paragraph, text and text interpretation properties; only the
        // listed value types add ValueProperties.
        List<Class<?>> interfaces = new ArrayList<Class<?>>();
        interfaces.add(ParagraphProperties.class);
        interfaces.add(TextProperties.class);
        interfaces.add(TextInterpretationProperties.class);
        if (type == 6 || type == 7
                || type == 9 || type == 10 || type == 15
                || type == 8) {
            interfaces.add(ValueProperties.class);
        }
        // The value type is passed on and picks the target field; for example 7 gives a formula
        // field built from CCur(2), while a type without its own branch, such as 8, falls to the
        // default special field.
        DefaultPropertiesInvocationHandler invocationHandler = new FieldDefaultPropertiesHandler(interfaces.toArray(new Class<?>[interfaces.size()]), type);

        Properties properties = loadPropertiesFromPrefs("default_value_type_" + type);
        invocationHandler.setProperties(properties);
        return invocationHandler.createProxy();

    }

    /**
     * Store the proxy of default value.
     * @param type type of default value.
     * @param proxy default value
     */
    public static void storeDefaultValue(int type, Object proxy) {
        Properties properties;
        if (proxy instanceof Proxy) {
            InvocationHandler handler = Proxy.getInvocationHandler((Proxy)proxy);
            // Only FieldDefaultPropertiesHandler is accepted, which is the handler
            // createDefaultValue builds; other proxies are logged and ignored.
            if (handler instanceof FieldDefaultPropertiesHandler) {
                FieldDefaultPropertiesHandler ih = (FieldDefaultPropertiesHandler)handler;
                properties = ih.getProperties();
                savePropertiesToPrefs("default_value_type_" + type, properties);
            } else {
                DesignerLog.logDebug("Invalid Parameter defaultField!");
            }
        } else {
            DesignerLog.logDebug("Invalid Parameter defaultField!");
        }
    }

    /**
     * stores the properties.
     * @param name key
     * @param properties properties to store in the prefs
     */
    private static void savePropertiesToPrefs(String name, Properties properties) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // storeToXML writes UTF-8 by default, which is why the bytes are decoded as UTF-8 here
            // and openPrefsStream encodes them the same way before loadFromXML.
            properties.storeToXML(output, "");
            // The whole XML document becomes one string preference and overwrites any earlier
            // value for this key.
            DesignerPrefs.putUserString("prefs/defaultvalues", name, output.toString("UTF-8"));
        } catch (IOException e) {
            DesignerLog.logDebug(e);
        }
    }

    /**
     * loads the properties.
     * @param name key
     * @return the properties loaded from the prefs
     */
    private static Properties loadPropertiesFromPrefs(String name) {
        // Created before the try so callers always get a non-null map, possibly empty or partly
        // filled if parsing failed.
        Properties properties = new Properties();
        try {
            InputStream input = openPrefsStream(name);
            // A null stream means no stored value, which skips loadFromXML, since parsing empty
            // input would throw.
            if (input != null) {
                properties.loadFromXML(input);
                input.close();
            }
        } catch (Exception e) {
            DesignerLog.logDebug(e);
        }
        return properties;
    }

    /**
     * Open the inputstream to load the properties.
     * @param name key
     * @return inputstream
     */
    private static ByteArrayInputStream openPrefsStream(String name) {
        // The empty default makes an absent key and an empty stored value behave the same: both
        // lead to a null stream.
        String values = DesignerPrefs.getUserString("prefs/defaultvalues", name, "");
        if (values != null && values.length() > 0) {
            try {
                return new ByteArrayInputStream(values.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        return null;
    }

    /**
     * Apply defaults to a reportengine.element.
     * @param element element to apply defaults.
     */
    public static void applyDefaults(Element element) {
        // apply defaults to CrossTab Header
        if (element instanceof CrossTab) {
            // Recursion covers the text and field element of each row and column header, skipping
            // null ones, and every field element of each body cell; the cross tab itself still
            // goes through the checks below.
            CrossTab crossTab = (CrossTab)element;

            CrossTabHeaderList rowHeaderList = crossTab.getRows();
            for (int i = 0; i < rowHeaderList.size(); i++) {
                CrossTabHeader header = rowHeaderList.get(i);

                Text text = header.getText();
                FieldElement fieldElement = header.getFieldElement();

                if (text != null) {
                    applyDefaults(text);
                }
                if (fieldElement != null) {
                    applyDefaults(fieldElement);
                }
            }

            CrossTabHeaderList columnHeaderList = crossTab.getColumns();
            for (int i = 0; i < columnHeaderList.size(); i++) {
                CrossTabHeader header = columnHeaderList.get(i);

                Text text = header.getText();
                FieldElement fieldElement = header.getFieldElement();

                if (text != null) {
                    applyDefaults(text);
                }
                if (fieldElement != null) {
                    applyDefaults(fieldElement);
                }
            }

            CrossTabBody body = crossTab.getBody();
            for (int i = 0; i < body.getCellCount(); i++) {
                CrossTabBodyCell cell = body.getCell(i);
                for (int j = 0; j < cell.getFieldElementCount(); j++) {
                    applyDefaults(cell.getFieldElement(j));
                }
            }
        }

        // apply defaulttext
        if (element instanceof Text) {
            // Adds a new paragraph holding an empty text part to the element and applies defaults
            // to that part, so the call changes the text's content as well as its formatting.
            applyDefaults(((Text)element).addParagraph().addTextPart(""));
        }

        // apply field part defaults
        if (element instanceof FieldPart) {
            FieldPart textPart = (FieldPart)element;
            // A negative value type means the field gave none; this is logged and no defaults are
            // applied.
            int avType = textPart.getField().getValueType();
            if (avType >= 0) {
                Object defaults = DefaultPropertyUtils.createDefaultValue(avType);
                FormatFactory2.applyPropertiesToElement(defaults, textPart);
            } else {
                DesignerLog.logDebug("Could not retrieve value type while applying default values.");
            }
            // Returning here keeps a field part out of the element and field element branches
            // below.
            return;
        } else if (element instanceof FontProperties || element instanceof GeneralProperties
                    || element instanceof BorderProperties) {
            // elements
            int typeIndex = getDefaultTypeIndex(element);
            // -1 means the element maps to no default element type, so nothing is applied.
            if (typeIndex != -1) {
                Object defaultFont = DefaultPropertyUtils.createDefaultElement(typeIndex);
                FormatFactory2.applyPropertiesToElement(defaultFont, element);
            }
        }
        // data fields
        if (element instanceof FieldElement) {
            // If a field element also matched a property interface above, it already has element
            // defaults; the value defaults applied next overwrite any property both set.
            FieldElement field = (FieldElement)element;
            try {
                Field ffield = field.getField();
                int avType = ffield.getValueType();
                Object defaultValue = DefaultPropertyUtils.createDefaultValue(ffield.getValueType());
                FormatFactory2.applyPropertiesToElement(defaultValue, field);
                // for number values of field type 10 enforce 0 decimal places or switch the number format type
                if (ffield.getType() == 10 && avType == 6) {
                    // This runs after the value defaults are applied, so it overrides whatever
                    // they set for the number format of such fields.
                    if (field.getNumberFormatType() == 2) {
                        field.setNDecimalPlaces(0);
                    } else {
                        field.setNumberFormatType(3);
                    }
                }
            } catch (IllegalStateException e) {
                // getField or getValueType can throw here; element defaults already applied stay
                // in place and only the value defaults are skipped.
                DesignerLog.logDebug("Could not retrieve value type while applying default values.");
            }
        }
    }

    /**
     * @param element element to get the default index from.
     * @return the index for default element.
     */
    private static int getDefaultTypeIndex(Element element) {
        // Example: a field element whose field type is 12 yields 2, so applyDefaults loads
        // "default_element_type_2"; any field type other than 11 or 12 yields 0.
        if (element instanceof FieldElement) {
            switch (((FieldElement)element).getField().getType()) {
                case 11:
                    return 1;
                case 12:
                    return 2;
                default:
                    return 0;
            }
        } else if (element.getType() == 35
                || element.getType() == 59
                || element.getType() == 60) {
            // Element types 35, 59 and 60 share index 3 and are tested before the box and line
            // checks.
            return 3;
        } else if (element instanceof BoxProperties) {
            // Box is tested before line, so an element implementing both interfaces gets 5.
            return 5;
        } else if (element instanceof LineProperties) {
            return 4;
        }
        return -1;
    }
}
