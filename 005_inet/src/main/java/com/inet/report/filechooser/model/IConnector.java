package com.inet.report.filechooser.model;

import com.inet.font.FontFamily;

import java.io.IOException;
import java.net.URL;
import java.util.List;

/**
 * The IConnector is an abstract interface for delegating the IFolder and IFileLogic of a location with the facts to get
 * resources from storage.
 * 
 */
public interface IConnector {

    /**
    * Perform a search on server and returns a serverside result.
    * 
    * @param filename
    *            name of searching file/fileparts
    * @return a list of storagepathes of every location were file results can be found
    */
    public List<String> search(String filename);

    /**
     * The currently set user
     * 
     * @return the user
     */
    public String getUser();

    /**
     * Sets the user for this connector
     * 
     * @param user
     *            the new user to set
     */
    public void setUser(String user);

    /**
     * The currently set password
     * 
     * @return the password
     */
    public String getPassword();

    /**
     * Sets the password for this connector
     * 
     * @param password
     *            the new password to set
     */
    public void setPassword(String password);

    /**
     * The currently set cookie
     * 
     * @return the cookie string for this connector
     */
    public String getCookie();

    /**
     * Checks whether the connector can be accessed and is supported with the given major version.
     * 
     * @param majorVersion
     *            the major version to check
     * @return true when major version matches
     * @throws IOException
     *             if the communication fails
     */
    public boolean isValidMajorVersion(int majorVersion) throws IOException;

    /**
     * Returns the available fonts.
     * 
     * @return the available fonts
     */
    public List<FontFamily> getAvailableFonts();

    /**
     * Returns the string representation of the server URL.
     * 
     * @return the URL
     */
    public String getURLString();

    /**
     * Returns the server URL.
     * 
     * @return the URL
     */
    public URL getURL();

    /**
     * Sets the server URL. Can be used if it is entered by the user.
     * 
     * @param url
     *            the URL to set
     */
    public void setURL(URL url);

    /**
     * Sets the username and password without connecting to the server.
     * 
     * @param username
     *            the username
     * @param password
     *            the password
     */
    public void addTempCredentials(String username, String password);

    /**
     * Removes the temporarily set credentials again.
     */
    public void removeTempCredentials();

    /**
     * Reset the connection related data.
     */
    public void reset();

    /**
     * Checks whether the connection is still up.
     * 
     * @return true if connected, false if not
     */
    public boolean isConnected();

    /**
     * Saves the given bytes under the given filename in repository
     * 
     * @param filename
     *            the name of the file
     * @param bytes
     *            the file as bytes
     * @return true if saved, false otherwise
     * @throws IOException
     *             if saving fails
     */
    public boolean saveResource(String filename, byte[] bytes) throws IOException;

}
