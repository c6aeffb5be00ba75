/*
 * Stand-in for the report engine's bridge to the designer's licence state. The licence check
 * stays in force: without an accepted licence key there is no plus version.
 */
package com.inet.report.util;

import com.inet.report.config.LicenseKeyInfo;

/**
 * Tells the designer parts of the server about the licence.
 */
public class DesignerCCBridge
{
    /**
     * Whether the licence is a plus version.
     * @return true only with an accepted plus licence key, which this stand-in never has
     */
    public static boolean isPlusVersion()
    {
        return LicenseKeyInfo.getCurrent().isPlus();
    }
}
