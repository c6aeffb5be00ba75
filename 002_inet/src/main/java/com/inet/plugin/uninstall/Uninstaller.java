package com.inet.plugin.uninstall;

import com.inet.cache.internal.HardDiskExternalDataWriterFactory;
import com.inet.classloader.I18nMessages;
import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.persistence.MaintenanceMode;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.persistence.file.FilePersistenceFactory;
import com.inet.plugin.CoreServerPlugin;
import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;

import java.awt.AWTError;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Properties;

import javax.annotation.SuppressFBWarnings;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Uninstaller of the application.
 */
public class Uninstaller {

    /**
     * System property that is use to give plugins the information that uninstallation is running.
     */
    public static final String SYSTEM_PROPERTY = "inetuninstall";

    private String[] arguments;

    private String applicationName;

    private Logger logger = LogManager.getConfigLogger();

    private ServerPluginManager pluginManager;

    private CoreServerPlugin corePlugin;

    /**
     * Create a new Uninstaller
     * 
     * @param args the arguments, normaly from main()
     * @param applicationName the name of the application to show in a dialog
     * @param spm the plugin manager that initiate the uninstalling
     */
    public Uninstaller( String[] args, String applicationName, ServerPluginManager spm ) {
        this.arguments = args;
        this.applicationName = applicationName;
        this.pluginManager = spm;
    }

    /**
     * Uninstall the given plugin
     * 
     * @param corePlugin the plugin that manage the core functionalies
     */
    public void uninstall( CoreServerPlugin corePlugin ) {
        uninstall( corePlugin, null, null );
    }

    /**
     * Uninstall the given plugin
     * 
     * @param corePlugin the plugin that manage the core functionalies
     * @param titleImage the image to use in the dialog title
     * @param dialogImage the image for the uninstall dialog, if null the default will be used
     */
    public void uninstall( CoreServerPlugin corePlugin, URL titleImage, URL dialogImage ) {
        try {
            logger.status( "Perform uninstallation" );
            // Set before any plugin is touched so plugins reacting to the uninstall can already
            // read this property as "true"; it is never cleared afterwards.
            System.setProperty( SYSTEM_PROPERTY, "true" );
            this.corePlugin = corePlugin;
            // The decision is made before any plugin is uninstalled, so a dialog, if shown,
            // appears while nothing has been removed yet.
            boolean isFull = isFullUninstall( titleImage, dialogImage );
            logger.status( String.format( "Perform full uninstall: %s", isFull ? "YES" : "NO" ) );
            ServerPluginDescription core = ServerPluginDescription.create( corePlugin, null );
            pluginManager.uninstall( core, isFull );
            if( isFull ) {
                logger.status( "Remove all files, config and application data." );
                removeAll();
            }
            logger.status( "Uninstall done." );
        } catch( Throwable e ) {
            logger.fatal( e );
        }
    }

    /**
     * Calculate if the installation should remove every resource or only the plugins
     * 
     * @param shutdownIcon the icon to show in the header
     * @param dialogImage the image to show in the dialog
     * @return true it should be remove all
     */
    protected boolean isFullUninstall( URL shutdownIcon, URL dialogImage ) {
        boolean isQuiet = false;
        // Arguments are compared case-insensitively; "-full" wins over "-quiet" regardless of
        // order, e.g. {"-QUIET", "-Full"} yields true.
        for( String arg : arguments ) {
            if( arg.toLowerCase().equals( "-full" ) ) {
                return true;
            }
            if( arg.toLowerCase().equals( "-quiet" ) ) {
                isQuiet = true;
            }
        }
        // A quiet run never asks and never removes everything unless "-full" was also given.
        if( isQuiet ) {
            return false;
        }
        // Without a display no dialog can be shown, so the default is the plugin-only uninstall.
        if( GraphicsEnvironment.isHeadless() ) {
            logger.status( "Environment is headless!" );
            return false;
        } else {
            return askFullUninstall( shutdownIcon, dialogImage );
        }
    }

    /**
     * Ask the user of the full unistall should be run
     * 
     * @param shutdownIcon the icon to show in the header
     * @param dialogImage the image to show in the dialog
     * @return true if the user prefers to remove all
     */
    private boolean askFullUninstall( URL shutdownIcon, URL dialogImage ) {
        try {
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        } catch( AWTError ex ) {
            logger.error( ex );
            return false;
        } catch( ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e ) {
            logger.error( e );
        }

        I18nMessages messages = new I18nMessages( "com.inet.plugin.uninstall.Translations", Uninstaller.class );

        String message = messages.getMsg( "uninstall_message" );
        String title = messages.getMsg( "uninstall_title", applicationName );
        ImageIcon icon = null;
        BufferedImage dialogIconImage = null;
        // Image loading failures are logged and the dialog is shown without the images; a null
        // dialog icon keeps the default question icon.
        try {
            if( shutdownIcon != null ) {
                dialogIconImage = ImageIO.read( shutdownIcon );
            }
            if( dialogImage != null ) {
                BufferedImage image = ImageIO.read( dialogImage );
                icon = new ImageIcon( image );
            }
        } catch( IOException e ) {
            logger.error( e );
        }

        JOptionPane optionPane = new JOptionPane( message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, icon );
        // Takes the orientation of the shared root frame so right-to-left locales lay out the
        // buttons correctly.
        optionPane.setComponentOrientation( JOptionPane.getRootFrame().getComponentOrientation() );
        JDialog dialog = optionPane.createDialog( title );
        dialog.setIconImage( dialogIconImage );
        dialog.setAlwaysOnTop( true );
        dialog.setModal( true );
        optionPane.selectInitialValue();
        dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
        // The dialog is modal, so this call blocks until the user answers or closes it.
        dialog.setVisible( true );
        dialog.dispose();

        Object value = optionPane.getValue();
        // Closing the window without a choice leaves the value null or uninitialized, which both
        // count as "No".
        if( value == null ) {
            return false;
        }
        if( value instanceof Integer ) {
            switch( ( (Integer)value ).intValue() ) {
                case JOptionPane.YES_OPTION:
                    return true;
                case JOptionPane.NO_OPTION:
                    return false;
            }
        }
        return false;
    }

    /**
     * Remove all configuration, data and persistence
     */
    protected void removeAll() {
        // Persistence is removed both first and last: the second pass catches data written again
        // by components still running, such as during maintenance mode.
        removePersistence();
        removeConfiguration();
        deleteDefaultDataDir();
        try {
            // Failures starting maintenance mode are ignored so the file deletion below still
            // runs.
            MaintenanceMode.start();
        } catch( Throwable t ) {
            // ignore
        }
        // The working directory is expected to be the installation directory, so this removes the
        // installed files themselves.
        deleteCurrentDir();
        removePersistence();
    }

    /**
     * Delete the default context data dir
     */
    private void deleteDefaultDataDir() {
        deletePath( HardDiskExternalDataWriterFactory.getDefaultDir().toPath() );
    }

    /**
     * Delete the current dir with all files and folders
     */
    void deleteCurrentDir() {
        // Relative to the process working directory, not to the location of the classes.
        deletePath( Paths.get( "." ) );
    }

    /**
     * Remove the persistence data
     */
    private void removePersistence() {
        if( Persistence.isFilePersistence() ) {
            try {
                // The folder is derived from the core plugin's default config, so corePlugin must
                // be set before this runs.
                FilePersistenceFactory factory = FilePersistenceFactory.createFilePersistenceFactory( corePlugin.getDefaultConfig() );
                Path persistenceFolder = factory.getPersistenceFolder();
                logger.status( "Remove " + persistenceFolder );
                deletePath( persistenceFolder );
            } catch( IOException e ) {
                logger.status( e );
            }
        } else {
            // For non-file persistence the whole tree from the root entry is deleted.
            PersistenceEntry persistence = Persistence.getInstance().resolve( "/" );
            logger.status( "Remove persistence " + persistence );
            persistence.deleteTree();
        }
    }

    /**
     * Delete the given path and log a debug message if it is not possible
     * 
     * @param path the path to delete
     */
    private final void deletePath( Path path ) {
        // A missing path is a no-op, so repeated calls on already deleted locations are harmless.
        if( !Files.exists( path ) ) {
            return;
        }
        if( Files.isRegularFile( path ) ) {
            try {
                IOFunctions.deleteDir( path );
                logDeleted( path );
            } catch( IOException e ) {
                logDeleteFailure( path, e );
            }
            return;
        }

        try {
            Files.walkFileTree( path, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile( Path nioPath, BasicFileAttributes attrs ) throws IOException {
                    try {
                        IOFunctions.deleteDir( nioPath );
                        logDeleted( nioPath );
                    } catch( IOException ex ) {
                        logDeleteFailure( nioPath, ex );
                        // Files that cannot be deleted now, for example because they are locked by
                        // this process, get another attempt at JVM exit.
                        nioPath.toFile().deleteOnExit();
                    }
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult preVisitDirectory( Path nioPath, BasicFileAttributes attrs ) throws IOException {
                    // Directories are registered before their content; deleteOnExit runs in
                    // reverse order of registration, so children registered later are deleted
                    // before their parents.
                    nioPath.toFile().deleteOnExit();
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory( Path nioPath, IOException exc ) throws IOException {
                    try {
                        IOFunctions.deleteDir( nioPath );
                        logDeleted( nioPath );
                    } catch( IOException ex ) {
                        logDeleteFailure( nioPath, ex );
                        nioPath.toFile().deleteOnExit();
                    }
                    return FileVisitResult.CONTINUE;
                }
            } );
            // Usually fails because postVisitDirectory already removed the root; the IOException
            // is deliberately ignored.
            Files.delete( path );
        } catch( IOException e ) {
            //ignore
        }
    }

    /**
     * Log an exception of deleting a file.
     * 
     * @param fileAttributes the path which cannot be deleted
     * @param e the exception
     */
    private void logDeleteFailure( Path fileAttributes, IOException e ) {
        // Some IOExceptions carry no message, so the class name is logged instead.
        String msg = e.getMessage();
        if( msg == null || msg.isEmpty() ) {
            msg = e.getClass().getSimpleName();
        }
        LogManager.getConfigLogger().debug( String.format( "Could not delete %s: %s", fileAttributes.toString(), msg ) );
    }

    /**
     * Log a file that is deleted.
     * 
     * @param nioPath the deleted file
     */
    private void logDeleted( Path nioPath ) {
        LogManager.getConfigLogger().debug( String.format( "Deleted %s", nioPath.toString() ) );
    }

    /**
     * Remove the default config, but care about the log setting.
     */
    private void removeConfiguration() {
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        Configuration configToRemove = configurationManager.get( corePlugin.getDefaultConfig() );
        if( configToRemove == null ) {
            logger.status( "No configuration found " + corePlugin.getDefaultConfig() );
            return;
        }
        logger.status( "Remove configuration " + configToRemove.getName() );
        // Fresh temporary properties replace the configuration that is about to be deleted, so
        // logging still has a current config afterwards.
        Configuration config = configurationManager.setTemporaryProperties( new Properties() );
        String logFile = configToRemove.get( ConfigKey.LOG_FILE.getKey() );
        if( isValidPath( logFile ) ) {
            // A log file outside the installation survives the removal, so logging keeps writing
            // to it with the old levels.
            if( isLogPathOutsideCurrentDir( logFile ) ) {
                config.put( ConfigKey.LOG_FILE.getKey(), logFile );
                config.put( ConfigKey.LOG_LEVELS.getKey(), configToRemove.get( ConfigKey.LOG_LEVELS.getKey() ) );
            } else {
                // A log file inside the current directory would be deleted, so the spooler is
                // stopped to release it first.
                LogManager.stopSpooler();
            }
        }
        configurationManager.delete( configToRemove );
        configurationManager.setCurrent( config );
    }

    /**
     * Check if the path is a valid path.
     * 
     * @param path the path to check
     * @return true, if the path is valid
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Caller must check it" )
    private boolean isValidPath( String path ) {
        try {
            if( path == null ) {
                return false;
            }
            // Only checks that the string parses as a path on this platform; the result is
            // discarded.
            Paths.get( path );
            return true;
        } catch( InvalidPathException e ) {
            return false;
        }
    }

    /**
     * Check if the path is outside the current dir.
     * 
     * @param path the path to test
     * @return true if the path is outside the current dir
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "this is the security check" )
    private boolean isLogPathOutsideCurrentDir( String path ) {
        if( path == null ) {
            return false;
        }
        // Both paths are made absolute and normalized so "../x" or "./logs/a.log" are compared
        // correctly, e.g. "../x.log" is outside.
        Path incomming = Paths.get( path ).toAbsolutePath().normalize();
        Path currentDir = Paths.get( "." ).toAbsolutePath().normalize();
        logger.debug( "Logger Path is " + incomming );
        logger.debug( "Current Dir is " + currentDir );
        return !incomming.startsWith( currentDir );
    }
}
