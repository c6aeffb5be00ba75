package com.inet.designer.dialog.translation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Translations are saved to and read from a file whose name has no extension, in the properties format.
 */
public class PropertiesConverterTest
{
    @TempDir
    Path dir;

    @Test
    void fileWithoutExtensionIsReadAndWritten() throws Exception
    {
        // The name has no extension, yet the saved file must read back as equal properties.
        File file = dir.resolve( "translation" ).toFile();
        Properties props = new Properties();
        props.setProperty( "title", "Titel" );
        PropertiesConverter.writeProperties( file, props );
        assertEquals( props, PropertiesConverter.loadProperties( file ) );
    }
}
