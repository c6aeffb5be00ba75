/*
 * Answers the "designer_drive" JSON-RPC command that the remote report designer uses to browse,
 * read, write and search the Drive. Each request is first checked for a logged-in user with shared
 * repository access. Its method name is then mapped onto a RepositoryMethods constant and
 * dispatched through one switch, with positional parameters: the entry path at index 0 and a name
 * or content at index 1. Entries come back as FolderDescription or FileDescription objects whose
 * permission bits come from calculatePermissions. The folder, file, create and rename requests
 * share one path that resolves or creates a child before describing it.
 */
package com.inet.designer.plugin.repository.drive;

import com.inet.drive.api.DataEntry;
import com.inet.drive.api.Drive;
import com.inet.drive.api.DriveEntry;
import com.inet.drive.api.DriveIDUtils;
import com.inet.drive.api.DriveOperationConflictException;
import com.inet.drive.api.feature.Content;
import com.inet.drive.api.feature.Folder;
import com.inet.drive.api.feature.MetaData;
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
import com.inet.report.plugins.drive.DriveReportPermissionChecker;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A packet handler for the repository of the remote report designer.
 *
 */
public class DriveRepositoryHandler extends AbstractJsonRpcPacketHandler {

    /**
     * Custom resolver that makes the params field of JsonRpcRequest, which holds the positional
     * arguments, deserialize as an ArrayList. The SetKeywords case casts getParams to ArrayList
     * and relies on this; other fields use the default resolution.
     */
    private static final JsonTypeResolver typeResolver = new JsonTypeResolver() {

        @Override
        protected @Nonnull Type getGenericType( Object value, Field field )
        {
            if(field.getDeclaringClass() == JsonRpcRequest.class && field.getName().endsWith( "params" )) {
                try {
                    return ArrayList.class;
                } catch (IllegalArgumentException e) {
                    // nothing todo
                }
            }
            return super.getGenericType( value, field );
        }
        
    };
    
    public DriveRepositoryHandler() {
        super(typeResolver);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getCommand() {
        return "designer_drive";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JsonRpcResult handle( HttpServletRequest request, JsonRpcRequest packet ) {
        // Both a current user account and shared access to the repository interface are needed. If
        // either is missing, an AccessDeniedException is thrown instead of returning an error
        // result.
        boolean isLoggedIn = UserManager.getInstance().getCurrentUserAccountID() != null && SystemPermissionChecker.checkSharedAccess(
                "interface_repository" );
        if (!isLoggedIn) {
            throw new AccessDeniedException( "Login required" );
        }
        Drive drive = Drive.getInstance();

        RepositoryMethods feature;
        try {
            // valueOf is case sensitive, so the method name must match the constant exactly; any
            // other name becomes an error result.
            feature = RepositoryMethods.valueOf( packet.getMethod() );
        } catch (IllegalArgumentException e) {
            return packet.error( "Unknown method: " + packet.getMethod() );
        }
        switch( feature ){
            case Root: {
                DriveEntry root = drive.resolve("/");
                if (root == null) {
                    return packet.error( "Root folder does not exists" );
                }
                // The root has no parent, so null is passed as the parent.
                return packet.result( describeFolder( null, root ) );
            }

            case Folders: {
                String folder = (String)packet.getParam( 0 );
                DriveEntry f = drive.resolve( folder );
                if (f == null) {
                    return packet.error( "Folder does not exists: " + folder );
                }
                Folder fe = f.getFeature( DriveEntry.FOLDER );
                List<FolderDescription> result = new ArrayList<>();
                // Tracks the entry IDs already described, so a folder reached both as a child and
                // as a shared or mount root is listed once.
                Set<String> idCache = new HashSet<>();
                if( fe != null )
                {
                    addFolderEntries( result, idCache, f, fe.getChildren() );
                }
                // Only for the literal path "/" are the shared and mount roots appended, after the
                // root's own children.
                if ("/".equals( folder )) {
                    addRootFolders(drive, result, idCache);
                }
                return packet.result( result );
            }

            case Files: {
                DriveEntry f = drive.resolve( (String)packet.getParam( 0 ) );
                if (f == null) {
                    return packet.error( "Folder does not exists: " + packet.getParam( 0 ) );
                }
                // Only direct children that have content are returned; subfolders are left to the
                // Folders method.
                Folder fe = (Folder)f.getFeature( DriveEntry.FOLDER );
                List<FileDescription> result = new ArrayList<>();
                if( fe != null )
                {
                    for( DriveEntry driveEntry : fe.getChildren() )
                    {
                        if( driveEntry.hasFeature( DriveEntry.CONTENT ) )
                        {
                            result.add( describeFile( driveEntry ) );
                        }
                    }
                }
                return packet.result( result );
            }

            case Delete: {
                DriveEntry entry = resolveEntry(drive, (String)packet.getParam( 0 ));
                if (entry == null) {
                    // seems that there is no document, no need to delete, so that is ok for the designer
                    return packet.result( true );
                }
                try {
                    entry.delete( null );
                } catch( DriveOperationConflictException e )
                {
                    return packet.error( e.getMessage() );
                }
                // Reports success by checking that the entry no longer exists after the delete; a
                // conflict comes back as the exception message.
                return packet.result( !entry.exists());
            }

            case Exists: {
                DriveEntry entry = resolveEntry(drive, (String)packet.getParam( 0 ));
                return packet.result( entry == null ? false : entry.exists() );
            }

            // These five methods take the base entry's path at index 0 and a child name or new
            // name at index 1.
            case Folder:
            case File:
            case CreateFile:
            case CreateFolder:
            case Rename: {
                return handleEntryOperation(feature, drive, packet);
            }

            case Thumbnail: {
                try
                {
                    DriveEntry entry = resolveEntry(drive, (String)packet.getParam( 0 ));
                    if (entry != null) {
                        Thumbnail feat = entry.getFeature( DriveEntry.THUMBNAIL);
                        if (feat != null) {
                            // The attempt counter starts at 0, which allows one delayed retry.
                            byte[] imageBytes = loadThumbnailBytes( feat, 0 );
                            if (imageBytes != null) {
                                // The String(byte[], int hibyte) constructor with hibyte 0 turns
                                // each byte into one char in the range 0 to 255, so the image
                                // bytes travel unchanged inside a JSON string. A missing entry,
                                // thumbnail feature or image, or a read error, all end in a null
                                // result.
                                return packet.result( new String(imageBytes, 0) );
                            }
                        }
                    }
                } catch( IOException e )
                {
                    BaseUtils.warning( e );
                }
                return packet.result( (String)null );
            }

            case Keywords: {
                DriveEntry entry = resolveEntry(drive, (String)packet.getParam( 0 ));
                if (entry != null) {
                    MetaData metaData = entry.getFeature( DriveEntry.META_DATA );
                    if (metaData != null) {
                        String keywords = MetaData.KEYWORDS.formatValue( metaData.getMetaData( MetaData.KEYWORDS ) );
                        if (keywords != null) {
                            // Keywords are stored space separated, so "sales monthly" yields
                            // ["sales", "monthly"].
                            String[] keywordsArr = keywords.split( " " );
                            return packet.result( keywordsArr );
                        }
                    }
                }
                return packet.result( (String) null );
            }
            case SetKeywords: {
                // Relies on the resolver above; the list is modified in place.
                ArrayList<String> params = (ArrayList)packet.getParams();
                DriveEntry entry = resolveEntry(drive, (String)packet.getParam( 0 ));
                if (entry != null) {
                    // Drops the path so only keywords remain: params ["/Drive/a.rpt", "x", "y"]
                    // store "x y". The path was read at index 0 before this removal. An entry
                    // without metadata still answers TRUE; only an unknown path answers FALSE.
                    params.remove( 0 );
                    MetaData metaData = entry.getFeature( DriveEntry.META_DATA );
                    if (metaData != null) {
                        try {
                            metaData.setMetaData( MetaData.KEYWORDS, String.join( " ", params ) );
                        } catch( Exception e )
                        {
                            BaseUtils.error( e );
                            return packet.error( StringFunctions.getUserFriendlyErrorMessage( e ) );
                        }
                    }
                    return packet.result( Boolean.TRUE );
                }
                return packet.result( Boolean.FALSE );
            }


            case Search: {
                try 
                {
                    // Matches entries whose name starts with the query. Hits whose IDs no longer
                    // resolve are left out, and the rest are returned as paths.
                    return packet.result( searchPaths( drive, (String)packet.getParam( 0 )) );
                }
                catch( Exception e ) {
                    BaseUtils.error( e );
                    return packet.error( StringFunctions.getUserFriendlyErrorMessage( e ) );
                }
            }
            
            case ServerVersion: {
                return packet.result(BaseUtils.getVersion());
            }
            
            case AvailableFonts: {
                return packet.result(FontProvider.getInstance().getAvailableFonts());
            }

            case Save: {
                String path = (String)packet.getParam( 0 );
                DriveEntry entry = resolveEntry(drive, path);
                if (entry == null) {
                    // A missing entry is created. For "/Drive/reports/a.rpt" the parent is
                    // "/Drive/reports" and the new file is "a.rpt", and nothing is created unless
                    // that parent resolves. A path without any slash is created in the folder
                    // resolved as "Drive", if that folder exists.
                    int sep = path.lastIndexOf( '/' );
                    if (sep >= 0) {
                        // only create when the parent exists
                        if (drive.resolve( path.substring( 0, sep ) ) != null) {
                            // The file content is the string at index 1, passed in as the stream
                            // from IOFunctions.getAsciiStream.
                            DataEntry data = new DataEntry( path.substring( sep + 1 ), IOFunctions.getAsciiStream( (String)packet.getParam( 1 ) ) );
                            try {
                                entry = drive.createFile( path.substring( 0, sep ), data );
                            } catch( DriveOperationConflictException e ) {
                                BaseUtils.error( e );
                                return packet.error( StringFunctions.getUserFriendlyErrorMessage( e ) );
                            }
                        }
                    } else if (drive.resolve( "Drive" ) != null) {
                        // only create when the default folder exists
                        DataEntry data = new DataEntry( path, IOFunctions.getAsciiStream( (String)packet.getParam( 1 ) ) );
                        try {
                            entry = drive.createFile( "Drive", data );
                        } catch( DriveOperationConflictException e ) {
                            BaseUtils.error( e );
                            return packet.error( StringFunctions.getUserFriendlyErrorMessage( e ) );
                        }
                    }
                    // TRUE only when one of the create branches produced an entry; a missing
                    // parent or missing default folder gives FALSE.
                    if (entry == null) {
                        return packet.result( Boolean.FALSE );
                    }
                    return packet.result( Boolean.TRUE );
                }
                // Existing entries are overwritten in place; an entry without content, such as a
                // folder, gives FALSE.
                Content content = entry.getFeature( DriveEntry.CONTENT );
                if (content == null) {
                    return packet.result( Boolean.FALSE );
                }
                try {
                    content.setInputStream( IOFunctions.getAsciiStream( (String)packet.getParam( 1 ) ), null );
                } catch( DriveOperationConflictException e ) {
                    BaseUtils.error( e );
                    return packet.error( StringFunctions.getUserFriendlyErrorMessage( e ) );
                }
                return packet.result( Boolean.TRUE );
            }

            case Load: {
                DriveEntry entry = resolveEntry(drive, (String)packet.getParam( 0 ));
                // A missing entry gives null, while an entry without content gives an empty
                // string, so the caller can tell the two apart.
                if (entry == null) {
                    return packet.result( (String)null );
                }
                try {
                    String result = "";
                    Content content = entry.getFeature( DriveEntry.CONTENT );
                    if (content != null) {
                        try( InputStream stream = content.getInputStream() )
                        {
                            result = IOFunctions.readAsciiString( stream );
                        }
                    }
                    return packet.result( result );
                } catch( IOException e ) {
                    BaseUtils.error( e );
                    return packet.error( StringFunctions.getUserFriendlyErrorMessage( e ) );
                }
            }

            default:
                // nothing to do
        }
        // Reached for constants that the switch does not handle.
        return packet.error( "Unknown method: " + packet.getMethod() );
    }

    private static void addRootFolders( @Nonnull Drive drive, @Nonnull List<FolderDescription> result, @Nonnull Set<String> idCache )
    {
        // Shared roots are added before mounts, and IDs already in the cache are skipped.
        Map<Drive.ROOT_TYPES, List<DriveEntry>> roots = drive.getRoots();
        addFolderEntries( result, idCache, null, roots.get( Drive.ROOT_TYPES.SHARED ) );
        addFolderEntries( result, idCache, null, roots.get( Drive.ROOT_TYPES.MOUNTS ) );
    }

    private static void addFolderEntries( @Nonnull List<FolderDescription> result, @Nonnull Set<String> idCache,
                                          @Nullable DriveEntry parent, @Nullable List<DriveEntry> entries )
    {
        if (entries == null) {
            return;
        }
        for (DriveEntry entry : entries) {
            // Null entries and entries that are neither mounts nor folders are skipped.
            if (entry == null || !isBrowsable( entry )) {
                continue;
            }
            if (idCache.add( entry.getID() )) {
                result.add( describeFolder( parent, entry ) );
            }
        }
    }

    private static boolean isBrowsable( @Nonnull DriveEntry entry )
    {
        // Mount IDs count as browsable even when the entry has no folder feature.
        return DriveIDUtils.isMountID( entry.getID() ) || entry.hasFeature( DriveEntry.FOLDER );
    }

    private byte[] loadThumbnailBytes( Thumbnail feat, int numAttempts ) throws IOException
    {
        try( InputStream thumbnailStream = feat.getThumbnail( Thumbnail.Size.px512 ) )
        {
            if (thumbnailStream != null) {
                return thumbnailStream.readAllBytes();
            }
        }
        // With numAttempts 0, a missing 512 pixel thumbnail waits 500 ms and is tried once more.
        // On the second miss numAttempts is 1 and null is returned. An interrupt during the wait
        // is ignored, and the retry still runs.
        if (numAttempts < 1) {
            // thumbnail not found, wait half a second and try it again
            try
            {
                Thread.sleep( 500 );
            }
            catch( InterruptedException e )
            {
                // nothing to do
            }
            return loadThumbnailBytes( feat, numAttempts + 1 );
        }
        return null;
    }

    private static @Nonnull FolderDescription describeFolder(@Nullable DriveEntry parent, @Nonnull DriveEntry de)
    {
        String description = de.getName();
        int flag = 0;
        // The entry with ID "SharedWithMe" gets flag 4 and every other folder gets 0. Folders
        // never get the execute bit.
        if( "SharedWithMe".equals( de.getID() ) )
        {
            flag = 4;
        }
        return new FolderDescription( description, calculatePermissions(de, false), flag );
    }
    
    private static List<String> searchPaths(Drive drive, String query) throws Exception {
        // The query is matched as a prefix of the name metadata.
        SearchCondition scName = new SearchCondition(MetaData.NAME.getKey(), SearchCondition.SearchTermOperator.StartsWith, query );

        SearchResult<String> result = drive.search( new SearchCommand( new SearchExpression[]{ scName } ) );

        List<String> paths = new ArrayList<>();

        for( SearchResultEntry searchResultEntry : result.getEntries() ) 
        {
            DriveEntry de = drive.resolve( (String)searchResultEntry.getId() );
            if (de != null) {
                paths.add( de.getPath() );
            }
        }
        return paths;
    }
    
    private static DriveEntry resolveEntry(Drive drive, String path) {
        return drive.resolve( path );
    }

    private static JsonRpcResult handleEntryOperation( RepositoryMethods method, Drive drive, JsonRpcRequest packet ) 
    {
        DriveEntry entry = resolveEntry( drive, (String)packet.getParam( 0 ) );
        if (entry != null) {
            DriveEntry resolve = resolveOperationTarget( method, drive, entry, (String)packet.getParam( 1 ) );
            // Content is checked first, so an entry with both features is described as a file.
            // Anything else, including a failed lookup or creation, gives a null result.
            if (resolve != null && resolve.hasFeature( DriveEntry.CONTENT )) {
                return packet.result( describeFile( resolve ) );
            } else if (resolve != null && resolve.hasFeature( DriveEntry.FOLDER )) {
                return packet.result( describeFolder( entry, resolve ) );
            }
        }
        return packet.result( (Object)null );
    }

    private static DriveEntry resolveOperationTarget(RepositoryMethods method, Drive drive, DriveEntry entry, String param) 
    {
        String path = entry.getPath();
        // Ensures exactly one separator before the child name: "/Drive" becomes "/Drive/", while
        // "/" and the empty path stay as they are.
        if (path.length() > 0 && !path.endsWith("/")) {
            path = path+"/";
        }
        switch( method ){
            case Folder:
            {
                DriveEntry resolve = drive.resolve( path + param );
                if (resolve != null && resolve.hasFeature( DriveEntry.FOLDER ))
                {
                    return resolve;
                }
                return null;
            }
            case File:
            {
                DriveEntry resolve = drive.resolve( path + param );
                if (resolve != null && resolve.hasFeature( DriveEntry.CONTENT ))
                {
                    return resolve;
                }
                return null;
            }

            case CreateFile:
            {
                try
                {
                    // Uses the entry path without the added slash and creates the file with empty
                    // content.
                    return drive.createFile( entry.getPath(), new DataEntry( param, "" ) );
                }
                catch( DriveOperationConflictException e )
                {
                    BaseUtils.error( e );
                    return null;
                }
            }

            case CreateFolder:
            {
                try
                {
                    return drive.createFolder( path, param );
                }
                catch( DriveOperationConflictException e )
                {
                    BaseUtils.error( e );
                    return null;
                }
            }

            case Rename:
            {
                try
                {
                    // Renaming sets the name metadata, and the same entry is returned even when it
                    // has no metadata, so the reply describes it in either case.
                    MetaData metaData = entry.getFeature( MetaData.class );
                    if (metaData != null) {
                        metaData.setMetaData(MetaData.NAME, param);
                    }
                    return entry;
                }
                catch( DriveOperationConflictException e )
                {
                    BaseUtils.error( e );
                    return null;
                }
            }

            default:
                return null;
        }
    }
    
    private static FileDescription describeFile(DriveEntry de) {
        String description = de.getName();
        // The size defaults to 0 when the metadata or its SIZE value is missing.
        long dataSize = 0;
        MetaData metaData = de.getFeature( DriveEntry.META_DATA );
        if (metaData != null) {
            Number size = (Number)metaData.getMetaData( MetaData.SIZE );
            if (size != null) {
                dataSize = size.longValue();
            }
        }
        return new FileDescription( description, dataSize, de.getLastModified(), calculatePermissions(de, isReportFile( description )) );
    }

    /**
     * Builds a bit mask: EDITOR adds 2 and VIEWER adds 4. For report files, execute adds 1,
     * granted either by the system-wide execute-all-reports permission or by the drive execute
     * permission on the entry. An editable, viewable and executable report gives 7, while a folder
     * can reach at most 6.
     */
    private static int calculatePermissions(DriveEntry de, boolean calculateExec) {
        int result = 0;
        if(Drive.getInstance().getPermissionChecker().hasPermission( de.getID(), false, "EDITOR" ))
        {
            result += 2;
        }
        if(Drive.getInstance().getPermissionChecker().hasPermission( de.getID(), false, "VIEWER" ))
        {
            result += 4;
        }
        if(calculateExec 
           && (SystemPermissionChecker.checkAccess( PermissionChecker.PERMISSION_EXECUTE_ALL_REPORTS )
             || Drive.getInstance().getPermissionChecker().hasPermission( de.getID(), false, DriveReportPermissionChecker.EXECUTE.getPermissionTypeName() )))
        {
            result += 1;
        }
        return result;
    }

    private static boolean isReportFile( String file ) {
        // This suffix check is case sensitive, unlike the one in the context menu, so "A.RPT" is
        // not treated as a report here.
        return file.endsWith( ".rpt" ) || file.endsWith( ".dataview" );
    }


}
