package com.inet.report.filechooser.model.json;

import com.inet.font.FontFamily;
import com.inet.lib.json.EncodedReader;
import com.inet.lib.json.EncodedWriter;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonException;
import com.inet.lib.json.JsonTypeResolver;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.report.BaseUtils;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.jsonrpc.JsonRpcRequest;
import com.inet.report.jsonrpc.JsonRpcResult;
import com.inet.report.plugins.json.repository.shared.RepositoryMethods;
import com.inet.report.repository.ssl.SslTrustHolder;
import com.inet.shared.utils.Version;
import com.inet.viewer.client.InetCookieHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.net.ssl.HttpsURLConnection;
import javax.annotation.SuppressFBWarnings;

import com.inet.report.filechooser.i18n.Messages;

/**
 * Connection to the Repository. This does all networkstuff. The RemoteFile/Folder work on top of
 * this.
 */
public class RemoteRepository implements Repository {

    private static final Json jsonMapper = new Json();

    /**
     * The root that contains all repositories.
     */
    @Nonnull
    private final RemoteRoot root;

    /**
     * The base URL of this repository.
     */
    private URL baseUrl;

    /**
     * The URL to make RPC Calls.
     */
    private URL rpcUrl;

    /**
     * The base URL as a String.
     */
    private String baseUrlString;

    private String username;

    private String password;

    /**
     * Set to true when a request was successful.
     */
    private boolean sessionEstablished;

    /**
     * Set to true after a successful call.
     */
    private boolean resultValid;

    private final InetCookieHandler cookieHandler;

    /**
     * Maps the base URL to the credentials. This keeps logins beyond the lifetime of a single
     * instance.
     */
    private static final Map<String, Credentials> credentialCache;
    static {
        credentialCache = new ConcurrentHashMap<>();
    }

    private static class Credentials {
        private String username;

        private String password;
    }

    /**
     * Constructor.
     *
     * @param root the root
     * @param url the base url of the repository
     * @param username the username or null if none is used
     * @param password the password or null if none is used
     */
    public RemoteRepository(@Nonnull RemoteRoot root, @Nonnull URL url, String username, String password) {
        this.root = root;
        setUrl(url);
        this.username = username;
        this.password = password;
        // Without a username a plain cookie handler is used; with one, the handler is created for
        // the base URL, so setUrl must run before this line.
        cookieHandler = StringFunctions.isEmpty(username) ? new InetCookieHandler() : InetCookieHandler.create(baseUrl, null);
    }

    /** {@inheritDoc} */
    @Override
    public void setUrl(URL url) {
        // A path of "/ctx" becomes "/ctx/" first, so both "/ctx" and "/ctx/repository/" end up as
        // the same prefix before the fixed suffixes are appended.
        String urlPath = url.getPath();
        if (!urlPath.endsWith("/")) {
            urlPath = urlPath + "/";
        }
        if (urlPath.endsWith("/repository/")) {
            // Strips the trailing "repository/" (11 characters) and keeps the slash, e.g.
            // "/ctx/repository/" becomes "/ctx/", so a URL that already points at the repository
            // is not doubled.
            urlPath = urlPath.substring(0, urlPath.length() - 11);
        }
        try {
            // Both URLs are resolved against the given URL with an absolute path, so host, port
            // and protocol come from it: "/ctx/" gives "/ctx/repository" and
            // "/ctx/jsonrpc/repository".
            this.baseUrl = new URL(url, urlPath + "repository");
            this.rpcUrl = new URL(url, urlPath + "jsonrpc/repository");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        this.baseUrlString = baseUrl.toString();
        // Changing the URL makes any earlier result stale.
        reset();
    }

    @SuppressFBWarnings(value = "URLCONNECTION_SSRF_FD", justification = "Only used on client side")
    HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection;
        // The default cookie handler is JVM wide, so it is swapped in only while the connection is
        // opened and restored at once; the lock on CookieHandler.class keeps other code that
        // synchronizes on it from seeing or replacing the temporary handler.
        synchronized (CookieHandler.class) {
            CookieHandler oldHandler = CookieHandler.getDefault();
            CookieHandler.setDefault(cookieHandler);
            connection = (HttpURLConnection)url.openConnection();
            CookieHandler.setDefault(oldHandler);
        }
        // an unknown certificate is shown to the user, whose answer is kept
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection)connection).setSSLSocketFactory(SslTrustHolder.getSslConfig().getSocketFactory());
            ((HttpsURLConnection)connection).setHostnameVerifier(SslTrustHolder.getSslConfig().getHostnameVerifier());
        }

        // Basic credentials are sent only until a request has succeeded; after that the session
        // cookie carries the login.
        if (!sessionEstablished) {
            String authString = null;
            // Credentials cached for this base URL take precedence over those of this instance, so
            // a login stored by another instance is reused.
            Credentials credentials = credentialCache.get(baseUrlString);
            if (credentials != null) {
                authString = Base64.getEncoder().encodeToString((credentials.username + ":" + credentials.password).getBytes(StandardCharsets.UTF_8));
            } else if (username != null && !username.isEmpty()) {
                authString = Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
            }
            if (authString != null) {
                connection.setRequestProperty("Authorization", "Basic " + authString);
            }
        }
        // The server may answer with a normal result or an error body, both in the binary JSON
        // format.
        connection.setRequestProperty("Accept", "application/binary-json, application/error-json");
        connection.setRequestProperty("User-Agent", "i-net Designer (" + System.getProperty("os.name") + ")");
        return connection;
    }

    /**
     * Opens an {@link InputStream}. Modifies the {@code sessionEstablished} flag.
     *
     * @param connection its InputStream is opened.
     * @return the opened stream.
     * @throws IOException when if an I/O error occurs while getting a response stream
     */
    InputStream openResponseStream(HttpURLConnection connection) throws IOException {
        // getInputStream throws on an HTTP error status, so the flag is left unchanged in that
        // case.
        InputStream in = connection.getInputStream();
        // set this AFTER opening the stream
        sessionEstablished = (connection.getResponseCode() == HttpURLConnection.HTTP_OK);
        return in;
    }

    /**
     * Calls an JsonRPC Method that returns an object.
     *
     * @param <T> return type
     * @param method the {@link RepositoryMethods}
     * @param returnType the returntype of the {@link JsonRpcResult}.
     * @param args the arguments, see each {@link RepositoryMethods}
     * @return the result
     * @throws IOException when an error occurs during i/o or remote error
     */
    <T> T call(RepositoryMethods method, Class<T> returnType, Object... args) throws IOException {
        return invoke(method, returnType, args);
    }

    private void sendRequest(HttpURLConnection connection, JsonRpcRequest request) throws IOException {
        // Redirects are handled by hand in invoke, because an automatic redirect would not repeat
        // the POST body.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/binary-json");

        Writer writer = new EncodedWriter(connection.getOutputStream());
        jsonMapper.toJson(request, writer);
        // Closing the writer completes the request body before the response is read.
        writer.close();
    }

    /**
     * Calls an JsonRPC Method that returns an object.
     *
     * @param <T> return type
     * @param method the {@link RepositoryMethods}
     * @param returnType the returntype of the {@link JsonRpcResult}.
     * @param args the arguments, see each {@link RepositoryMethods}
     * @return the result
     * @throws IOException when an error occurs during i/o or remote error
     */
    @SuppressWarnings("unchecked")
    <T> T invoke(RepositoryMethods method, final Type returnType, Object... args) throws IOException {
        HttpURLConnection connection = null;

        try {
            JsonRpcRequest request = new JsonRpcRequest(method.toString(), args);

            connection = openConnection(rpcUrl);
            sendRequest(connection, request);
            InputStream inputStream = openResponseStream(connection);
            int status = connection.getResponseCode();
            // On a 301 or 302 the same request is sent once to the Location target; a second
            // redirect is not followed.
            if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM) {

                // The Location header may be relative and is resolved against the current RPC URL.
                URL url = new URL(rpcUrl, connection.getHeaderField("Location"));
                connection = openConnection(url);
                sendRequest(connection, request);
                inputStream = openResponseStream(connection);
                // Later calls go straight to the new location.
                rpcUrl = url; // store new location for future request
            }

            String contentType = connection.getContentType();
            if (contentType == null) {
                // The content type decides how the body is parsed, so a missing one is treated as
                // an I/O failure.
                throw new IOException("ContentType is null.");
            }
            // The match is exact, so a content type with parameters such as a charset ends up in
            // the default branch.
            switch (contentType) {
            case "application/error-json":
            case "application/clearreport-json":
            case "application/binary-json":
                JsonTypeResolver resolver = new JsonTypeResolver() {

                    /** {@inheritDoc} */
                    @Override
                    protected Type getGenericType(Object parent, Field field) {
                        // The result field of JsonRpcResult is declared without a concrete type;
                        // this resolver gives it the type the caller asked for, so generic lists
                        // are read with their element type.
                        if (field.getDeclaringClass() == JsonRpcResult.class && field.getName().endsWith("result")) {
                            return returnType;
                        }
                        return super.getGenericType(parent, field);
                    }
                };
                JsonRpcResult result = (JsonRpcResult)jsonMapper.fromJson(new EncodedReader(inputStream), JsonRpcResult.class, resolver);
                // A remote error is raised as a RepositoryException carrying the server's error,
                // and resultValid stays as it was.
                if (result.getError() != null) {
                    throw new RepositoryException(result.getError());
                }
                resultValid = true;
                return (T)result.getResult();
            default:
                throw new RepositoryException("Wrong ContentType: " + contentType);
            }

        } catch (JsonException e1) {
            // The result's error field is a map here; a server that sends a plain string for it
            // fails with this exact message, which is reported as an old server version.
            if (e1.toString().contains("Can not set java.util.HashMap field com.inet.report.jsonrpc.JsonRpcResult.error to java.lang.String")) {
                // server version is too old
                throw new RepositoryException(Messages.get("SetRepositoryLocation.oldServerVersion"));
            }
            throw e1;
        } catch (IOException e) {
            // A 401 or 403 turns the I/O error into a localized message and keeps the original as
            // the cause; other codes rethrow the error unchanged.
            if (connection != null) {
                int responseCode = connection.getResponseCode();
                if (responseCode == 401) {
                    throw new IOException(Messages.get("version.error.401"), e);
                }
                if (responseCode == 403) {
                    throw new IOException(Messages.get("version.error.403"), e);
                }
            }
            throw e;
        }
    }

    /**
     * Saves an file to the repository.
     *
     * @param path the path inside the repository without baseUrl.
     * @param inputStream the {@link InputStream}.
     * @return the result of the server, false if there is none.
     * @throws IOException
     */
    boolean saveStream(String path, InputStream inputStream) throws IOException {
        // The stream is read fully into an ASCII string and sent as one argument.
        Boolean rc = call(RepositoryMethods.Save, Boolean.class, path, IOFunctions.readAsciiString(inputStream));
        // A null result from the server counts as not saved.
        return rc == null ? false : rc;
    }

    /**
     * Loads an file from the repository.
     *
     * @param pPath the path inside the repository without baseUrl.
     * @return the stream of the resulting file
     * @throws IOException
     */
    InputStream load(String pPath) throws IOException {
        String base64 = call(RepositoryMethods.Load, String.class, pPath);
        // A null from the server means there is no such file, and the caller gets null instead of
        // a stream.
        if (base64 == null) {
            return null;
        }
        return IOFunctions.getAsciiStream(base64);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getUrl() {
        return baseUrl;
    }

    /**
     * Return the base url of this repository as a String.
     *
     * @return the url.
     */
    String getBaseUrlString() {
        return baseUrlString;
    }

    /**
     * Return the {@link RemoteRoot}
     *
     * @return the root folder.
     */
    @Nonnull
    RemoteRoot getRoot() {
        return root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> search(String filter) {
        try {
            // Any I/O or remote failure gives an empty list, so callers cannot tell an error from
            // no matches.
            return call(RepositoryMethods.Search, ArrayList.class, filter);
        } catch (IOException e) {
            BaseUtils.debug(e);
            return new ArrayList<String>();
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getUser() {
        return username;
    }

    /** {@inheritDoc} */
    @Override
    public String getPassword() {
        return password;
    }

    /** {@inheritDoc} */
    @Override
    public void setUser(String username) {
        this.username = username;
        // A new username or password clears the valid result flag; the session flag and cached
        // credentials are left as they are.
        reset();
    }

    /** {@inheritDoc} */
    @Override
    public void setPassword(String password) {
        this.password = password;
        reset();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isServerVersionAtLeast(int major) throws IOException {
        // The method takes no arguments, so a null argument array is sent.
        String versionString = call(RepositoryMethods.ServerVersion, String.class, (Object[])null);
        Version current = new Version(versionString);
        return current.getMajor() >= major;
    }

    /** {@inheritDoc} */
    @Override
    public String getDriveUrlText() {
        return getBaseUrlString();
    }

    /** {@inheritDoc} */
    @Override
    public List<FontFamily> getAvailableFonts() {
        try {
            // The generic return type of this method, a list of FontFamily, is passed as the
            // result type so the elements are read as font families.
            Type returnType = getClass().getMethod("getAvailableFonts").getGenericReturnType();
            return invoke(RepositoryMethods.AvailableFonts, returnType, (Object[])null);
        } catch (Exception e) {
            BaseUtils.debug(e);
        }
        // null means the fonts could not be fetched; the error is only logged.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void storeCredentials(String username, String password) {
        // The given credentials are cached under the base URL of this instance.
        Credentials credentials = new Credentials();
        credentials.username = username;
        credentials.password = password;
        credentialCache.put(getBaseUrlString(), credentials);
    }

    /** {@inheritDoc} */
    @Override
    public void clearCredentials() {
        credentialCache.remove(getBaseUrlString());
    }

    /** {@inheritDoc} */
    @Override
    public void reset() {
        resultValid = false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isLoaded() {
        return resultValid;
    }

    /**
     * A folder is copied through the files and sub folders that this connection lists, so folders can be copied
     * once the connection to the repository was loaded.
     *
     * @return true if folders of this repository can be copied
     */
    public boolean canCopyFolders() {
        return isLoaded();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean upload(String path, byte[] content) throws IOException {
        return saveStream(path, new ByteArrayInputStream(content));
    }
}
