package com.inet.plugin;

/**
 * An extension that is registered under a name. Two extensions of the same type can not share one name.
 */
public interface NamedExtension
{
    /**
     * @return the name of the extension, unique for its extension type
     */
    public String getExtensionName();
}
