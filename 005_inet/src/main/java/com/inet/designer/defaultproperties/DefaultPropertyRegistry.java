package com.inet.designer.defaultproperties;

import com.inet.designer.DesignerMessages;
import com.inet.designer.i18n.LanguageMessages;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * This class is to register elements and group fields default properties.
 */
public class DefaultPropertyRegistry {
    /**
     * Keyed by element default index; the handlers hold the edited, not yet committed, properties.
     */
    private HashMap<Integer, DefaultPropertiesInvocationHandler> elementDefaults = new HashMap<Integer, DefaultPropertiesInvocationHandler>();
    /**
     * Keyed by value type, using the same numbers passed to
     * DefaultPropertyUtils.createDefaultValue.
     */
    private HashMap<Integer, DefaultPropertiesInvocationHandler> valueDefaults = new HashMap<Integer, DefaultPropertiesInvocationHandler>();

    /**
     * Registry constructor.
     */
    public DefaultPropertyRegistry() {
        initDefaults();
    }

    /**
     * Initialize the default properties.
     */
    private void initDefaults() {
        // Pre-creating every known handler makes export, reset and commit cover all default kinds
        // even if none was edited yet.
        getElementHandler(0);
        getElementHandler(2);
        getElementHandler(1);
        getElementHandler(3);
        getElementHandler(4);
        getElementHandler(5);

        getValueHandler(11);
        getValueHandler(6);
        getValueHandler(7);
        getValueHandler(9);
        getValueHandler(10);
        getValueHandler(15);
        getValueHandler(8);
    }

    /**
     * Get the default invocation handler and create the proxy or if there is no, create from <code>DefaultPropertyUtils</code>.
     * @param type type of the default element
     * @return default element
     */
    public Object getDefaultElement(int type) {
        Integer ke = new Integer(type);
        // Unregistered types get a fresh proxy loaded from the prefs, and that proxy is not added
        // to the registry.
        if (elementDefaults.get(ke) != null) {
            DefaultPropertiesInvocationHandler invocationHandler = elementDefaults.get(ke);
            return invocationHandler.createProxy();
        } else {
            return DefaultPropertyUtils.createDefaultElement(type);
        }
    }

    /**
     * Set a default element. Throws <code>IllegalArgumentException</code>, if the proxy or the invocationhandler are invalid.
     * @param type the type of the element
     * @param defaultFont the proxy for the default element
     */
    public void setDefaultElement(int type, Object defaultFont) {
        Integer ke = new Integer(type);
        if (defaultFont instanceof Proxy) {
            InvocationHandler invocationHandler = Proxy.getInvocationHandler((Proxy)defaultFont);
            if (!(invocationHandler instanceof DefaultPropertiesInvocationHandler)) {
                throw new IllegalArgumentException("Proxy needs a Handler, which is extends DefaultPropertiesInvocationHandler");
            }
            DefaultPropertiesInvocationHandler handler = (DefaultPropertiesInvocationHandler)invocationHandler;
            // Replaces any earlier handler for the type; later edits through the passed proxy
            // therefore change the registry's state.
            elementDefaults.put(ke, handler);
        } else {
            throw new IllegalArgumentException("defaultFont must be instance of Proxy");
        }
    }

    /**
     * Get the default value proxy of a specific field type.
     * @param type type of the value type.
     * @return the defaultvalue proxy
     */
    public Object getDefaultValue(int type) {
        Integer ke = new Integer(type);
        if (valueDefaults.get(ke) != null) {
            DefaultPropertiesInvocationHandler invocationHandler = valueDefaults.get(ke);
            return invocationHandler.createProxy();
        } else {
            return DefaultPropertyUtils.createDefaultValue(type);
        }
    }

    /**
     * Set a default value. Throws <code>IllegalArgumentException</code>, if the proxy or the invocationhandler are invalid.
     * @param type the type of the value
     * @param defaultValue the proxy for the default value
     */
    public void setDefaultValue(int type, Object defaultValue) {
        Integer ke = new Integer(type);
        if (defaultValue instanceof Proxy) {
            InvocationHandler invocationHandler = Proxy.getInvocationHandler((Proxy)defaultValue);
            if (!(invocationHandler instanceof DefaultPropertiesInvocationHandler)) {
                throw new IllegalArgumentException("Proxy needs a Handler, which is extends DefaultPropertiesInvocationHandler");
            }
            DefaultPropertiesInvocationHandler handler = (DefaultPropertiesInvocationHandler)invocationHandler;
            valueDefaults.put(ke, handler);
        } else {
            throw new IllegalArgumentException("defaultFont must be instance of Proxy");
        }
    }

    /**
     * Get the default value handler of a specific value type.
     * If the handler not exist, creates a new handler.
     * @param type value type
     * @return the default value handler
     */
    private DefaultPropertiesInvocationHandler getValueHandler(int type) {
        DefaultPropertiesInvocationHandler handler = valueDefaults.get(type);
        if (handler == null) {
            // Creating and registering goes through setDefaultValue so a newly loaded handler
            // passes the same checks as an external one.
            setDefaultValue(type, DefaultPropertyUtils.createDefaultValue(type));
            handler = valueDefaults.get(type);
        }
        return handler;
    }

    /**
     * Get the default element handler.
     * If the handler not exist, creates a new handler.
     * @param type element type
     * @return the default element handler
     */
    private DefaultPropertiesInvocationHandler getElementHandler(int type) {
        DefaultPropertiesInvocationHandler handler = elementDefaults.get(type);
        if (handler == null) {
            setDefaultElement(type, DefaultPropertyUtils.createDefaultElement(type));
            handler = elementDefaults.get(type);
        }
        return handler;
    }

    /**
     * Exports the default element and default value properties to a zip file.
     * @param file the file to export to
     * @return returns null if the export was successfully or the error message.
     */
    public String exportToFile(File file) {
        try {
            FileOutputStream out = new FileOutputStream(file.toString());
            ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(out));

            ZipEntry mimeEntry;
            // A "mimetype" entry is written first; importFromFile skips it by name.
            mimeEntry = new ZipEntry("mimetype");
            zipStream.putNextEntry(mimeEntry);
            byte[] data = "application/crystalclear".getBytes();
            zipStream.write(data, 0, data.length);

            Set<Integer> keys = elementDefaults.keySet();
            for (Integer key : keys) {
                DefaultPropertiesInvocationHandler invocationHandler = elementDefaults.get(key);
                // This result is unused; the properties are fetched again for the write below.
                invocationHandler.getProperties();

                // Entry names reuse the prefs key format, so the id after the last underscore
                // identifies the handler on import.
                String entryName = "default_element_type_" + key.intValue();
                writeZipEntry(zipStream, entryName, invocationHandler.getProperties());
            }
            Set<Integer> valuekeys = valueDefaults.keySet();
            for (Integer key : valuekeys) {
                DefaultPropertiesInvocationHandler invocationHandler = valueDefaults.get(key);
                invocationHandler.getProperties();

                String entryName = "default_value_type_" + key.intValue();
                writeZipEntry(zipStream, entryName, invocationHandler.getProperties());
            }
            // Closing finishes the zip; an exception before this point returns its message without
            // closing the stream.
            zipStream.close();
        } catch (Exception e) {
            return e.getMessage();
        }
        return null;

    }

    private static void writeZipEntry(ZipOutputStream zipStream, String entryName, Properties props) {
        final ZipEntry propsEntry = new ZipEntry(entryName);
        try {
            zipStream.putNextEntry(propsEntry);
            // storeToXML on the zip stream writes the current entry; the next putNextEntry closes
            // it. Write failures are ignored, so the zip may then contain a partial entry.
            props.storeToXML(zipStream, "");
            zipStream.flush();
        } catch (IOException e) {
        }
    }

    /**
     * Imports default elements and default value properties from a zip file.
     * @param file the file to import from.
     */
    public void importFromFile(File file) {
        try {
            ZipFile zipfile = new ZipFile(file.toString());
            Enumeration<?> entries = zipfile.entries();

            // All handlers are reset before importing, so defaults absent from the file fall back
            // to empty properties instead of keeping earlier edits.
            reset();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry)entries.nextElement();
                if (entry.getName().equals("mimetype")) {
                    continue;
                }
                InputStream stream = zipfile.getInputStream(entry);
                if (stream != null) {
                    // prepare the properties
                    Properties properties = new Properties();
                    properties.loadFromXML(stream);

                    String name = entry.getName();
                    if (name.startsWith("default_element_type_")) {
                        String idString = name.substring(name.lastIndexOf("_") + 1);
                        // A non numeric suffix throws and aborts the rest of the import, leaving
                        // handlers already reset or partly imported.
                        int id = Integer.valueOf(idString).intValue();
                        // Unknown ids create and register a new handler instead of being ignored.
                        getElementHandler(id).setProperties(properties);
                    } else if (name.startsWith("default_value_type_")) {
                        String idString = name.substring(name.lastIndexOf("_") + 1);
                        int id = Integer.valueOf(idString).intValue();
                        getValueHandler(id).setProperties(properties);
                    }
                    stream.close();
                }
            }

        } catch (Exception ex) {
            // Any failure, including a missing file or bad XML, is reported with a single generic
            // message.
            DesignerMessages.logInfo(LanguageMessages.getMessage("DesignerOptionsDialog.invalidImportFile"));
        }
    }

    /**
     * Reset previous changes and returns to orginally state
     */
    public void reset() {
        for (Integer key : elementDefaults.keySet()) {
            // Resetting only clears the in-memory handlers; the stored prefs change only on
            // commit.
            elementDefaults.get(key).reset();
        }
        for (Integer key : valueDefaults.keySet()) {
            valueDefaults.get(key).reset();
        }
    }

    /**
     * Commit the changes.
     */
    public void commit() {
        // Commit element properties.
        for (Integer key : elementDefaults.keySet()) {
            DefaultPropertiesInvocationHandler invocationHandler = elementDefaults.get(key);
            // A new proxy is created so storeDefaultElement can recover this handler and persist
            // its properties.
            DefaultPropertyUtils.storeDefaultElement(key.intValue(), invocationHandler.createProxy());
        }

        for (Integer key : valueDefaults.keySet()) {
            DefaultPropertiesInvocationHandler invocationHandler = valueDefaults.get(key);
            DefaultPropertyUtils.storeDefaultValue(key.intValue(), invocationHandler.createProxy());
        }
    }
}
