package com.inet.plugin;

import com.inet.annotations.InternalApi;
import com.inet.config.LicenseInfo;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.shared.utils.Version;

import java.net.URL;
import java.sql.Date;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This interface is used to provide different information about a server application.<br>
 * <br>
 * The instance is searched in the {@link ServerPluginManager}.
 */
@InternalApi
public interface ApplicationDescription
{
    /**
     * Singleton class loaded on demand.
     */
    static abstract class Singleton
    {
        /**
         * the reference to the {@link ApplicationDescription} instance
         */
        private static ApplicationDescription instance;
    }

    /**
     * @return active instance of a {@link ApplicationDescription} implementation. Not null.
     */
    @Nonnull
    public static ApplicationDescription get()
    {
        // The lookup runs only while no instance is cached; two threads may both resolve it at
        // first use, and the later write wins.
        ApplicationDescription result = Singleton.instance;
        if (result == null)
        {
            // Caches the plugin manager's single implementation, so later registrations are not
            // seen after the first call.
            Singleton.instance = result = ServerPluginManager.getInstance().getSingleInstance(ApplicationDescription.class);
        }
        return result;
    }

    /**
     * @return the {@link Version} of this application.
     */
    @Nonnull
    public Version getVersion();

    /**
     * Description for the name of the product that should include the full name with the company name.
     *
     * @return the name of the application, not null
     */
    @Nonnull
    public String getApplicationName();

    /**
     * Extract the license information from a property map.
     * 
     * @param licenseProperties the properties as map
     * @return a description of the license.
     */
    @Nonnull
    public default LicenseInfo validate( Map<String, String> licenseProperties )
    {
        String name = licenseProperties.get( "displayname" ); //$NON-NLS-1$
        String expires = licenseProperties.get( "expires" ); //$NON-NLS-1$
        if( expires != null )
        {
            // Date.valueOf needs the form yyyy-mm-dd and throws IllegalArgumentException
            // otherwise; the result is formatted in the default locale.
            String val = DateFormat.getDateInstance().format( Date.valueOf( expires ) );
            if( name != null )
            {
                // The display name is a MessageFormat pattern, so a name of "Valid until {0}"
                // receives the formatted expiry date; other braces or quotes in the name are read
                // as pattern syntax.
                name = MessageFormat.format( name, val );
            }
        }
        String licensee = licenseProperties.get( "licensee" ); //$NON-NLS-1$
        @SuppressWarnings("unchecked")
        Supplier<String> errorMsg = () -> licenseProperties.get( "error" ); //$NON-NLS-1$
        // The lambda below needs an effectively final copy because name may have been reassigned
        // above.
        final String finalName = name;
        return new LicenseInfo( () -> finalName, licensee, errorMsg, licenseProperties );
    }

    /**
     * search for the first valid license
     * 
     * @param licenses list of licenses, can be empty
     * @return valid license or <code>null</code>
     */
    @Nullable
    public default LicenseInfo getActiveLicenseInfo( @Nonnull List<LicenseInfo> licenses )
    {
        // The list order decides the result: the first valid entry wins even if a later one is
        // also valid.
        for( LicenseInfo licenseInfo : licenses )
        {
            if( licenseInfo.isValid() )
            {
                return licenseInfo;
            }
        }
        // Empty list or no valid entry both give null.
        return null;
    }

    /**
     * Append required parameter to the browser URL for the request.
     * 
     * @param licenseURL the url to append the parameters
     * @param configuration the configuration
     */
    public void appendTrialLicenseParameters( @Nonnull StringBuilder licenseURL, @Nonnull ConfigStructureSettings configuration );

    /**
     * Browser URL for ordering a trial license. <code>null</code> means ordering a trial license via a browser is
     * not possible.
     * 
     * @return the URL as string
     */
    public default String getTrialLicenseBrowserURL()
    {
        return null;
    }

    /**
     * Return the default address for support.
     * 
     * @return the support address
     */
    @Nonnull
    public String getDefaultSupportAddress();
    
    /**
     * Return the default port for the embedded server.
     * 
     * @return the default port
     */
    public int getDefaultPort();
    
    /**
     * @return true if this application supports more configurations then the default configuration.
     */
    public default boolean supportsMultipleConfigurations()
    {
        return false;
    }

    /**
     * Gets the GUI information for remote GUI (e.g. web GUI).
     * 
     * @return the {@link RemoteGuiInformation}-object to return. Must not be <code>null</code>
     */
    @Nonnull
    public RemoteGuiInformation getRemoteGuiInformation();

    /**
     * The number of threads set by default.
     * 
     * @return the number of threads
     */
    public default int getDefaultNumberOfJobs()
    {
        // The default is one job per processor reported by the running JVM.
        return Runtime.getRuntime().availableProcessors();
    }
    
    /**
     * @return The URL for the help file for the print report page
     */
    @Nullable
    public default URL getHelpPrintReport()
    {
        return null;
    }
    
    /**
     * Return a logo URL for an icon
     * @param sizeInPx the size for the logo in pixel
     * @return the URL or <code>null</code> if not available
     */
    @Nullable
    public URL getLogoURL( int sizeInPx );

    /**
     * Return the product id from the store. By default this is the id of the core plugin.
     * @return the store product id 
     */
    public default String getStoreProductId()
    {
        // By default the store product id is the core plugin id.
        return ServerPluginManager.getInstance().getCorePluginId();
    }
}
