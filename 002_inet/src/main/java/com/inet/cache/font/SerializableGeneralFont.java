package com.inet.cache.font;

import com.inet.cache.InetSerializable;
import com.inet.cache.PersistenceKey;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * The data of a font file (TrueType) that a cache can store with its key.
 */
public class SerializableGeneralFont implements InetSerializable<SerializableGeneralFont, GeneralFontSerializer> {

    /**
     * All fonts return this same serializer instance.
     */
    private static final GeneralFontSerializer serializer = new GeneralFontSerializer();

    private final byte[] fontData;

    private final PersistenceKey persistenceKey;

    /**
     * Creates the font from the data of a font file.
     *
     * @param fontData the data of the font file
     * @param persistenceKey the key of the font
     * @throws FontFormatException if the data is not a valid font
     */
    public SerializableGeneralFont( byte[] fontData, PersistenceKey persistenceKey ) throws FontFormatException {
        // The font is parsed only to check the data; the created Font is discarded and the bytes
        // are kept unchanged.
        try {
            // checks the data
            Font.createFont( Font.TRUETYPE_FONT, new ByteArrayInputStream( fontData ) );
        } catch( IOException e ) {
            // A read error is reported as a format error, so callers handle one exception type.
            throw new FontFormatException( e.toString() );
        }
        this.fontData = fontData;
        this.persistenceKey = persistenceKey;
    }

    /**
     * Returns the data of the font file.
     *
     * @return the data
     */
    public byte[] getFontData() {
        // Returns the stored array itself, the same one passed to the constructor.
        return fontData;
    }

    /**
     * Returns the key of the font.
     *
     * @return the key
     */
    public PersistenceKey getPersistenceKey() {
        return persistenceKey;
    }

    @Override
    public GeneralFontSerializer getSerializer() {
        return serializer;
    }
}
