/*
 * Stand-in for the Swing library's configuration data source, which the renderers ask for server side data.
 */
package com.inet.swing.configuration.util;

import java.util.Properties;

/**
 * The source of the configuration data of the renderers.
 */
public interface DataFactory
{
    /**
     * Requests a trial licence key.
     * @param props the request: "license.generateTrial.ip" and "license.generateTrial.select"
     * @return the key
     * @throws Exception if no key can be created
     */
    public String requestTrialLicense( Properties props ) throws Exception;
}
