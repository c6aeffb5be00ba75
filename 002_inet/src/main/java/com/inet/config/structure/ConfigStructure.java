package com.inet.config.structure;

/**
 * The structure of the configuration that the configuration pages show: groups, categories, property groups and
 * properties, contributed by the structure providers of the plugins.
 */
public interface ConfigStructure
{
    /**
     * The result of saving a value, see
     * {@link com.inet.config.structure.provider.ConfigStructureProvider#save(String, String, com.inet.config.structure.provider.ConfigStructureSettings)}.
     */
    public enum SaveState
    {
        /** the provider does not know the key, another provider has to save it */
        NONE,
        /** the value was saved */
        SAVE,
        /** the value was saved and the pages must be loaded again */
        RELOAD
    }
}
