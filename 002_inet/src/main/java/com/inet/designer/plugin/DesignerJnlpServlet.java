/*
 * Answers the designer's web-start requests under one servlet path. It can return a
 * space-separated list of library jar paths, an XML properties map from package names to those
 * jars plus the designer-flagged plugins, the generated JNLP document, or single files from
 * designer plugins. The service method tests the request parameters before the path info, so the
 * two library requests are answered before the plus-licence check and regardless of the path. Both
 * library answers come from collectLibraryJars, which scans the lib and WEB-INF/lib directories
 * again on every call. Any path that no branch handles ends in the file-not-found response.
 */
package com.inet.designer.plugin;

import com.inet.classloader.BaseLocator;
import com.inet.classloader.LoaderUtils;
import com.inet.http.PluginServlet;
import com.inet.http.error.ServletErrorHandler;
import com.inet.jnlp.JnlpDocument;
import com.inet.jnlp.JnlpFactory;
import com.inet.jnlp.PropertyResource;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;
import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.fs.ResourceFile;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.config.LicenseKeyInfo;
import com.inet.report.i18n.ReportErrorCode;
import com.inet.shared.servlet.ServletUtils;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;

/**
 * Servlet that delivers the JNLP file of the designer, its library list, the packages of the libraries
 * and the files of the designer plugins.
 */
public class DesignerJnlpServlet extends HttpServlet implements PluginServlet
{

    @Override
    public @Nonnull String getPathSpec()
    {
        // The JNLP codebase is this request URL with a trailing slash, so a library path such as
        // ../../lib/a.jar from collectLibraryJars resolves to /lib/a.jar in the same context,
        // where the plugin's /lib resource servlet answers.
        return "/jnlp/designer";
    }

    /**
     * The order of the checks decides the answer: getjnlplibrarylist, then getlibpackages, then
     * the licence, then the path. A request carrying both parameters gets only the library list.
     */
    @Override
    public void service( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException
    {
        // return the list of the library jars
        if( req.getParameter( "getjnlplibrarylist" ) != null )
        {
            // Only the map keys are sent, joined by single spaces. For example, ../../lib/a.jar
            // and ../../lib/b.jar give "../../lib/a.jar ../../lib/b.jar", in HashMap order, which
            // is not sorted.
            HashMap<String, File> files = collectLibraryJars();
            StringBuilder buffer = new StringBuilder();
            for( String path : files.keySet() )
            {
                if( buffer.length() > 0 )
                {
                    buffer.append( ' ' );
                }
                buffer.append( path );
            }
            // The content length is the encoded byte count, so non-ASCII jar names still match the
            // body length.
            byte[] data = buffer.toString().getBytes( "UTF-8" );

            ServletUtils.checkLastModified( req, resp, System.currentTimeMillis(), -1 );
            resp.setContentType( "text/plain" );
            resp.setContentLength( data.length );
            resp.setStatus( 200 );
            ServletOutputStream out = resp.getOutputStream();
            out.write( data );
            out.close();
            return;
        }

        // serve the library informations
        if( req.getParameter( "getlibpackages" ) != null )
        {
            // Every listed jar is opened on each such request, and the result is written as an XML
            // properties document encoded in UTF-8.
            Properties props = getLibraryPackages();
            ServletUtils.checkLastModified( req, resp, System.currentTimeMillis(), -1 );
            resp.setContentType( "text/xml; charset=utf-8" );
            resp.setStatus( 200 );
            ServletOutputStream out = resp.getOutputStream();
            props.storeToXML( out, null, "UTF-8" );
            out.close();
            return;
        }

        // check plus version
        if( !LicenseKeyInfo.getCurrent().isPlus() )
        {
            // Requests that reach this point, for the JNLP document and plugin files, get status
            // 403 and an error page without the plus licence.
            resp.setStatus( 403 );
            ServletErrorHandler.sendErrorPage(
                req,
                resp,
                ReportExceptionFactory.createReportException( ReportErrorCode.plusVersionRequired, new Object[0] ) );
            return;
        }

        String path = req.getPathInfo();
        // Only a missing path or a single slash produces the JNLP document. If getDocument returns
        // null, the request falls through, and because such a path has length at most 1 it ends in
        // file not found.
        if( path == null || path.equals( "/" ) )
        {
            // start jnlp
            JnlpFactory jnlpServlet = JnlpFactory.createDefault( "i-net Designer", "JnlpDesigner.jar", "com.inet.designer.jnlp.JnlpDesigner" );
            //this name is needed if there is some message dialog and the jnlp has no own language yet there are dialogs to be displayed
            JnlpDocument main = jnlpServlet.getDocument( "i-net Designer" );
            if( main != null )
            {
                //convert --open to --openUTF8encoded (to ensure that umlauts could be resolved)
                main.fillFromRequest( req, ( arg, args ) -> {
                    if( "--open".equals( arg ) )
                    {
                        main.getApplicationDesc().addArgument( "--openUTF8encoded" );
                        return true;
                    }
                    return false;
                } );

                // For example, a request to .../jnlp/designer gets the codebase
                // .../jnlp/designer/. Without the slash, relative references such as
                // ../../favicon.ico would resolve one directory too high.
                String codebase = req.getRequestURL().toString();
                if( !codebase.endsWith( "/" ) )
                {
                    codebase += "/";
                }
                main.setCodebase( codebase );
                // The same codebase also reaches the launched application as the jnlp.codebase
                // property.
                main.addProperty( new PropertyResource( "jnlp.codebase", codebase ) );
                //use the common favicon.ico
                main.addIcon( null, "../../favicon.ico" );

                String jnlpFile = main.toXml();

                // When toXml yields null, the method returns without writing a body.
                if( jnlpFile != null )
                {
                    byte content[] = jnlpFile.getBytes( StandardCharsets.UTF_8 );

                    // register file download
                    resp.setHeader( "content-disposition", "attachment; filename=\"designer.jnlp\"" );
                    // The bytes go out with the JNLP MIME type and their exact encoded length.
                    ServletUtils.sendDynamicContent( "application/x-java-jnlp-file", content.length,
                        new FastByteArrayInputStream( content ), req, resp );
                }
                return;
            }
        }

        //try to find the file in the plugin
        if( path != null && path.length() > 1 )
        {
            // Nine is the length of "/plugins/", so /plugins/foo passes "foo". If that plugin is
            // missing or lacks the designer flag, the same path is then tried below as the
            // designer plugin file plugins/foo.
            if( path.startsWith( "/plugins/" ) )
            {
                if( servePluginFile( path.substring( 9 ), req, resp ) )
                {
                    return;
                }
            }
            // The leading slash is dropped, so /images/a.png is looked up in the designer plugin
            // as images/a.png.
            ResourceFile file = ServerPluginManager.getInstance().getPluginFile( "designer", path.substring( 1 ) );
            if( file != null )
            {
                ServletUtils.sendStaticContent( file, req, resp );
                return;
            }
        }
        //file was not found
        ServletUtils.sendFileNotExist( req, resp );
    }

    /**
     * try serve a plugin file if the plugin has the flag designer
     *
     * @param path the plugin id, the part of the path behind /plugins/
     * @param req the request
     * @param resp the response
     * @return true if the file was served.
     */
    private boolean servePluginFile( String path, HttpServletRequest req, HttpServletResponse resp )
        throws IOException
    {
        ServerPluginManager spm = ServerPluginManager.getInstance();
        // The whole remainder is taken as the plugin id, so /plugins/a/b asks for a plugin named
        // "a/b".
        ServerPluginDescription spd = spm.getPluginDescription( path );
        if( spd == null || !spd.getFlags().contains( "designer" ) )
        {
            return false;
        }
        // What is sent is the content at the plugin's location URL, not an entry inside the
        // plugin.
        URL url = spd.getLocation().getURL();
        ServletUtils.sendStaticContent( url, req, resp );
        return true;
    }

    /**
     * Collects the jars of the lib directory and the jars of WEB-INF/lib that are not on the Class-Path of inetcore.jar
     *
     * @return map of the relative path of each jar to the physical file.
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only libraries for the designer will be returned" )
    private HashMap<String, File> collectLibraryJars()
    {
        // collect lib and WEB-INF/lib directories

        String base = BaseLocator.getBaseDirectory().getAbsolutePath() + File.separatorChar;
        // An empty libDir means neither lookup found a directory, and the lib scan is then
        // skipped.
        String libDir = "";
        // The directory below the base directory is preferred. Only when it is missing is the
        // servlet context asked for its real path, which may be null.
        File dir = new File( base + "lib" );
        if( !dir.isDirectory() )
        {
            String rpath = getServletContext().getRealPath( "lib" );
            if( rpath != null )
            {
                dir = new File( rpath );
            }
        }
        if( dir.isDirectory() )
        {
            libDir = dir.getAbsolutePath();
        }

        HashMap<String, File> jnlpLibList = new HashMap<>();
        if( libDir.length() > 0 )
        {
            for( URL lib : LoaderUtils.getLibDirectoryJars( libDir ) )
            {
                if( "file".equalsIgnoreCase( lib.getProtocol() ) )
                {
                    File fi = IOFunctions.getFile( lib );
                    String fname = fi.getPath();
                    // Only jars that lie inside libDir are kept; jars with non-file URLs or from
                    // other places are dropped.
                    if( fname.startsWith( libDir ) )
                    {
                        // Example: with libDir /opt/app/lib, the jar /opt/app/lib/sub/a.jar
                        // becomes sub/a.jar and then the key ../../lib/sub/a.jar, with forward
                        // slashes on every platform.
                        fname = fname.substring( libDir.length() );
                        if( fname.startsWith( File.separator ) )
                        {
                            fname = fname.substring( 1 );
                        }
                        fname = fname.replace( File.separatorChar, '/' );
                        jnlpLibList.put( "../../lib/" + fname, fi );
                    }
                }
            }
        }

        String wabLibDir = "";
        dir = new File( base + "WEB-INF/lib" );
        if( !dir.isDirectory() )
        {
            String rpath = getServletContext().getRealPath( "WEB-INF/lib" );
            if( rpath != null )
            {
                dir = new File( rpath );
            }
        }
        if( dir.isDirectory() )
        {
            wabLibDir = dir.getAbsolutePath();
        }
        if( wabLibDir.length() > 0 )
        {
            // manifestLibs stays null when inetcore.jar is missing, has no Class-Path, or cannot
            // be read. In that case no WEB-INF/lib jar is added at all.
            Set<String> manifestLibs = null;

            //don't send jars that are already in the manifest Class-Path of inetcore.jar
            File inetcore = new File( dir, "inetcore.jar" );
            if( inetcore.isFile() )
            {
                try
                {
                    JarFile jf = new JarFile( inetcore );
                    Attributes a = jf.getManifest().getMainAttributes();
                    if( a != null )
                    {
                        String libs = a.getValue( "Class-Path" );
                        if( libs != null )
                        {
                            // Removes line breaks that are followed by indentation; the value is
                            // then split on single spaces.
                            libs = libs.replaceAll( "\\r*\\n\\s+", "" );
                            manifestLibs = new HashSet<>();
                            for( String lib : libs.split( " " ) )
                            {
                                if( lib.length() != 0 )
                                {
                                    // Each entry is cut to its last path segment and lowercased,
                                    // so lib/Foo.jar becomes foo.jar. An entry ending in a slash
                                    // is kept whole, and "." is skipped.
                                    int n = lib.lastIndexOf( '/' );
                                    if( n >= 0 && n < lib.length() - 1 )
                                    {
                                        lib = lib.substring( n + 1 );
                                    }
                                    if( !lib.equals( "." ) )
                                    {
                                        manifestLibs.add( lib.toLowerCase() );
                                    }
                                }
                            }
                        }
                    }
                    jf.close();
                }
                catch( IOException e )
                {
                    LogManager.getConfigLogger().error( e );
                }
            }

            if( manifestLibs != null )
            {
                for( URL lib : LoaderUtils.getLibDirectoryJars( wabLibDir ) )
                {
                    if( "file".equalsIgnoreCase( lib.getProtocol() ) )
                    {
                        File fi = IOFunctions.getFile( lib );
                        String fname = fi.getPath();
                        if( fname.startsWith( wabLibDir ) )
                        {
                            fname = fname.substring( wabLibDir.length() );
                            if( fname.startsWith( File.separator ) )
                            {
                                fname = fname.substring( 1 );
                            }
                            // The comparison uses the lowercased path relative to WEB-INF/lib.
                            // Only jars directly in that directory can match a manifest name; a
                            // jar in a subdirectory keeps its separator and is always added.
                            if( !manifestLibs.contains( fname.toLowerCase() ) )
                            {
                                fname = fname.replace( File.separatorChar, '/' );
                                // These jars get the same ../../lib/ prefix as those from lib. A
                                // WEB-INF/lib jar with the same relative name therefore replaces
                                // the lib entry in the map.
                                jnlpLibList.put( "../../lib/" + fname, fi );
                            }
                        }
                    }
                }
            }
        }
        return jnlpLibList;
    }

    /**
     * Maps every package of the library jars to its jar and lists the loaded designer plugins.
     *
     * @return the package properties
     */
    private Properties getLibraryPackages()
    {
        HashMap<String, File> files = collectLibraryJars();

        Properties libPkgProps = new Properties();
        for( Map.Entry<String, File> lib : files.entrySet() )
        {
            String n = lib.getKey();
            // Only keys ending in .jar are scanned, except names ending in odbc.jar, jna.jar or
            // ReportViewer.jar, which contribute no packages.
            if( n.endsWith( ".jar" ) && !n.endsWith( "odbc.jar" ) && !n.endsWith( "jna.jar" )
                && !n.endsWith( "ReportViewer.jar" ) )
            {
                try
                {
                    ZipFile zis = new ZipFile( lib.getValue() );
                    for( Enumeration<? extends ZipEntry> e = zis.entries(); e.hasMoreElements(); )
                    {
                        ZipEntry entry = e.nextElement();
                        String s = entry.getName();
                        // META-INF and directory entries are skipped, so a package is recorded
                        // only where the jar holds a file in it.
                        if( !s.startsWith( "META-INF/" ) && !entry.isDirectory() )
                        {

                            // Example: com/inet/a/B.class maps com.inet.a to the jar's key, such
                            // as ../../lib/x.jar. A file at the jar root maps the empty string.
                            int p = s.lastIndexOf( '/' );
                            String packageName = p >= 0 ? s.substring( 0, p ) : "";
                            packageName = packageName.replace( '/', '.' );
                            // When several jars hold files in the same package, the value is the
                            // key of whichever jar the map iteration visits last.
                            libPkgProps.setProperty( packageName, n );
                        }
                    }
                    zis.close();
                }
                catch( IOException e )
                {
                    // A jar that cannot be read is logged as a warning and skipped; the remaining
                    // jars are still scanned.
                    LogManager.getConfigLogger().warn( e );
                }
            }
        }

        // add plugins
        ServerPluginManager sm = ServerPluginManager.getInstance();
        StringBuilder plugins = new StringBuilder();
        for( String plugName : sm.getLoadedPlugins() )
        {
            // Only plugins that carry the designer flag and have a location are listed.
            ServerPluginDescription spd = sm.getPluginDescription( plugName );
            // plugins depending on designer flag
            if( spd.getFlags().contains( "designer" ) && spd.getLocation() != null )
            {
                plugins.append( plugName ).append( ';' );
            }
        }
        if( plugins.length() > 0 )
        {
            // The trailing separator is cut, so "a;b;" becomes "a;b". With no matching plugin, the
            // plugins key is absent.
            libPkgProps.setProperty( "plugins", plugins.substring( 0, plugins.length() - 1 ) );
        }
        return libPkgProps;
    }

}
