package com.inet.plugin;

/**
 * Extension of a plugin that needs its own license feature beside the license of the application.
 */
public interface FeatureLicenseInformation
{
    /**
     * @return the name of the feature as it is listed in the attribute "features" of a license
     */
    public String getFeature();
}
