/*
 * Wraps another persistence entry so that its stored value is encrypted on write and decrypted on
 * read. Path, tree, existence, deletion, timestamp and move calls pass straight to the wrapped
 * entry. The cipher is set up lazily: the first read parses the encryption header from the stored
 * data, or the first write starts without one, and either one consumes the password and salt.
 * After that, the same algorithm and encrypted flag serve all later calls until a write switches
 * the entry to encrypted. Byte, string and stream writes all go through getOutputStream.
 */
package com.inet.persistence.crypto;

import com.inet.error.ErrorCode;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;
import com.inet.persistence.PersistenceEntry;
import com.inet.persistence.RandomAccessRead;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

public class CryptoPersistenceEntry extends PersistenceEntry {

    private PersistenceEntry wrapped;

    /**
     * Held only until initCrypto runs; a non-null value tells each read and write method that the
     * cipher still has to be set up.
     */
    private char[] password;

    private byte[] salt;

    /**
     * False until a read finds an encrypted header, and set to true by every getOutputStream call.
     * While it is false, the read methods hand back the stored data unchanged.
     */
    private boolean encrypted = false;

    private CryptoAlgorithm algorithm;

    public CryptoPersistenceEntry(PersistenceEntry persistence, char[] password, byte[] salt) {
        wrapped = persistence;
        this.password = password;
        this.salt = salt;
    }

    /**
     * Builds the algorithm from the password, salt and parsed header; a null header means new data
     * is about to be written. The finally block clears the password and salt even when creation
     * fails, so setup is attempted once per instance.
     */
    private void initCrypto(EncryptionData encryptionData) {
        try {
            algorithm = Crypto.create(password, salt, encryptionData);
            encrypted = encryptionData != null && encryptionData.isEncrypted();
        } catch (GeneralSecurityException e) {
            ErrorCode.throwAny(e);
        } finally {
            password = null;
            salt = null;
        }
    }

    @Override
    public String getPath() {
        return wrapped.getPath();
    }

    @Override
    public PersistenceEntry resolve(String relativeOrAbsoluteKey) throws NullPointerException, IllegalArgumentException {
        return wrapped.resolve(relativeOrAbsoluteKey);
    }

    @Override
    public PersistenceEntry getParent() {
        return wrapped.getParent();
    }

    @Override
    public boolean exists() {
        return wrapped.exists();
    }

    @Override
    public List<PersistenceEntry> getChildren() {
        return wrapped.getChildren();
    }

    @Override
    public String getString() {
        byte[] data = getBytes();
        return data != null ? new String(data, StandardCharsets.UTF_8) : null;
    }

    @Override
    public void setString(String value) throws NullPointerException {
        setBytes(value.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public byte[] getBytes() {
        byte[] rawData = wrapped.getBytes();
        // No stored value is returned as null before any crypto setup is attempted.
        if (rawData == null) {
            return null;
        }
        if (password != null) {
            EncryptionData encryptionData = null;
            try {
                try (InputStream stream = new ByteArrayInputStream(rawData)) {
                    encryptionData = EncryptionData.get(stream);
                }
            } catch (IOException e) {
                ErrorCode.throwAny(e);
            } finally {
                initCrypto(encryptionData);
            }
        }
        if (!encrypted) {
            return rawData;
        }
        // The stored layout is the header followed by the ciphertext. For example, with a 40-byte
        // header and 140 stored bytes, bytes 40 to 139 are passed to decryptBlock.
        int headerSize = algorithm.getEncryptionData().getHeaderSize();
        try {
            return algorithm.decryptBlock(0,
                                          Arrays.copyOfRange(rawData, headerSize, rawData.length),
                                          true);
        } catch (GeneralSecurityException e) {
            // A decryption failure is logged and reported as a missing value rather than thrown.
            LogManager.getConfigLogger().error(e);
            return null;
        }
    }

    @Override
    public RandomAccessRead getRandomAccessRead() {
        RandomAccessRead rawStream = wrapped.getRandomAccessRead();
        if (rawStream == null) {
            return null;
        }
        if (password != null) {
            EncryptionData encryptionData;
            // The header is read through an input-stream view of the reader. If that fails, the
            // reader is closed before the error is rethrown, since it never reaches the caller.
            try (InputStream stream = new RandomAccessReadInputStream(rawStream, true)) {
                encryptionData = EncryptionData.get(stream);
            } catch (IOException e) {
                try {
                    rawStream.close();
                } catch (IOException e2) {
                }
                throw (RuntimeException) ErrorCode.throwAny(e);
            }
            initCrypto(encryptionData);
            try {
                // Rewinds so that an unencrypted reader is returned positioned at its first byte.
                rawStream.seek(0);
            } catch (IOException e) {
            }
        }
        if (!encrypted) {
            return rawStream;
        }
        // Shifts the reader past the header so the decrypting reader sees position 0 as the first
        // ciphertext byte.
        return algorithm.getDecryptRA(new OffsetRandomAccessRead(rawStream, algorithm.getEncryptionData().getHeaderSize()));
    }

    @Override
    public void setBytes(byte[] dataValue) throws NullPointerException {
        if (dataValue == null) {
            throw new NullPointerException();
        }
        try (OutputStream stream = getOutputStream()) {
            stream.write(dataValue);
        } catch (IOException e) {
            ErrorCode.throwAny(e);
        }
    }

    @Override
    public InputStream getInputStream() {
        InputStream stream = wrapped.getInputStream();
        if (stream == null) {
            return null;
        }
        boolean skipHeader = true;
        if (password != null) {
            EncryptionData encryptionData = null;
            try {
                // Wraps the stream when needed so the header parser gets a stream that supports
                // mark and reset.
                if (!stream.markSupported()) {
                    stream = new BufferedInputStream(stream);
                }
                encryptionData = EncryptionData.get(stream);
                // The header was just parsed from this stream, so it is not skipped again below.
                skipHeader = false;
            } catch (IOException e) {
                ErrorCode.throwAny(e);
            } finally {
                initCrypto(encryptionData);
            }
        }
        if (!encrypted) {
            return stream;
        }
        // On later calls the stream comes fresh from the wrapped entry, so the header bytes are
        // skipped by hand; a short skip is reported as an error.
        if (skipHeader) {
            try {
                int headerSize = algorithm.getEncryptionData().getHeaderSize();
                if (stream.skip(headerSize) < headerSize) {
                    throw new IOException("Decryption error: Cannot skip header data");
                }
            } catch (IOException e) {
                ErrorCode.throwAny(e);
            }
        }
        return algorithm.getDecryptingStream(stream);
    }

    @Override
    public void setInputStream(InputStream inputStreamValue) throws NullPointerException {
        try (OutputStream stream = getOutputStream()) {
            IOFunctions.copyData(inputStreamValue, stream);
        } catch (IOException e) {
            ErrorCode.throwAny(e);
        }
    }

    @Override
    public OutputStream getOutputStream() {
        try {
            // The first write builds a new algorithm with no header; later writes reset the
            // algorithm built earlier.
            if (password != null) {
                initCrypto(null);
            } else {
                algorithm.reset();
            }
            // Writing always produces encrypted data, so later reads on this instance decrypt even
            // if the first read found plain data.
            encrypted = true;
            OutputStream stream = wrapped.getOutputStream();
            // The header is written unencrypted ahead of the encrypting stream, matching what the
            // read methods parse and skip.
            stream.write(algorithm.getEncryptionData().getFileHeader());
            return algorithm.getEncryptingStream(stream);
        } catch (Exception e) {
            ErrorCode.throwAny(e);
            return null;
        }
    }

    @Override
    public long size() {
        // The reported size excludes the header when the data is encrypted; for example, 1,000
        // stored bytes with a 48-byte header give 952. Before any read or write the flag is false
        // and the stored size is returned.
        if (wrapped.exists() && encrypted) {
            EncryptionData ed = algorithm.getEncryptionData();
            return wrapped.size() - (ed.isEncrypted() ? ed.getHeaderSize() : 0);
        }
        return wrapped.size();
    }

    @Override
    public void deleteTree() {
        wrapped.deleteTree();
    }

    @Override
    public void deleteValue() {
        wrapped.deleteValue();
    }

    @Override
    public long lastModified() {
        return wrapped.lastModified();
    }

    @Override
    public void moveTo(String targetPath) throws IllegalStateException, IllegalArgumentException {
        wrapped.moveTo(targetPath);
    }

    /**
     * Shifts every position by a fixed offset so callers see the data after the header as starting
     * at 0. The constructor already seeks to that start.
     */
    private static class OffsetRandomAccessRead extends RandomAccessRead {

        private RandomAccessRead stream;

        private long offset;

        public OffsetRandomAccessRead(RandomAccessRead stream, long offset) {
            this.stream = stream;
            this.offset = offset;
            try {
                stream.seek(offset);
            } catch (IOException e) {
                ErrorCode.throwAny(e);
            }
        }

        @Override
        public void close() throws IOException {
            stream.close();
        }

        @Override
        public long length() throws IOException {
            return stream.length() - offset;
        }

        @Override
        public int read(byte[] buf, int pOffset, int pLen) throws IOException {
            return stream.read(buf, pOffset, pLen);
        }

        @Override
        public int read() throws IOException {
            return stream.read();
        }

        @Override
        public void seek(long position) throws IOException {
            if (position < 0) {
                throw new IOException("Negative seek offset");
            }
            // With a 48-byte offset, seek(10) moves the source to 58 and a 1,000-byte source
            // reports length 952; negative positions are rejected first.
            stream.seek(position + offset);
        }

    }
}
