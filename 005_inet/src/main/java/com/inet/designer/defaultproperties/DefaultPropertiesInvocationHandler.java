package com.inet.designer.defaultproperties;

import com.inet.classloader.LoaderUtils;
import com.inet.logging.LogManager;
import com.inet.report.Element;
import com.inet.report.util.FormatFactory2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

/**
 * Default Handler to handle default properties.
 */
public abstract class DefaultPropertiesInvocationHandler implements InvocationHandler {

    /**
     * Extending classes must implement this method to define the interfaces for which the proxy object will be created.
     * @return Interfaces of the proxy
     */
    protected abstract Class[] getProxyInterfaces();

    /**
     * Returns the element on which the proxy calls are invoked.
     * @return element
     */
    protected abstract Element getTargetElement();

    /**
     * Init the target element.
     */
    protected abstract void initTargetElement();

    /**
     * Properties to store for the later usage.
     */
    private Properties properties = new Properties();

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        try {
            String name = m.getName();
            // Computed before the prefix check; a method name shorter than three characters throws
            // here and the call returns null.
            String nameAfterSetGet = name.substring(3);
            if (name.startsWith("set")) {
                // Setters record the value and also apply it to the target element, so later
                // getters can read either source.
                storeProperty(nameAfterSetGet, args);
                invokeOnElement(m, args);
                return null;
            } else if (name.startsWith("get") || name.startsWith("is")) {
                if (name.startsWith("is")) {
                    nameAfterSetGet = name.substring(2);
                }
                // Recorded values take precedence; only when none was recorded does the call go
                // through to the target element.
                Object loadTypedProperty = loadTypedProperty(nameAfterSetGet);
                if (loadTypedProperty != null) {
                    return loadTypedProperty;
                } else {
                    return invokeOnElement(m, args);
                }
            }
        } catch (Exception ex) {
            // Every failure, including in setters, is swallowed and yields null, which fails for
            // getters returning a primitive type.
            return null;
        }
        return null;
    }

    /**
     * Invoke the method on the target element.
     * @param method method to invoke
     * @param args arguments
     * @return the result
     */
    private Object invokeOnElement(Method method, Object[] args) {
        Element target = getTargetElement();
        if (target != null) {
            try {
                return method.invoke(target, args);
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Stores the property to the properties.
     * @param name property to store
     * @param args arguments for the property
     */
    private void storeProperty(String name, Object[] args) {
        Properties hashTable = getProperties();
        // Only single-argument setters are recorded; other setters still reach the target element
        // but are not stored.
        if (args.length == 1) {
            Object arg0 = args[0];
            if (arg0 != null) {
                hashTable.setProperty(name, arg0.toString());
                String markerName = name + "_Class";
                // The class name is stored next to the value, for example "Color" and
                // "Color_Class", so the getter can rebuild a typed value.
                hashTable.setProperty(markerName, arg0.getClass().getName());
            } else {
                String markerName = name + "_Class";
                // A null argument records only the marker "null"; an earlier value stays in the
                // table but is no longer returned.
                hashTable.setProperty(markerName, "null");
            }
        }
    }

    /**
     * Check for typed property and returns the typed value or null, if no property exists.
     * @param nameAfterSetGet name of the property to get.
     * @return the value.
     */
    private Object loadTypedProperty(String nameAfterSetGet) {
        String className = properties.getProperty(nameAfterSetGet + "_Class");
        if (className == null || className.equals("null")) {
            return null;
        }
        String storedValue = properties.getProperty(nameAfterSetGet);
        if (storedValue != null) {
            try {
                Class<?> clazz;
                if (className.equals(String.class.getName())) {
                    return storedValue;
                } else {
                    clazz = LoaderUtils.classForName(className, this);
                    // Non-String values are rebuilt through a static valueOf(String); types
                    // without one fail, are logged, and fall back to the target element.
                    Method method = clazz.getMethod("valueOf", String.class);
                    return method.invoke(null, storedValue);
                }
            } catch (Exception e) {
                LogManager.getApplicationLogger().error(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Creates the proxy from the registered model and returns the proxy.
     * The handler invoke the properties and stores the values to the properties.
     * @return the created proxy
     */
    public Object createProxy() {
        // Each call returns a new proxy, but all proxies share this handler and its properties.
        return Proxy.newProxyInstance(this.getClass().getClassLoader(), getProxyInterfaces(), this);
    }

    /**
     * Get the properties.
     * @return the properties
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * set the properties and apply them to the target element.
     * @param properties properties to store
     */
    public void setProperties(Properties properties) {
        // The table is used as is rather than copied, so later changes through the proxy also
        // change the caller's object.
        this.properties = properties;
        FormatFactory2.applyPropertiesToElement(createProxy(), getTargetElement());
    }

    /**
     * Reset properties, create a new empty properties object and init the target element.
     */
    public void resetProperties() {
        // A new empty table is used instead of clearing, so tables handed out earlier by
        // getProperties keep their content.
        properties = new Properties();
        // The target is rebuilt so values applied by earlier setters do not leak through the
        // getter fallback.
        initTargetElement();
    }
}
