/*
 * Puts a list of invalid licence keys into a temporary configuration, makes it current, and checks
 * that every parsed licence is invalid with an error message and that no designer licence is
 * reported. The finally block restores the prior configuration and resets the parser.
 */
package com.inet.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.inet.TestSetup;

/**
 * The licence key parser refuses every key of the configuration.
 */
public class ConfigKeyParserTest
{
    @Test
    void refusesEveryKey()
    {
        TestSetup.init();
        ConfigurationManager manager = ConfigurationManager.getInstance();
        Configuration current = manager.getCurrent();
        Configuration config = manager.create( ConfigurationManager.SCOPE_TEMPORARY, "licence" );
        // Split at commas, with blanks trimmed and empty pieces dropped, this text gives the two
        // entries counted below.
        config.put( ConfigKey.LICENSEKEY, "AAAA-BBBB-CCCC, not-a-key ,," );
        manager.setCurrent( config );
        try
        {
            List<LicenseInfo> licenses = ConfigKeyParser.getAll();
            assertEquals( 2, licenses.size() );
            for( LicenseInfo license : licenses )
            {
                assertFalse( license.isValid() );
                assertNotNull( license.getErrorMessage() );
            }
            assertFalse( ConfigKeyParser.getCurrent().isValid() );
            // An invalid current licence carries no attributes.
            assertTrue( ConfigKeyParser.getCurrent().getAttributes().isEmpty() );
            assertFalse( ConfigKeyParser.hasValidLicenseFor( "designer" ) );
        }
        finally
        {
            // Runs even when an assertion fails, so later tests see the configuration they started
            // with.
            manager.setCurrent( current );
            ConfigKeyParser.reset();
        }
    }
}
