package com.inet.designer.sampledatabase;

import com.inet.classloader.LoaderUtils;
import com.inet.classloader.jnlp.BaseUpdateableClassLoader;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;
import com.inet.plugin.Executable;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.fs.ArchiveFile;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;
import java.util.zip.ZipEntry;

import javax.annotation.SuppressFBWarnings;

/**
 * Initializes the sample database.
 */
@PluginInfo(id = "sampledatabase",
        dependencies = "reporting",
        optionalDependencies = "adhoc",
        version = "26.10.199",
        group = "reporting;datasource;samples",
        icon = "com/inet/designer/sampledatabase/sampledb_48.png",
        flags = "designer"
)
public class SampleDatabaseServerPlugin implements ServerPlugin {

    /**
     * The data source name/alias to identify the sample database.
     */
    public static final String DATA_SOURCE_NAME = "Sample Database";

    @Override
    public void registerExtension(ServerPluginManager spm) {
        // not used
    }

    /**
     * Performs the given action with elevated privileges.
     *
     * @param action the action to perform
     * @param <T> the return type of the action
     * @return the result of the action
     */
    @SuppressWarnings("removal")
    private <T> T doPrivileged(PrivilegedAction<T> action) {
        return AccessController.doPrivileged(action);
    }

    @Override
    public void init(final ServerPluginManager spm) {
        // Runs on the common pool so plugin initialization does not wait for extraction; failures
        // are only logged, so the data source may never be created.
        ForkJoinPool.commonPool().execute(() -> doPrivileged((PrivilegedAction<Void>) () -> {
            try {
                // The folder must hold smallsql.jar before it is added to the loader below.
                File databaseFolder = extractDatabaseFiles(spm);
                ClassLoader serverLoader = LoaderUtils.getUpdateableClassLoader();
                // With any other loader the jar is never added and no data source or views are
                // registered, but the files stay extracted.
                if (serverLoader instanceof BaseUpdateableClassLoader) {
                    File smallsqlJar = new File(databaseFolder, "smallsql.jar");
                    ((BaseUpdateableClassLoader)serverLoader).addUrl(IOFunctions.getFileURL(smallsqlJar));

                    // Creating the configuration under DATA_SOURCE_NAME ties it to the name the
                    // registrar's views refer to.
                    DataSourceConfiguration dataSourceConfiguration = DataSourceConfigurationManager.createDataSourceConfiguration(DATA_SOURCE_NAME,
                            4);

                    dataSourceConfiguration.setUrl("jdbc:smallsql");
                    dataSourceConfiguration.setDriverClassname("smallsql.database.SSDriver");
                    // The configuration points at the extracted folder, so it has to be saved
                    // after extraction, never before.
                    dataSourceConfiguration.addProperty("dbpath", databaseFolder.toString());
                    dataSourceConfiguration.addProperty("readonly", "true");
                    dataSourceConfiguration.save();
                    // The views are registered only when the optional adhoc plugin is loaded, and
                    // only after the data source has been saved.
                    spm.runIfPluginLoaded("adhoc", new Executable() {

                        @Override
                        public void execute() {
                            SampleDataRegistrar.registerSampleViews();
                        }
                    });
                }
            } catch (Exception e) {
                LogManager.getConfigLogger().error(e);
            }
            return null;
        }));
    }

    @Override
    public void reset() {
        // not used
    }

    @Override
    public void restart() {
        // not used
    }

    /**
     * Extracts the sample database files from the plugin resources to a temporary folder. Only the .sdb, .lob,
     * smallsql.master and smallsql.jar files are extracted.
     *
     * @param manager the server plugin manager to get the plugin description from
     * @return the folder where the database files are extracted to
     * @throws IOException when the files cannot be extracted
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "No user input is used")
    private static File extractDatabaseFiles(ServerPluginManager manager) throws IOException {
        ArchiveFile plugin = manager.getPluginDescription("sampledatabase").getLocation().createArchiveFile();

        // With no java.io.tmpdir property, the folder is resolved relative to the working
        // directory.
        String tempDir = Objects.requireNonNullElse(System.getProperty("java.io.tmpdir"), "");
        String user = System.getProperty("user.name");
        // The per-user folder name lets later starts reuse files that were already extracted.
        File databaseFolder = new File(new File(tempDir), "com.inet.designer.sampledatabase-" + user);
        databaseFolder.mkdirs();
        // If the shared folder is a link, is owned by someone else or is writable by group or
        // others, a fresh private temp directory is used, so no reuse happens in that case.
        if (!isPrivateFolder(databaseFolder.toPath(), user)) {
            databaseFolder = Files.createTempDirectory("com.inet.designer.sampledatabase-").toFile();
        }

        while (true) {
            ZipEntry zipEntry = plugin.getNextEntry();
            if (zipEntry == null) {
                break;
            }
            String fileName = zipEntry.getName();
            // Only top-level archive entries are candidates.
            if (fileName.contains("/")) {
                // skip all files in sub folders
                continue;
            }
            if (fileName.endsWith(".sdb") || fileName.endsWith(".lob") || fileName.equals("smallsql.master") || fileName.equals("smallsql.jar")) {
                // extract only these files and set their modification date one year into the future
                File targetFile = new File(databaseFolder, fileName);
                // A file is rewritten only when it is missing or its size differs from the entry;
                // a same-size file is kept even if its content differs. An unknown entry size of
                // -1 always forces a rewrite.
                if (!targetFile.exists() || targetFile.length() != zipEntry.getSize()) {
                    InputStream inputStream = plugin.getInputStream(zipEntry);
                    try (FileOutputStream outputStream = new FileOutputStream(targetFile)) {
                        IOFunctions.copyData(inputStream, outputStream);
                        // The modification time is set one year ahead, for example now plus
                        // 31,536,000,000 ms.
                        targetFile.setLastModified(System.currentTimeMillis() + (365L * 24 * 60 * 60 * 1000));
                    } catch (IOException e) {
                        // A failed copy is logged and extraction continues, so a partial or empty
                        // file may be left behind.
                        LogManager.getConfigLogger().error(e);
                    }
                }
            }
        }
        // The archive is not closed if reading an entry throws.
        plugin.close();
        return databaseFolder;
    }

    /**
     * Checks that the folder is a real directory that belongs to the given user and cannot be written by others.
     *
     * @param folder the folder to check
     * @param user the name of the current user
     * @return true if only the given user can change the content of the folder
     * @throws IOException when the attributes cannot be read
     */
    private static boolean isPrivateFolder(Path folder, String user) throws IOException {
        // NOFOLLOW_LINKS makes a symbolic link count as not private, even when it points at a
        // directory.
        if (!Files.isDirectory(folder, LinkOption.NOFOLLOW_LINKS)) {
            return false;
        }
        PosixFileAttributeView view = Files.getFileAttributeView(folder, PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
        // On file systems without POSIX attributes, such as Windows, the folder is accepted after
        // the directory check alone.
        if (view == null) {
            return true;
        }
        PosixFileAttributes attributes = view.readAttributes();
        Set<PosixFilePermission> permissions = attributes.permissions();
        return attributes.owner().getName().equals(user) && !permissions.contains(PosixFilePermission.GROUP_WRITE)
                && !permissions.contains(PosixFilePermission.OTHERS_WRITE);
    }

}
