/*
 * Starts a daemon thread at construction that prepares the JCE crypto policy, waits for plugin
 * initialisation, schedules a license check on the common pool and registers a restart listener.
 * The thread then loops every 30 seconds, syncing the current configuration with its backing store
 * and reloading it, with a change event, whenever its stored timestamp differs from the last one
 * seen. The license check first resolves the application license and, only when the resulting keys
 * are valid, adds trial keys for each feature plugin lacking a license, writing the
 * comma-separated key list back when it changed. stopImpl sets a flag and stops the thread, which
 * ends the loop.
 */
package com.inet.config;

import com.inet.config.internal.NodeRestarter;
import com.inet.config.structure.core.CoreSystemStructureProvider;
import com.inet.logging.LogID;
import com.inet.logging.LogManager;
import com.inet.persistence.Persistence;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.FeatureLicenseInformation;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.utils.Version;
import com.inet.thread.ThreadUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.prefs.BackingStoreException;

import javax.crypto.Cipher;

/**
 * Configuration manager that monitors the backing store for configuration changes.
 */
public class ConfigurationManagerImpl extends ConfigurationManagerImplBase
{

    /**
     * Background thread created and started in the constructor and stopped by stopImpl.
     */
    private ConfigChangeMonitor changeMonitor;

    /**
     * Tells the monitor loop that an interrupt was requested, so it leaves quietly instead of
     * logging a warning.
     */
    private boolean stopRequested;

    /**
     * for constructing on demand
     */
    public ConfigurationManagerImpl()
    {
        // The same node path is passed both to the preferences provider and to the base class.
        this( new PreferencesProviderImpl( "/com/inet/report/config/cc" ), "/com/inet/report/config/cc" );
    }

    private ConfigurationManagerImpl( PreferencesProvider prefProvider, String prefNodePath )
    {
        super( prefProvider, prefNodePath );
        this.changeMonitor = new ConfigChangeMonitor();
        this.changeMonitor.start();
        // ISINIT is set only after the monitor thread has been started.
        ISINIT = true;
    }

    /** {@inheritDoc} */
    @Override
    public void stopImpl()
    {
        // Must be set before the thread is stopped, because the loop reads it right after its
        // sleep is interrupted.
        stopRequested = true;
        ThreadUtils.stopThread( changeMonitor );
    }

    /**
     * Runs on the common pool, started by the monitor thread. Every error is only logged, so a
     * failed check never ends the monitor.
     */
    void checkLicenses()
    {
        try
        {
            // Waits for plugin initialisation so that the FeatureLicenseInformation extensions
            // queried below are registered.
            ServerPluginManager.getInstance().waitOnInitState( 300 );
            if( CoreSystemStructureProvider.isDesigner() || ConfigurationManager.isRecoveryMode() )
            {
                // this is the offline designer or the recovery mode
                return;
            }
            ApplicationDescription appDescription = ApplicationDescription.get();
            String applicationName = appDescription.getApplicationName();
            int majorVersion = appDescription.getVersion().getMajor();
            Configuration current = getCurrent();
            String licenseKeys = current.get( ConfigKey.LICENSEKEY );
            List<LicenseInfo> licenses = ConfigKeyParser.getAll();
            // Application check: returns the stored keys unchanged when a usable license exists,
            // otherwise the list with a new trial key prepended.
            String updatedKeys = resolveLicenseKey( true, licenses, applicationName, majorVersion, licenseKeys );
            if( !licenseKeys.equals( updatedKeys ) )
            {
                current.put( ConfigKey.LICENSEKEY, updatedKeys );
                licenseKeys = updatedKeys;
                // Licenses are fetched again after the updated key list was stored, for use by the
                // feature loop below.
                licenses = ConfigKeyParser.getAll();
            }
            ConfigKeyParser configkeys = ConfigKeyParser.getCurrent();
            // Feature trial keys are requested only when the current keys are valid; an invalid
            // application license leaves feature keys untouched.
            if( configkeys.isValid() )
            {
                // app license was found, check if feature licenses exists
                for( FeatureLicenseInformation feature : ServerPluginManager.getInstance()
                        .get( FeatureLicenseInformation.class ) )
                {
                    // Each call receives the keys gathered so far, so several feature trial keys
                    // can be prepended in turn before a single write.
                    updatedKeys = resolveLicenseKey( false, licenses, feature.getFeature(), majorVersion, updatedKeys );
                }
                // licenseKeys already holds any application update, so only changes made by the
                // feature loop cause this second write.
                if( !licenseKeys.equals( updatedKeys ) )
                {
                    current.put( ConfigKey.LICENSEKEY, updatedKeys );
                }
            }
        }
        catch( Throwable t )
        {
            LogManager.getConfigLogger().error( t );
        }
    }

    /**
     * Returns the key list unchanged if the parser already has a valid license for the name, or if
     * a matching license is a full license, has no version attribute, or has the running major
     * version. For the application check a license matches through its app attribute, otherwise
     * through its comma-separated features attribute. If none qualifies, a trial key is requested
     * and prepended unless already contained. Example: keys "A", no match, trial key "T" gives
     * "T,A"; empty keys give just "T".
     */
    private static String resolveLicenseKey( boolean isAppCheck, List<LicenseInfo> licenses, String featureOrApp,
                                             int majorVersion, String licenseKeys ) throws Throwable
    {
        if( ConfigKeyParser.hasValidLicenseFor( featureOrApp ) )
        {
            return licenseKeys;
        }
        for( LicenseInfo license : licenses )
        {
            Map<String, String> attributes = license.getAttributes();
            if( isAppCheck )
            {
                if( !featureOrApp.equals( attributes.get( "app" ) ) )
                {
                    continue;
                }
            }
            else
            {
                String features = attributes.get( "features" );
                // Exact token match after splitting on commas; features "x,y" matches the name y
                // but not x,y.
                if( features == null || !Arrays.asList( features.split( "," ) ).contains( featureOrApp ) )
                {
                    continue;
                }
            }
            // license for this feature or app was found
            if( !license.isTrial() )
            {
                return licenseKeys; // a full license exists, no trial license is requested
            }
            String appVersion = attributes.get( "version" );
            if( appVersion == null )
            {
                return licenseKeys; // the existing license has no version information
            }
            // A trial of another major version does not count: a trial with version 7.2 while
            // running major 8 moves on to the next license or to a new trial request.
            int version = new Version( appVersion ).getMajor();
            if( majorVersion == version )
            {
                return licenseKeys; // our major version is ok with the license
            }
        }
        // could not found appropriate trial license, request it now
        String newTrialKey = CoreSystemStructureProvider.requestTrialLicenseKey( featureOrApp );
        // Plain substring test, so a trial key already present in the list is not added a second
        // time.
        if( !licenseKeys.contains( newTrialKey ) )
        {
            // put the new trial key first
            licenseKeys = licenseKeys.isEmpty() ? newTrialKey : newTrialKey + "," + licenseKeys;
        }
        return licenseKeys;
    }

    /**
     * the 'Monitoring' process for configuration changes<br>
     */
    private class ConfigChangeMonitor extends Thread
    {

        ConfigChangeMonitor()
        {
            super( "Configuration change monitor" );
            // Daemon thread, so it does not keep the JVM alive at shutdown.
            setDaemon( true );
        }

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings("removal")
        @Override
        public void run()
        {
            // The whole monitor body runs as one privileged action.
            AccessController.doPrivileged( new PrivilegedAction<Void>()
            {

                @Override
                public Void run()
                {
                    // Tags log output from this thread with its own ID.
                    LogID.setID( "ConfMon" );
                    try
                    {
                        // The policy has to be changed before the first Cipher is obtained, since
                        // the next line relies on it to apply the setting.
                        unlockCryptoPolicy();
                        Cipher.getInstance( "RSA" ); // <- this will trigger the reading of java.security properties and do unlimited settings
                        int waitTimeSec = 30;
                        ServerPluginManager.getInstance().waitOnInitState( waitTimeSec );
                        // A state other than INIT after the wait is only logged; the monitor
                        // carries on either way.
                        if( ServerPluginManager.getInstance().getState() != ServerPluginManager.ServerPluginManagerState.INIT )
                        {
                            LogManager.getConfigLogger().error( "Server start takes too long" );
                        }
                        if( currentConfig != null )
                        {
                            // Called only for its side effects; the returned parser is not used.
                            ConfigKeyParser.getCurrent();
                        }
                    }
                    catch( Throwable e1 )
                    {
                        // ignore
                    }

                    // The license check runs on the common pool, so the loop starts without
                    // waiting for it, and errors in the start-up block above do not prevent it.
                    ForkJoinPool.commonPool().execute( ConfigurationManagerImpl.this::checkLicenses );
                    // Registers the listener that restarts this node when a restart event arrives
                    // through persistence.
                    Persistence.getInstance().registerListener( new NodeRestarter() );
                    while( true )
                    {
                        try
                        {
                            // Polls the backing store every 30 seconds.
                            Thread.sleep( 30 * 1000 );
                        }
                        catch( InterruptedException ex )
                        {
                            // An interrupt ends the loop in any case; it is logged as a warning
                            // only when stopImpl did not ask for it.
                            if( !stopRequested )
                            {
                                LogManager.getConfigLogger().warn( ex );
                            }
                            break;
                        }
                        if( stopRequested )
                        {
                            break;
                        }
                        // currentConfig is read once per round into a local, so a replacement
                        // during the round does not affect it.
                        BackingStoreConfiguration config = (BackingStoreConfiguration)currentConfig;
                        if( config == null )
                        {
                            continue;
                        }
                        try
                        {
                            // Sync errors are logged and the round continues with the timestamp
                            // check below.
                            config.syncWithBackingStore();
                        }
                        catch( BackingStoreException ex )
                        {
                            LogManager.getConfigLogger().warn( ex );
                        }
                        catch( SecurityException ex )
                        {
                            LogManager.getConfigLogger().error( ex );
                        }
                        // A configuration with no timestamp entry is never reloaded.
                        String timeStampString = config.get( "timestamp" );
                        if( timeStampString == null )
                        {
                            continue;
                        }
                        long currentTimestamp = Long.valueOf( timeStampString ).longValue();
                        // Any difference, not only an increase, triggers a reload; stored 1000 and
                        // read 1005 reloads and remembers 1005.
                        if( timestamp != currentTimestamp )
                        {
                            LogManager.getConfigLogger()
                                    .debug( "timestamp has changed ... fetching new configuration" );
                            // Updated before reloading, so a reload that returns null is not
                            // retried until the timestamp changes again.
                            timestamp = currentTimestamp;
                            int scope = config.getScope();
                            String name = config.getName();
                            // Reloads with the same scope and name as the monitored configuration.
                            Configuration newConfig = getFromBackingStore( scope, name );
                            if( newConfig != null )
                            {
                                // The reference is swapped while holding the lock of the manager's
                                // runtime class object.
                                synchronized( ConfigurationManagerImpl.this.getClass() )
                                {
                                    currentConfig = newConfig;
                                }
                                // Listeners are notified outside the lock, once the new
                                // configuration is already visible through currentConfig.
                                ConfigurationManagerImpl.this.fireConfigurationChangeEvent( newConfig, 0 );
                            }
                        }
                    }
                    return null;
                }

                // On Java 9 and later sets the crypto.policy security property; on older versions
                // sets JceSecurity.isRestricted to false by reflection, after removing its final
                // modifier. Failures are logged as warnings and the monitor continues.
                private void unlockCryptoPolicy()
                {
                    if( Version.getJavaVersion().getMajor() >= 9 )
                    {
                        try
                        {
                            Security.setProperty( "crypto.policy", "unlimited" );
                        }
                        catch( Throwable e )
                        {
                            LogManager.getConfigLogger().warn( e );
                        }
                    }
                    else
                    {
                        try
                        {
                            // just make the restricted configuration to false
                            Field field = Class.forName( "javax.crypto.JceSecurity" )
                                    .getDeclaredField( "isRestricted" );
                            field.setAccessible( true );
                            Field modifiersField = Field.class.getDeclaredField( "modifiers" );
                            modifiersField.setAccessible( true );
                            modifiersField.setInt( field, field.getModifiers() & ~Modifier.FINAL );
                            field.set( null, false );
                        }
                        catch( Throwable e )
                        {
                            LogManager.getConfigLogger().warn( e );
                        }
                    }
                }

            } );
        }

    }

}
