package com.inet.designer.remote;

import com.inet.adhoc.base.model.ValueAccessor;
import com.inet.adhoc.io.RequestProcessor;
import com.inet.adhoc.server.visualdb.DataSourcePasswordStore;
import com.inet.adhoc.server.visualdb.EngineDatasourceManager;
import com.inet.adhoc.server.visualdb.RemoteVisualDb;
import com.inet.adhoc.server.visualdb.VisualDbException;
import com.inet.adhoc.server.visualdb.VisualDbFactory;
import com.inet.adhoc.server.visualdb.VisualDbService;
import com.inet.designer.util.DesignerLog;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.formula.javafunctions.JavaFunctions;
import com.inet.report.repository.ssl.CertificateHostnameVerifier;
import com.inet.report.repository.ssl.SslTrustHolder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/**
 * Factory to create a VisuaDb implementation for remote reports.
 */
public class RemoteReports implements VisualDbFactory {

    private static final RemoteReports INSTANCE = new RemoteReports();

    /**
     * Used for local reports and whenever no remote repository applies.
     */
    private ValueAccessor defaultCache = new DataSourcePasswordStore();

    /**
     * One name cache per drive URL text, shared by all remote engines of that drive.
     */
    private HashMap<String, ValueAccessor> cachesByName = new HashMap<String, ValueAccessor>();

    /**
     * Create a new VisualDbService
     *
     */
    @Override
    public VisualDbService create(Engine engine) throws VisualDbException {
        // first check if real server connection is defined
        try {
            VisualDbService service = null;
            Repository repository;
            try {
                // An IllegalStateException means a local report, which gets the local datasource
                // manager.
                repository = findRepositoryForEngine(engine);
            } catch (IllegalStateException e) {
                return new EngineDatasourceManager(engine, defaultCache);
            }
            if (repository == null) {
                // A null repository, including after a ReportException during the lookup, is
                // reported to the caller, not handled with a local fallback.
                throw new VisualDbException();
            }
            // The ID must be read before switching to the parent, so a subreport keeps its own ID.
            int subReportID = engine.getReportID();
            if (engine.isSubEngine()) {
                engine = engine.getParent();
            }

            RequestProcessor finder = createConnector(repository, null);
            final String driveName = repository.getDriveUrlText();
            ValueAccessor cache = cachesByName.get(driveName);
            if (cache == null) {
                // one cache per drive
                cache = new ObjectNameMap();
                cachesByName.put(driveName, cache);
            }

            return new RemoteVisualDb(finder, engine, cache, subReportID);
        } catch (ReportException e) {
            DesignerLog.logError(e);
        } catch (MalformedURLException e) {
            DesignerLog.logError(e);
        }
        // Reached only after a logged ReportException or MalformedURLException.
        return new EngineDatasourceManager(engine, defaultCache);
    }

    /**
     * Returns the Repository that was involved while creating the active
     * instance of the handled Engine.
     *
     * @throws IllegalStateException if the engine is not a remote engine.
     */
    public Repository findRepositoryForEngine(Engine engine) throws IllegalStateException {
        try {
            Engine reportEngine = engine.isSubEngine() ? engine.getParent() : engine;
            URL uri = reportEngine.getReportFile();
            // With no report file, or a remote engine whose file is not http, the engine can still
            // be remote through the "ConnectorURLString" meta property.
            if (uri == null || (isRemoteEngine(reportEngine) && !uri.getProtocol().startsWith("http"))) {
                // check for old meta properties
                Object connectorUrlStringHolder = reportEngine.getMetaProperties().get("ConnectorURLString");
                if (connectorUrlStringHolder instanceof StringHolder) {
                    String connectorUrl = ((StringHolder)connectorUrlStringHolder).getValue();
                    return RemoteConnections.findRepository(connectorUrl);
                }
                throw new IllegalStateException("no remote engine");
            }
            if (!uri.getProtocol().startsWith("http")) {
                throw new IllegalStateException("no remote engine");
            }
            // A cached file entry gives the repository directly. Otherwise the remote roots are
            // searched.
            FileEntry fe = RemoteConnections.getFileCache(uri);
            if (fe != null) {
                Repository active = RemoteConnections.getRepositoryFor(fe);
                if (active != null) {
                    return active;
                }
            }
            return RemoteConnections.findRepositoryForUrl(uri);
        } catch (ReportException e) {
            DesignerLog.logError(e);
            return null;
        }
    }

    /**
     * Create the connector for a Repository.
     *
     * @param rep the Repository to the remote server
     * @param repositories all available repositories to check for other repositories with the same URL
     * @return the finder for remote applications.
     * @throws MalformedURLException if a URL could not be created
     */
    public RequestProcessor createConnector(Repository rep, List<Repository> repositories)
        throws MalformedURLException {

        SSLSocketFactory socketFactory = SslTrustHolder.getSslConfig().getSocketFactory();
        CertificateHostnameVerifier verifier = SslTrustHolder.getSslConfig().getHostnameVerifier();
        boolean useUnknowTypes;
        URL url = rep.getUrl();
        if (repositories != null && url != null) {
            // Unknown types are turned off when a different repository instance has the same URL.
            // A null list or null URL leaves them on.
            boolean showUnknowTypes = true;
            for (Repository repository : repositories) {
                if (repository != rep && url.equals(repository.getUrl())) {
                    // another repository with the same URL exists: do not use unknown types
                    showUnknowTypes = false;
                    break;
                }
            }
            useUnknowTypes = showUnknowTypes;
        } else {
            useUnknowTypes = true;
        }
        return new RemoteAdHocConnector(rep, socketFactory, verifier, getCacheFor(rep.getDriveUrlText()), useUnknowTypes);
    }

    /**
     * @param driveName the name of the drive.
     * @return the value acessor that is available for the giving drive name or the default cache.
     */
    public ValueAccessor getCacheFor(String driveName) {
        // A null drive name falls back to the shared default cache.
        if (driveName != null) {
            ValueAccessor cache = cachesByName.get(driveName);
            if (cache == null) {
                // one cache per drive
                cache = new ObjectNameMap();
                cachesByName.put(driveName, cache);
            }
            return cache;
        }
        return defaultCache;
    }

    /**
     * Singleton like factory to create the VisuaDbService for remote reports.
     * @return the singleton
     */
    public static RemoteReports getInstance() {
        return INSTANCE;
    }

    /**
     * Return true if it is a remote engine.
     */
    public static boolean isRemoteEngine(Engine engine) {
        try {

            if (engine != null && engine.isSubEngine()) {
                engine = engine.getParent();
            }

            if (engine == null) {
                return false;
            }
            URL reportURL = engine.getReportFile();

            // Remote means an http(s) report file or the "ConnectorURLString" meta property on the
            // top-level engine.
            return (reportURL != null && reportURL.getProtocol() != null && reportURL.getProtocol().startsWith("http"))
                || (engine.getMetaProperties() != null
                    && engine.getMetaProperties().get("ConnectorURLString") instanceof StringHolder);
        } catch (ReportException e) {
            // A failing engine counts as local.
            return false;
        }
    }

    /**
     * @return the default cache for this factory.
     */
    public ValueAccessor getDefaultCache() {
        return defaultCache;
    }

    /**
     * installs the remote provider, if it is a remote report.
     * @param engine the engine for the report
     * @return false if the remote provider could not be created.
     */
    public static boolean installRemoteProvider(Engine engine) {
        if (isRemoteEngine(engine)) {
            VisualDbService visualDb;
            try {
                visualDb = getInstance().create(engine);
                JavaFunctions.setMethodProvider(engine, visualDb.getFunctionProvider());
            } catch (VisualDbException e) {
                DesignerLog.logWarn(e);
                return false;
            } catch (ReportException e) {
                DesignerLog.logWarn(e);
                return false;
            }
        } else {
            // Local reports get a null method provider, which drops any provider from an earlier
            // remote setup.
            JavaFunctions.setMethodProvider(engine, null);
        }
        return true;
    }
}
