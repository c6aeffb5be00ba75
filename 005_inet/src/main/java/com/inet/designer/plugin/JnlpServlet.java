/*
 * Serves the designer as a Java Web Start launch under /jnlp/designer, and answers two query
 * requests that describe the server's jar files. The getjnlplibrarylist and getlibpackages
 * parameters are handled before the license check, so both lists are sent without a Plus license.
 * Every other request needs that license. For those, the root path gets a generated JNLP file,
 * /plugins/<name> gets the archive of a designer-flagged plugin, and any other path is looked up
 * as a file of the designer plugin. collectLibraryJars builds a map from relative URL to jar file
 * out of lib and WEB-INF/lib, and buildPluginProperties turns that map into a package-to-jar
 * lookup.
 */
package com.inet.designer.plugin;

import com.inet.classloader.BaseLocator;
import com.inet.classloader.LoaderUtils;
import com.inet.http.PluginServlet;
import com.inet.http.error.ServletErrorHandler;
import com.inet.jnlp.JnlpBuilder;
import com.inet.jnlp.JnlpFile;
import com.inet.jnlp.JnlpProperty;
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
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A Servlet providing designer as Java Network Launch Protocol file.
 */
public class JnlpServlet
    extends HttpServlet
    implements PluginServlet
{

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public String getPathSpec()
    {
        return "/jnlp/designer";
    }

    @Override
    public void service( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException
    {
        // Only the presence of the parameter counts; its value is ignored.
        if( req.getParameter( "getjnlplibrarylist" ) != null )
        {
            // getting a list of all jars as space separated relative paths (based at jnlp directory)
            HashMap<String, File> libraryJars = collectLibraryJars();

            // The paths are joined with single spaces, with none leading or trailing. Their order
            // follows HashMap iteration, so it is not stable.
            StringBuilder sb = new StringBuilder();
            for( String libraryPath : libraryJars.keySet() )
            {
                if( sb.length() > 0 )
                {
                    sb.append( ' ' );
                }
                sb.append( libraryPath );
            }
            byte[] data;
            data = sb.toString().getBytes( "UTF-8" );
            ServletUtils.checkLastModified( req, resp, System.currentTimeMillis(), -1 );
            resp.setContentType( "text/plain" );
            // The length is the UTF-8 byte count, not the character count.
            resp.setContentLength( data.length );
            resp.setStatus( 200 );
            ServletOutputStream out = resp.getOutputStream();
            out.write( data );
            out.close();
            return;
        }
        if( req.getParameter( "getlibpackages" ) != null )
        {
            Properties lookup = buildPluginProperties();
            ServletUtils.checkLastModified( req, resp, System.currentTimeMillis(), -1 );
            resp.setContentType( "text/xml; charset=utf-8" );
            resp.setStatus( 200 );
            ServletOutputStream out = resp.getOutputStream();
            lookup.storeToXML( out, null, "UTF-8" );
            out.close();
            return;
        }
        // Requests that are not one of the two queries need a Plus license; without one the answer
        // is 403 plus the plusVersionRequired error page.
        if( !LicenseKeyInfo.getCurrent().isPlus() )
        {
            resp.setStatus( HttpServletResponse.SC_FORBIDDEN );
            ServletErrorHandler.sendErrorPage( req, resp, ReportExceptionFactory.createReportException( ReportErrorCode.plusVersionRequired ) );
            return;
        }
        String path = req.getPathInfo();

        if( path == null || path.equals( "/" ) )
        {
            // If no JnlpFile is created, the code falls through to sendFileNotExist at the end of
            // the method.
            final JnlpFile file = JnlpBuilder.create( "i-net Designer", "JnlpDesigner.jar", "com.inet.designer.jnlp.JnlpDesigner" ).createJnlpFile( "i-net Designer" );
            if( file != null )
            {
                // The callback returns true only for the option "--open", for which it also adds
                // the argument "--openUTF8encoded"; it returns false for every other option.
                file.applyRequestParameters( req, ( optionName, value ) -> {
                    if( "--open".equals( optionName ) )
                    {
                        file.getApplicationDescription().addArgument( "--openUTF8encoded" );
                        return true;
                    }
                    return false;
                } );
                // A trailing slash is added so that relative paths resolve below the servlet. For
                // example, "/ctx/jnlp/designer" becomes "/ctx/jnlp/designer/", and
                // "../../lib/a.jar" then resolves to "/ctx/lib/a.jar", which matches the paths
                // built in collectLibraryJars.
                String codebase = req.getRequestURL().toString();
                if( !codebase.endsWith( "/" ) )
                {
                    codebase = codebase + "/";
                }
                file.setCodebase( codebase );
                file.addProperty( new JnlpProperty( "jnlp.codebase", codebase ) );
                file.setIcon( null, "../../favicon.ico" );
                // When createContent returns null, nothing is written and the response stays
                // empty.
                String result = file.createContent();
                if( result != null )
                {
                    byte[] data = result.getBytes( StandardCharsets.UTF_8 );
                    resp.setHeader( "content-disposition", "attachment; filename=\"designer.jnlp\"" );
                    ServletUtils.sendDynamicContent( "application/x-java-jnlp-file", data.length, new FastByteArrayInputStream( data ), req, resp );
                }
                return;
            }
        }
        else if( path.length() > 1 )
        {
            // "/plugins/" is 9 characters, so "/plugins/foo" yields the plugin name "foo". If that
            // plugin is not served, the path is still tried as a designer plugin file below.
            if( path.startsWith( "/plugins/" ) )
            {
                if( servePlugin( path.substring( 9 ), req, resp ) )
                {
                    return;
                }
            }
            ServerPluginManager pm = ServerPluginManager.getInstance();
            // The leading slash is removed so the path is relative to the designer plugin.
            ResourceFile file = pm.getPluginFile( "designer", path.substring( 1 ) );
            if( file != null )
            {
                ServletUtils.sendStaticContent( file, req, resp );
                return;
            }
        }

        // Reached for paths that match nothing, for a missing file, and when no JNLP file could be
        // created.
        ServletUtils.sendFileNotExist( req, resp );
    }

    /**
     * Sends the archive at the plugin's location only if its flags contain "designer"; for any
     * other name, or an unknown one, it returns false so the caller can go on.
     */
    private boolean servePlugin( String name, HttpServletRequest request, HttpServletResponse response ) throws IOException
    {
        ServerPluginManager pm = ServerPluginManager.getInstance();
        ServerPluginDescription description = pm.getPluginDescription( name );
        if( description != null && description.getFlags().contains( "designer" ) )
        {
            ServletUtils.sendStaticContent( description.getLocation().getURL(), request, response );
            return true;
        }
        return false;
    }

    /**
     * Maps each relative URL of the form "../../lib/<name>" to its jar file. Jars come from the
     * lib directory first and then from WEB-INF/lib. Both sources use the same prefix, so a later
     * entry with the same relative name replaces an earlier one.
     */
    private HashMap<String, File> collectLibraryJars()
    {
        ResourceFile baseDir = BaseLocator.getBaseDirectory();
        String libPath = "";
        String base = baseDir.getAbsolutePath() + File.separatorChar;
        // The directory is looked for under the base directory first, then through the servlet
        // context's real path. If both fail, libPath stays empty and the lib scan is skipped.
        File libDir = new File( base + "lib" );
        if( !libDir.isDirectory() )
        {
            String realPath = getServletContext().getRealPath( "lib" );
            if( realPath != null )
            {
                libDir = new File( realPath );
            }
        }
        if( libDir.isDirectory() )
        {
            libPath = libDir.getAbsolutePath();
        }
        HashMap<String, File> files = new HashMap<>();
        if( libPath.length() > 0 )
        {
            List<URL> libDirectoryJars = LoaderUtils.getLibDirectoryJars( libPath );
            for( URL jar : libDirectoryJars )
            {
                // Only jars reachable as local files are taken; other URL protocols are skipped.
                if( "file".equalsIgnoreCase( jar.getProtocol() ) )
                {
                    File file = IOFunctions.getFile( jar );
                    String path = file.getPath();
                    // The name is made relative, its leading separator is dropped and separators
                    // become '/'. On Windows, for example, "<libPath>\sub\a.jar" becomes
                    // "../../lib/sub/a.jar".
                    if( path.startsWith( libPath ) )
                    {
                        String name = path.substring( libPath.length() );
                        if( name.startsWith( File.separator ) )
                        {
                            name = name.substring( 1 );
                        }
                        files.put( "../../lib/" + name.replace( File.separatorChar, '/' ), file );
                    }
                }
            }
        }
        String pluginPath = "";
        File pluginFolder = new File( base + "WEB-INF/lib" );
        if( !pluginFolder.isDirectory() )
        {
            String realPath = getServletContext().getRealPath( "WEB-INF/lib" );
            if( realPath != null )
            {
                pluginFolder = new File( realPath );
            }
        }
        if( pluginFolder.isDirectory() )
        {
            pluginPath = pluginFolder.getAbsolutePath();
        }
        if( pluginPath.length() > 0 )
        {
            // libraries stays null when inetcore.jar is missing or has no Class-Path, and then no
            // jar from WEB-INF/lib is added at all.
            Set<String> libraries = null;
            // try inetcore.jar
            File inetcoreFile = new File( pluginFolder, "inetcore.jar" );
            if( inetcoreFile.isFile() )
            {
                JarFile inetcore;
                try
                {
                    inetcore = new JarFile( inetcoreFile );
                    Attributes mainAttributes = inetcore.getManifest().getMainAttributes();
                    if( mainAttributes != null )
                    {
                        String classPath = mainAttributes.getValue( "Class-Path" );
                        if( classPath != null )
                        {
                            // Any line break followed by whitespace is removed, so that
                            // continuation lines join before the list is split on spaces.
                            classPath = classPath.replaceAll( "\\r*\\n\\s+", "" );
                            String[] paths = classPath.split( " " );
                            libraries = new HashSet<>();
                            for( String path : paths )
                            {
                                if( path.length() != 0 )
                                {
                                    int pos = path.lastIndexOf( '/' );
                                    if( pos >= 0 && pos < path.length() - 1 )
                                    {
                                        path = path.substring( pos + 1 );
                                    }
                                    if( !path.equals( "." ) )
                                    {
                                        libraries.add( path.toLowerCase() );
                                    }
                                }
                            }
                        }
                    }
                    inetcore.close();
                }
                catch( IOException e )
                {
                    // An IO error is logged, and the scan continues with whatever libraries holds.
                    LogManager.getConfigLogger().error( e );
                }

            }
            if( libraries != null )
            {
                List<URL> libDirectoryJars = LoaderUtils.getLibDirectoryJars( pluginPath );
                for( URL jar : libDirectoryJars )
                {
                    if( "file".equalsIgnoreCase( jar.getProtocol() ) )
                    {
                        File file = IOFunctions.getFile( jar );
                        String path = file.getPath();
                        if( path.startsWith( pluginPath ) )
                        {
                            String name = path.substring( pluginPath.length() );
                            if( name.startsWith( File.separator ) )
                            {
                                name = name.substring( 1 );
                            }
                            // Jars named in inetcore.jar's Class-Path are left out, so from
                            // WEB-INF/lib only jars not listed there are added. The comparison
                            // uses the whole relative name, including any subfolder.
                            if( libraries.contains( name.toLowerCase() ) )
                            {
                                continue;
                            }
                            files.put( "../../lib/" + name.replace( File.separatorChar, '/' ), file );
                        }
                    }
                }
            }
        }
        return files;
    }

    /**
     * For each collected jar, except non-jars and names ending in odbc.jar, jna.jar or
     * ReportViewer.jar, every package that holds a file is mapped to that jar's relative path.
     */
    private Properties buildPluginProperties()
    {
        HashMap<String, File> filemap = collectLibraryJars();
        Properties lookup = new Properties();
        for( Map.Entry<String, File> entry : filemap.entrySet() )
        {
            String key = entry.getKey();
            if( key.endsWith( ".jar" ) && !key.endsWith( "odbc.jar" ) && !key.endsWith( "jna.jar" ) && !key.endsWith( "ReportViewer.jar" ) )
            {
                try
                {
                    ZipFile zip = new ZipFile( entry.getValue() );
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while( entries.hasMoreElements() )
                    {
                        ZipEntry e = entries.nextElement();
                        String name = e.getName();
                        if( !name.startsWith( "META-INF/" ) && !e.isDirectory() )
                        {
                            int pos = name.lastIndexOf( '/' );
                            // For example, "com/inet/x/A.class" gives the package "com.inet.x",
                            // and a file at the archive root gives the empty key. When two jars
                            // share a package, the one read last wins.
                            String pack = pos >= 0 ? name.substring( 0, pos ) : "";
                            lookup.setProperty( pack.replace( '/', '.' ), key );
                        }
                    }
                    zip.close();
                }
                catch( IOException e )
                {
                    LogManager.getConfigLogger().warn( e );
                }
            }
        }

        ServerPluginManager spm = ServerPluginManager.getInstance();
        StringBuilder builder = new StringBuilder();
        for( String plugin : spm.getLoadedPlugins() )
        {
            ServerPluginDescription pluginDescription = spm.getPluginDescription( plugin );
            if( pluginDescription.getFlags().contains( "designer" ) && pluginDescription.getLocation() != null )
            {
                builder.append( plugin ).append( ';' );
            }
        }
        if( builder.length() > 0 )
        {
            lookup.setProperty( "plugins", builder.substring( 0, builder.length() - 1 ) );
        }
        return lookup;
    }
}
