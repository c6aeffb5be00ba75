/*
 * Checks that saving a custom unit to a preferences node replaces a predefined unit saved there
 * before. Each test starts from the shared test setup, and the node is removed afterwards.
 */
package com.inet.designer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.inet.TestSetup;

/**
 * The designer's preferences keep the units that are saved to a node.
 */
public class DesignerPreferencesTest
{
    private static final String NODE = "test/unit";

    @BeforeEach
    void start()
    {
        TestSetup.init();
    }

    @AfterEach
    void stop()
    {
        // Removes the node so that the stored unit does not carry over to later tests.
        DesignerPreferences.removeAllPref( NODE );
    }

    @Test
    void customUnitReplacesPredefinedUnit()
    {
        DesignerPreferences.setUnitPref( NODE, Unit.UNIT_CM );
        DesignerPreferences.setUnitPref( NODE, new Unit( "span", 100, false, true ) );

        // The inch default is returned only when nothing is stored. The null key and the name
        // "span" show that the later custom unit won over the centimetre.
        Unit unit = DesignerPreferences.getUnitPref( NODE, Unit.UNIT_INCH );
        assertNull( unit.key );
        assertEquals( "span", unit.toString() );
        assertEquals( 100, unit.getTwipsPerUnit() );
    }
}
