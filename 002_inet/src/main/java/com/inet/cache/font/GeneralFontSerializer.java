/*
 * Writes a font value as two length-prefixed blocks: first the raw font bytes, then the UTF-8
 * bytes of its persistence key. Read takes them back in the same order and builds a new font value
 * from them.
 */
package com.inet.cache.font;

import com.inet.cache.InetSerializer;
import com.inet.cache.PersistenceKey;

import java.awt.FontFormatException;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class GeneralFontSerializer implements InetSerializer<SerializableGeneralFont, GeneralFontSerializer> {

    @Override
    public void write(OutputStream outputStream, SerializableGeneralFont value) throws IOException {
        final DataOutputStream out = new DataOutputStream(outputStream);
        byte[] data = value.getFontData();
        String key = value.getPersistenceKey().keyValue();

        // Each block is an int length followed by that many bytes, so read knows how big each
        // array must be; a 1000-byte font takes 4 + 1000 bytes here.
        out.writeInt(data.length);
        out.write(data);

        // The key length is counted in UTF-8 bytes, not characters, because a non-ASCII character
        // takes more than one byte.
        byte[] keyValueBytes = key.getBytes(StandardCharsets.UTF_8);
        out.writeInt(keyValueBytes.length);
        out.write(keyValueBytes);
    }

    @Override
    public SerializableGeneralFont read(InputStream inputStream) throws IOException {
        final DataInputStream stream = new DataInputStream(inputStream);
        int amount = stream.readInt();
        byte[] data = new byte[amount];
        // read data in a loop, because some transformations can split the stream
        for (int sumReadAmount = 0, readAmount = 0; (readAmount = stream.read(data, sumReadAmount, Math.min(amount, 4096))) > 0;
                amount -= readAmount, sumReadAmount += readAmount);

        int keyLen = stream.readInt();
        byte[] keyValueBytes = new byte[keyLen];
        stream.readFully(keyValueBytes, 0, keyLen);
        String key = new String(keyValueBytes, StandardCharsets.UTF_8);

        try {
            // The key text goes through PersistenceKey.create, which turns it to lower case and
            // rejects null or keys longer than 200 characters; a FontFormatException is rethrown
            // as an IOException.
            return new SerializableGeneralFont(data, PersistenceKey.create(key));
        } catch (FontFormatException e) {
            throw new IOException(e);
        }
    }
}
