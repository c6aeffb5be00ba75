/*
 * Serves the "designer_drive" JSON-RPC command, through which the designer browses and edits the
 * drive repository. Each request needs a logged-in user with shared repository access and an
 * active drive. Its method name is then mapped to a RepositoryMethods constant and dispatched in
 * one switch. Parameters are positional: index 0 is the target path and index 1 is a name or text
 * content. Lookups, creation and renaming go through handleEntryRequest and resolveTargetEntry,
 * and results become FolderDescription or FileDescription objects that carry permission bits.
 */
package com.inet.designer.plugin.repository.drive;

import com.inet.drive.api.DataEntry;
import com.inet.drive.api.Drive;
import com.inet.drive.api.DriveEntry;
import com.inet.drive.api.DriveOperationConflictException;
import com.inet.drive.api.feature.Content;
import com.inet.drive.api.feature.Folder;
import com.inet.drive.api.feature.MetaData;
import com.inet.drive.api.feature.Permissions;
import com.inet.drive.api.feature.Thumbnail;
import com.inet.font.FontProvider;
import com.inet.lib.json.JsonTypeResolver;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.report.BaseUtils;
import com.inet.report.jsonrpc.AbstractJsonRpcPacketHandler;
import com.inet.report.jsonrpc.JsonRpcRequest;
import com.inet.report.jsonrpc.JsonRpcResult;
import com.inet.report.permissions.PermissionChecker;
import com.inet.report.plugins.json.repository.shared.FileDescription;
import com.inet.report.plugins.json.repository.shared.FolderDescription;
import com.inet.report.plugins.json.repository.shared.RepositoryMethods;
import com.inet.search.SearchResult;
import com.inet.search.SearchResultEntry;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchExpression;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * JSON RPC handler to communicate with the repository from inside the designer
 */
public class DesignerDriveRpcHandler extends AbstractJsonRpcPacketHandler {

    /**
     * Makes any JsonRpcRequest field whose name ends in "params" deserialize as an ArrayList,
     * while every other field keeps its default generic type. SetKeywords casts the parameter list
     * to ArrayList<String> and removes from it, so it depends on this.
     */
    private static final JsonTypeResolver typeResolver = new JsonTypeResolver() {
        @Override
        protected Type getGenericType( Object obj, Field field ) {
            if( field.getDeclaringClass() == JsonRpcRequest.class && field.getName().endsWith( "params" ) ) {
                try {
                    return ArrayList.class;
                } catch( IllegalArgumentException e ) {
                    //ignore
                }
            }
            return super.getGenericType( obj, field );
        }

    };

    /**
     * Create a new Handler.
     */
    public DesignerDriveRpcHandler() {
        // Passes the custom resolver to the base handler, so request parameters are parsed as
        // described for typeResolver.
        super( typeResolver );
    }

    @Override
    public String getCommand() {
        return "designer_drive";
    }

    @Override
    protected JsonRpcResult handle( HttpServletRequest request, JsonRpcRequest jsonRequest ) {
        // Both conditions must hold: the user has a current account ID and shared access to
        // "interface_repository". If either fails, the method throws AccessDeniedException instead
        // of returning an RPC error result.
        boolean isLoggedIn =
            UserManager.getInstance().getCurrentUserAccountID() != null && SystemPermissionChecker
                .checkSharedAccess( "interface_repository" );
        if( !isLoggedIn ) {
            throw new AccessDeniedException( "Login required" );
        }

        Drive drive = Drive.getInstance();
        if( drive == null ) {
            return jsonRequest.error( "No active drive on this server" );
        }

        RepositoryMethods method;
        try {
            // valueOf matches the constant name exactly, so "folders" in place of "Folders" is
            // reported as an unknown method.
            method = RepositoryMethods.valueOf( jsonRequest.getMethod() );
        } catch( IllegalArgumentException ex ) {
            return jsonRequest.error( "Unknown method: " + jsonRequest.getMethod() );
        }

        DriveEntry entry;
        List<FileDescription> files;
        switch( method ) {
            case Root: {
                // The root is described without a parent, so createFolderDescription receives null
                // for it.
                entry = drive.resolve( "/" );
                return jsonRequest.result( createFolderDescription( null, entry ) );
            }
            case Folders: {
                // Lists only direct children that are folders. A path that resolves to a
                // non-folder entry gives an empty list rather than an error.
                entry = drive.resolve( (String)jsonRequest.getParam( 0 ) );
                if( entry == null ) {
                    return jsonRequest.error( "Folder does not exists: " + jsonRequest.getParam( 0 ) );
                }
                Folder f = entry.getFeature( DriveEntry.FOLDER );
                List<FolderDescription> folders = new ArrayList<>();
                if( f != null ) {
                    for( DriveEntry child : f.getChildren() ) {
                        if( child.hasFeature( DriveEntry.FOLDER ) ) {
                            folders.add( createFolderDescription( entry, child ) );
                        }
                    }
                }
                return jsonRequest.result( folders );
            }
            case Files: {
                // Same walk as Folders, but it keeps children that have content and leaves nested
                // folders out.
                entry = drive.resolve( (String)jsonRequest.getParam( 0 ) );
                if( entry == null ) {
                    return jsonRequest.error( "Folder does not exists: " + jsonRequest.getParam( 0 ) );
                }
                Folder f = entry.getFeature( DriveEntry.FOLDER );
                files = new ArrayList<>();
                if( f != null ) {
                    for( DriveEntry child : f.getChildren() ) {
                        if( child.hasFeature( DriveEntry.CONTENT ) ) {
                            files.add( createFileDescription( child ) );
                        }
                    }
                }
                return jsonRequest.result( files );
            }

            case CreateFile:
            case CreateFolder:
            case File:
            case Folder:
            case Rename:
                // These five methods share one flow. Parameter 0 names an existing entry and
                // parameter 1 names a child or a new name; handleEntryRequest handles the rest.
                return handleEntryRequest( method, drive, jsonRequest );

            case Delete: {
                entry = resolveEntry( drive, (String)jsonRequest.getParam( 0 ) );
                if( entry != null ) {
                    try {
                        // The result is true only when the path resolved and the entry no longer
                        // exists after the delete. An unknown path gives false, and a conflict
                        // gives an error that carries the conflict's message.
                        entry.delete( null );
                    } catch( DriveOperationConflictException ex ) {
                        return jsonRequest.error( ex.getMessage() );
                    }
                }
                return jsonRequest.result( entry != null && !entry.exists() );
            }
            case Exists: {
                entry = resolveEntry( drive, (String)jsonRequest.getParam( 0 ) );
                return jsonRequest.result( entry != null && entry.exists() );
            }
            case Thumbnail: {
                try {
                    entry = resolveEntry( drive, (String)jsonRequest.getParam( 0 ) );
                    if( entry != null ) {
                        Thumbnail thumbnail = entry.getFeature( DriveEntry.THUMBNAIL );
                        if( thumbnail != null ) {
                            // Retries once after a short wait when no thumbnail stream is
                            // available yet.
                            byte[] data = readThumbnail( thumbnail, 0 );
                            if( data != null ) {
                                // Uses the String constructor that takes a high byte: each byte
                                // value becomes one char whose high byte is 0.
                                return jsonRequest.result( new String( data, 0 ) );
                            }
                        }
                    }
                    // A missing entry, a missing thumbnail feature, no data, and a read failure
                    // all give a null result rather than an error.
                    return jsonRequest.result( null );
                } catch( IOException ex ) {
                    BaseUtils.warning( ex );
                    return jsonRequest.result( null );
                }
            }
            case Keywords: {
                entry = resolveEntry( drive, (String)jsonRequest.getParam( 0 ) );
                if( entry != null ) {
                    MetaData metaData = entry.getFeature( DriveEntry.META_DATA );
                    if( metaData != null ) {
                        String keywords = (String)metaData.getMetaData( MetaData.KEYWORDS );
                        if( keywords != null ) {
                            // Keywords are stored as one space-joined string and split on single
                            // spaces. So "sales  monthly" with two spaces yields "sales", "" and
                            // "monthly".
                            return jsonRequest.result( keywords.split( " " ) );
                        }
                    }
                }
                return jsonRequest.result( null );
            }
            case SetKeywords: {
                // Parameter 0 is the path and the remaining parameters are keywords. For
                // ["/reports/a.rpt", "sales", "monthly"], removing index 0 leaves the two
                // keywords, which are stored as "sales monthly".
                List<String> params = (ArrayList<String>)jsonRequest.getParams();
                entry = resolveEntry( drive, (String)jsonRequest.getParam( 0 ) );
                if( entry != null ) {
                    params.remove( 0 );
                    MetaData metaData = entry.getFeature( DriveEntry.META_DATA );
                    if( metaData != null ) {
                        try {
                            metaData.setMetaData( MetaData.KEYWORDS, String.join( " ", params ) );
                        } catch( Exception e ) {
                            BaseUtils.error( e );
                            return jsonRequest.error( StringFunctions.getUserFriendlyErrorMessage( e ) );
                        }
                    }
                    // Returns true whenever the path resolved, even if the entry has no metadata
                    // feature and nothing was stored. It returns false only for an unresolved
                    // path.
                    return jsonRequest.result( true );
                }
                return jsonRequest.result( false );
            }
            case Search: {
                try {
                    // Returns the matching paths. Any failure during the search is logged and
                    // reported as a user-friendly error.
                    return jsonRequest.result( findPathsByName( drive, (String)jsonRequest.getParam( 0 ) ) );
                } catch( Exception e ) {
                    BaseUtils.error( e );
                    return jsonRequest.error( StringFunctions.getUserFriendlyErrorMessage( e ) );
                }
            }
            case ServerVersion: {
                return jsonRequest.result( BaseUtils.getVersion() );
            }
            case AvailableFonts: {
                return jsonRequest.result( FontProvider.getInstance().getAvailableFonts() );
            }
            case Save: {
                // Creates the file when the path does not resolve, and otherwise replaces its
                // content. Parameter 1 is the text, which IOFunctions.getAsciiStream turns into a
                // stream.
                String path = (String)jsonRequest.getParam( 0 );
                entry = resolveEntry( drive, path );
                if( entry == null ) {
                    // Splits the path at the last slash. "/reports/a.rpt" gives parent "/reports"
                    // and name "a.rpt", and "/a.rpt" gives parent "" and name "a.rpt". If the
                    // parent does not resolve, nothing is created and the result is false.
                    int folderSep = path.lastIndexOf( '/' );
                    if( folderSep >= 0 ) {
                        String parentPath = path.substring( 0, folderSep );
                        DriveEntry parent = drive.resolve( parentPath );
                        if( parent != null ) {
                            DataEntry newEntry = new DataEntry( path.substring( folderSep + 1 ), IOFunctions.getAsciiStream( (String)jsonRequest.getParam( 1 ) ) );
                            try {
                                entry = drive.createFile( parentPath, newEntry );
                            } catch( DriveOperationConflictException ex ) {
                                BaseUtils.error( ex );
                                return jsonRequest.error( StringFunctions.getUserFriendlyErrorMessage( ex ) );
                            }
                        }
                    } else {
                        // When the path has no slash, the "Drive" entry must resolve first. The
                        // file is then created with a null parent path and the whole input as its
                        // name.
                        DriveEntry parent = drive.resolve( "Drive" );
                        if( parent != null ) {
                            DataEntry newEntry = new DataEntry( path, IOFunctions.getAsciiStream( (String)jsonRequest.getParam( 1 ) ) );
                            try {
                                entry = drive.createFile( null, newEntry );
                            } catch( DriveOperationConflictException ex ) {
                                BaseUtils.error( ex );
                                return jsonRequest.error( StringFunctions.getUserFriendlyErrorMessage( ex ) );
                            }
                        }
                    }

                    // entry is still null here when the parent lookup failed, which gives false
                    // rather than an error.
                    if( entry == null ) {
                        return jsonRequest.result( false );
                    } else {
                        return jsonRequest.result( true );
                    }
                } else {
                    // Overwrites the content of the existing entry in place.
                    Content content = entry.getFeature( DriveEntry.CONTENT );
                    try {
                        content.setInputStream( IOFunctions.getAsciiStream( (String)jsonRequest.getParam( 1 ) ), null );
                    } catch( DriveOperationConflictException ex ) {
                        BaseUtils.error( ex );
                        return jsonRequest.error( StringFunctions.getUserFriendlyErrorMessage( ex ) );
                    }
                    return jsonRequest.result( true );
                }
            }
            case Load: {
                entry = resolveEntry( drive, (String)jsonRequest.getParam( 0 ) );
                if( entry == null ) {
                    return jsonRequest.result( null );
                }
                try {
                    // Starts empty, so an entry without a content feature loads as an empty
                    // string. An unresolved path gives a null result instead.
                    String content = "";
                    Content c = entry.getFeature( DriveEntry.CONTENT );
                    if( c != null ) {
                        // try-with-resources closes the content stream even when reading fails.
                        try( InputStream is = c.getInputStream() ) {
                            content = IOFunctions.readAsciiString( is );
                        }
                    }
                    return jsonRequest.result( content );
                } catch( IOException e ) {
                    BaseUtils.error( e );
                    return jsonRequest.error( StringFunctions.getUserFriendlyErrorMessage( e ) );
                }
            }
        }

        // Reached only for a RepositoryMethods constant that none of the cases above handles.
        return jsonRequest.error( "Unknown method: " + jsonRequest.getMethod() );
    }

    /**
     * Reads the 512 pixel thumbnail. If the stream is null, it sleeps 500 ms and calls itself once
     * with attempt 1, so there are at most two reads and one wait before it returns null.
     */
    private byte[] readThumbnail( Thumbnail tb, int attempt ) throws IOException {
        try( InputStream fin = tb.getThumbnail( Thumbnail.Size.px512 ) ) {
            if( fin != null ) {
                return fin.readAllBytes();
            }
        }
        if (attempt < 1) {
            // Thumbnail might not be created yet, wait a bit and try again
            try {
                Thread.sleep( 500 );
            } catch( InterruptedException e ) {
                //ignore sleep interruption
            }
            return readThumbnail( tb, attempt + 1 );
        }
        return null;
    }

    /**
     * Creates a description for a folder.
     *
     * @param parent the parent entry which is used as a root for the created description
     * @param entry the drive entry to create the description for
     * @return the created description
     */
    @Nonnull
    private static FolderDescription createFolderDescription( @Nullable DriveEntry parent, @Nonnull DriveEntry entry ) {
        String name = entry.getName();
        if( parent != null && parent.getParent() == null && name.toLowerCase().equals( "users" ) ) {
        }
        // Permission bits are 2 for EDITOR and 4 for VIEWER, added independently. An entry with
        // both gets 6 and one with neither gets 0. Folders never get bit 1, which
        // createFileDescription sets for runnable reports.
        int permissions = 0;
        Permissions p = entry.getFeature( DriveEntry.PERMISSIONS );
        if( p != null && p.hasPermission( "EDITOR" ) ) {
            permissions += 2;
        }
        if( p != null && p.hasPermission( "VIEWER" ) ) {
            permissions += 4;
        }
        return new FolderDescription( name, permissions, 0 );
    }

    /**
     * Searches for entries whose name metadata starts with the given text, so "sal" matches
     * "sales.rpt". Each hit's ID is resolved again, hits that no longer resolve are dropped, and
     * the drive paths of the rest are returned.
     */
    private static List<String> findPathsByName( Drive drive, String name ) throws Exception {
        SearchCondition condition = new SearchCondition( MetaData.NAME.getKey(), SearchCondition.SearchTermOperator.StartsWith, name );
        SearchResult<?> result = drive.search( new SearchCommand( new SearchExpression[]{ condition } ) );

        List<String> pathList = new ArrayList<>();
        for( SearchResultEntry entry : result.getEntries() ) {
            DriveEntry resolved = drive.resolve( (String)entry.getId() );
            if( resolved != null ) {
                pathList.add( resolved.getPath() );
            }
        }

        return pathList;
    }


    private static DriveEntry resolveEntry( Drive drive, String path ) {
        return drive.resolve( path );
    }

    /**
     * Resolves parameter 0, then lets resolveTargetEntry find, create or rename the target named
     * by parameter 1. The result is a FileDescription for an entry with content, or a
     * FolderDescription with the resolved entry as parent for a folder. Anything else gives null,
     * including an unknown parameter 0 path or a failed create.
     */
    private static JsonRpcResult handleEntryRequest( RepositoryMethods method, Drive drive, JsonRpcRequest jsonRequest ) {
        DriveEntry parent = resolveEntry( drive, (String)jsonRequest.getParam( 0 ) );
        if( parent == null ) {
            return jsonRequest.result( null );
        }
        DriveEntry entry = resolveTargetEntry( method, drive, parent, (String)jsonRequest.getParam( 1 ) );
        if( entry == null || !entry.hasFeature( DriveEntry.CONTENT ) ) {
            if( entry != null && entry.hasFeature( DriveEntry.FOLDER ) ) {
                return jsonRequest.result( createFolderDescription( parent, entry ) );
            }
            return jsonRequest.result( null );
        }
        return jsonRequest.result( createFileDescription( entry ) );
    }

    private static DriveEntry resolveTargetEntry( RepositoryMethods method, Drive drive, DriveEntry parent, String name ) {
        String path = parent.getPath();
        // Appends a slash unless the path is empty or already ends in one. "/reports" with "a.rpt"
        // gives "/reports/a.rpt", while "" stays "" and gives "a.rpt".
        if( path.length() > 0 && !path.endsWith( "/" ) ) {
            path += "/";
        }
        switch( method ) {
            // The lookup cases return the entry only when it has the expected feature, so File on
            // a folder's name gives null.
            case Folder: {
                DriveEntry entry = drive.resolve( path + name );
                if( entry == null || !entry.hasFeature( DriveEntry.FOLDER ) ) {
                    return null;
                }
                return entry;
            }
            case File: {
                DriveEntry entry = drive.resolve( path + name );
                if( entry == null || !entry.hasFeature( DriveEntry.CONTENT ) ) {
                    return null;
                }
                return entry;
            }
            case CreateFile: {
                try {
                    // New files start with empty content. A conflict is logged and turned into
                    // null.
                    return drive.createFile( path, new DataEntry( name, "" ) );
                } catch( DriveOperationConflictException e ) {
                    BaseUtils.error( e );
                    return null;
                }
            }
            case CreateFolder: {
                try {
                    return drive.createFolder( path, name );
                } catch( DriveOperationConflictException e ) {
                    BaseUtils.error( e );
                    return null;
                }
            }
            case Rename: {
                try {
                    // For Rename, parameter 0 is the entry itself and parameter 1 is its new name.
                    // The renamed entry is returned so that handleEntryRequest describes it.
                    MetaData metaData = parent.getFeature( MetaData.class );
                    metaData.setMetaData( MetaData.NAME, name );
                    return parent;
                } catch( DriveOperationConflictException e ) {
                    BaseUtils.error( e );
                    return null;
                }
            }
        }
        return null;
    }

    private static FileDescription createFileDescription( DriveEntry entry ) {
        String name = entry.getName();

        long size = 0;
        MetaData meta = entry.getFeature( DriveEntry.META_DATA );
        if( meta != null ) {
            // The size comes from the SIZE metadata as any Number. It stays 0 when the metadata or
            // the value is missing.
            Number s = (Number)meta.getMetaData( MetaData.SIZE );
            if( s != null ) {
                size = s.longValue();
            }
        }

        // Uses the same EDITOR and VIEWER bits as folders.
        int permissions = 0;
        Permissions p = entry.getFeature( DriveEntry.PERMISSIONS );
        if( p != null && p.hasPermission( "EDITOR" ) ) {
            permissions += 2;
        }
        if( p != null && p.hasPermission( "VIEWER" ) ) {
            permissions += 4;
        }

        // Bit 1 marks a runnable report. It needs the global execute-all-reports permission and a
        // name ending in ".rpt" or ".dataview", matched with the case as given. A report the user
        // can view, edit and run scores 1 + 2 + 4 = 7.
        if( SystemPermissionChecker.checkAccess( PermissionChecker.PERMISSION_EXECUTE_ALL_REPORTS )
            && ( name.endsWith( ".rpt" ) || name.endsWith( ".dataview" ) ) ) {
            permissions += 1;
        }

        return new FileDescription( name, size, entry.getLastModified(), permissions );
    }
}
