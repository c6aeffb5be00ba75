/*
 * Registers a bundled sample database when the plugin starts. A background task copies the
 * database files and the smallsql.jar driver from the plugin archive into a per-user temporary
 * folder. It then adds the jar to the updateable class loader and saves a read-only data source
 * named "Sample Database" that points at that folder. Extraction has to finish first, because both
 * the class loader entry and the data source use the folder it returns.
 */
package com.inet.designer.sampledatabase;

import com.inet.classloader.LoaderUtils;
import com.inet.classloader.jnlp.BaseUpdateableClassLoader;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;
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
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.concurrent.ForkJoinPool;
import java.util.zip.ZipEntry;

import javax.annotation.SuppressFBWarnings;

@PluginInfo(id = "sampledatabase", dependencies = "reporting",
        version = "23.10.422",
        group = "reporting;datasource;samples",
        icon = "com/inet/designer/sampledatabase/sampledb_48.png",
        flags = "designer")
public class SampleDatabaseServerPlugin implements ServerPlugin {

    @Override
    public void registerExtension(ServerPluginManager extensionRegistry) {

    }

    @Override
    public void init(ServerPluginManager extensionRegistryFactory) {
        // Runs on the common pool so that init returns without waiting for files to be extracted.
        ForkJoinPool.commonPool().execute(() -> {
            AccessController.doPrivileged((PrivilegedAction<Void>)() -> {
                try {
                    File dbPath = extractSampleDatabase(extensionRegistryFactory);
                    ClassLoader loader = LoaderUtils.getUpdateableClassLoader();
                    // The driver jar and the data source are set up only when the loader is a
                    // BaseUpdateableClassLoader. Otherwise the files are extracted but nothing is
                    // registered.
                    if (loader instanceof BaseUpdateableClassLoader) {
                        ((BaseUpdateableClassLoader)loader).addUrl(IOFunctions.getFileURL(new File(dbPath, "smallsql.jar")));

                        DataSourceConfiguration sBConfig =
                                DataSourceConfigurationManager.createDataSourceConfiguration("Sample Database", 4);
                        sBConfig.setUrl("jdbc:smallsql");
                        sBConfig.setDriverClassname("smallsql.database.SSDriver");
                        sBConfig.addProperty("dbpath", dbPath.toString());
                        // Marks the data source read-only, so reports read the sample files
                        // without changing them.
                        sBConfig.addProperty("readonly", "true");
                        sBConfig.save();
                    }
                } catch (Exception e) {
                    // Any failure in extraction or registration is logged here, and no data source
                    // is saved.
                    LogManager.getConfigLogger().error(e);
                }
                return null;
            });
        });
    }

    @Override
    public void reset() {
        // not needed
    }

    @Override
    public void restart() {
        // not needed
    }

    /**
     * Extract the database files from our plugin into the system temporary folder.
     * @param extensionRegistryFactory the factory to find our plugin
     * @return the path
     * @throws IOException when something fails
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "No user input is used")
    private static File extractSampleDatabase(ServerPluginManager extensionRegistryFactory) throws IOException {
        ArchiveFile archiveFile = extensionRegistryFactory.getPluginDescription("sampledatabase").getLocation().createArchiveFile();
        String sysTmpDir = System.getProperty("java.io.tmpdir");
        String sysUserName = System.getProperty("user.name");
        // The user name in the folder name keeps each user's copy separate, for example user u1
        // gets tmpdir/com.inet.designer.sampledatabase-u1.
        File datbasePath = new File(new File(sysTmpDir), "com.inet.designer.sampledatabase-" + sysUserName);
        datbasePath.mkdirs();
        while (true) {
            ZipEntry entry = archiveFile.getNextEntry();
            if (entry == null) {
                break;
            }
            String name = entry.getName();
            // Only entries at the archive root are considered, because names with a slash are in
            // subfolders.
            if (!name.contains("/")) {
                if (name.endsWith(".sdb") || name.endsWith(".lob") || name.equals("smallsql.master") || name.equals("smallsql.jar")) {
                    File file = new File(datbasePath, name);
                    // Files are compared by size only. A 100-byte file against a 120-byte entry is
                    // rewritten, but equal sizes are skipped even if the contents differ. An entry
                    // of unknown size reports -1, so it is copied again every time.
                    if (!file.exists() || file.length() != entry.getSize() ) {
                        InputStream zipinput = archiveFile.getInputStream(entry);
                        try (
                                FileOutputStream fileoutput = new FileOutputStream(file)) {
                            IOFunctions.copyData(zipinput, fileoutput);
                        } catch (IOException ex) {
                            LogManager.getConfigLogger().error(ex);
                        }
                    }
                }
            }
        }
        archiveFile.close();
        return datbasePath;
    }

}
