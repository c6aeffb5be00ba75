/*
 * Loads two keys into the table, only one of which has a translation, then applies the reference
 * texts. Each row is then checked: column 0 holds the key, and column 2 must hold that key's
 * reference text.
 */
package com.inet.designer.dialog.translation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The translations table shows the reference language's text beside every key, also beside a key that has no
 * translation yet.
 */
public class TranslationColorsTest
{
    @Test
    void referenceIsShownForAKeyWithoutTranslation() throws Exception
    {
        Properties translations = new Properties();
        translations.setProperty( "title", "Titel" );
        Properties reference = new Properties();
        reference.setProperty( "title", "Title" );
        reference.setProperty( "total", "Total" );
        TranslationColors colors = new TranslationColors();
        colors.loadRows( new HashSet<>( Arrays.asList( "title", "total" ) ), translations );
        colors.applyReferenceValues( reference );
        for( int row = 0; row < colors.getRowCount(); row++ )
        {
            // For total, which has no translation, this still expects Total.
            assertEquals( reference.getProperty( (String)colors.getValueAt( row, 0 ) ), colors.getValueAt( row, 2 ) );
        }
    }
}
