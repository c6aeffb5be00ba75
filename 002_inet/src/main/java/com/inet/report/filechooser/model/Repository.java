package com.inet.report.filechooser.model;

import com.inet.font.FontFamily;

import java.io.IOException;
import java.net.URL;
import java.util.List;

/**
 * The interface between view and the connection to the drive
 */
public interface Repository
{

    /**
     * Search the drive
     *
     * @param query the filter
     * @return the found entries
     */
    List<String> search( String query );

    /**
     * @return the user name of the connection
     */
    String getUser();

    /**
     * Set the wanted user name to the connection
     *
     * @param user the user name
     */
    void setUser( String user );

    /**
     * @return the password of the connection
     */
    String getPassword();

    /**
     * Set the wanted password to the connection
     *
     * @param password the password
     */
    void setPassword( String password );

    /**
     * Check if the server version is at least the expected major version
     *
     * @param major the expected major version
     * @return true if this server support this major version
     * @throws IOException if the version can not be requested
     */
    boolean isServerVersionAtLeast( int major ) throws IOException;

    /**
     * Get a list with all support fonts
     *
     * @return the list of available fonts
     */
    List<FontFamily> getAvailableFonts();

    /**
     * Get the root url that can be used as path
     *
     * @return the root url
     */
    String getDriveUrlText();

    /**
     * Get the url to the drive
     *
     * @return the url
     */
    URL getUrl();

    /**
     * Set the url to the drive server
     *
     * @param repositoryUrl the new url
     */
    void setUrl( URL repositoryUrl );

    /**
     * Store the credentials
     * 
     * @param user the user name
     * @param password the password
     */
    void storeCredentials( String user, String password );

    /**
     * Clear all stored credentials
     */
    void clearCredentials();

    /**
     * Reset the state of this connection to the driver server
     */
    void reset();

    /**
     * Check if the connection was successfully loaded
     *
     * @return true if the connection is usable
     */
    boolean isLoaded();

    /**
     * Overwrite or create a report to the drive
     *
     * @param filePath the path of the report on the drive, contains also the name and extension
     * @param data the report data
     * @return true if the store was successful
     * @throws IOException if the store was not successful
     */
    boolean upload( String filePath, byte[] data ) throws IOException;

}
