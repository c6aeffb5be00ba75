/*
 * Adapts a single java.io.File to the IFile model. It holds the file, its parent LocalFolder and
 * the LocalLocation that supplies the JFileChooser and the shared NameAndIconLoader. Icons and
 * previews are resolved lazily and cached in fields. getIcon resolves inline when off the Swing
 * event thread or when asked to wait; otherwise it queues a task on the location's loader, which
 * fires an element-changed event once an icon is known. getPreview tries an injected thumbnail, an
 * image decode, a thumbnail PNG inside a ZIP container and a fixed fallback, in that order, and
 * keeps the result so later calls and isThumbnailCached see it.
 */
package com.inet.report.filechooser.model.local;

import com.inet.report.filechooser.directorytree.NameAndIconLoader;
import com.inet.report.filechooser.model.IFile;
import com.inet.report.filechooser.model.IFolder;
import com.inet.report.filechooser.model.ILocation;
import com.inet.report.filechooser.model.LocationUtils;
import com.inet.report.filechooser.utils.FileIcons;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Represents a file on the local file system.
 *
 * @see LocalFolder
 */
public class LocalFile implements IFile
{
    /**
     * Lower-case extensions, without the dot, that getPreview tries to decode as images; the
     * file's extension is lower-cased before lookup, so "Photo.JPG" matches "jpg".
     */
    private static List<String> imageExtensions = new ArrayList<String>();

    static
    {
        imageExtensions.add("jpeg");
        imageExtensions.add("jpg");
        imageExtensions.add("png");
        imageExtensions.add("bmp");
        imageExtensions.add("gif");
        imageExtensions.add("tif");
        imageExtensions.add("ico");
    }

    /**
     * Not final because rename swaps in the File for the new path after a successful rename.
     */
    private File file;

    private final LocalFolder parent;

    /**
     * Preview computed by getPreview, including the fallback constant, so after the first call it
     * is non-null and the decode work is not repeated.
     */
    private Icon previewIcon;

    private final LocalLocation location;

    /**
     * Preview supplied from outside through setThumbNail; it takes precedence over previewIcon.
     */
    private Icon thumbnail;

    /**
     * Resolved icon; once non-null, getIcon returns it immediately. rename clears it so the icon
     * is resolved again for the new name.
     */
    private Icon icon;

    /**
     * Icon produced by the last resolution pass; on the event thread it is returned while a newly
     * queued background task is still pending.
     */
    private Icon loadedIcon;

    public LocalFile( File file, LocalFolder parent, LocalLocation location )
    {
        this.file = file;
        this.parent = parent;
        this.location = location;
    }

    @Override
    public ILocation getLocation()
    {
        return location;
    }

    @Override
    public String getDisplayName()
    {
        return getName();
    }

    @Override
    public String getName()
    {
        return file.getName();
    }

    /**
     * Resolves the icon in three tiers: a fixed icon chosen by the .rpt or .dataview suffix
     * (case-insensitive), then the chooser's system icon, then the look-and-feel file icon or tree
     * leaf icon. The expanded flag is not used.
     */
    @Override
    public Icon getIcon( boolean expanded, boolean waitfor )
    {
        if( icon != null )
        {
            return icon;
        }
        String name = getName().toLowerCase();
        if( name.endsWith( ".rpt" ) )
        {
            icon = FileIcons.REPORT_ICON;
        }
        else if( name.endsWith( ".dataview" ) )
        {
            icon = FileIcons.DATAVIEW_ICON;
        }
        if( icon != null )
        {
            return icon;
        }
        // Inline path, taken when the caller asks to wait or is already off the event thread,
        // where blocking on the chooser's icon lookup does not stall the UI.
        if( waitfor || !SwingUtilities.isEventDispatchThread() )
        {
            if( icon == null )
            {
                JFileChooser fc = location.getFileChooser();
                if( fc != null )
                {
                    // Any Throwable from the chooser is swallowed so that the look-and-feel
                    // fallbacks below still apply.
                    try
                    {
                        icon = fc.getIcon( file );
                    }
                    catch( Throwable t )
                    {
                        // nothing
                    }
                }
            }
            if( icon == null )
            {
                icon = UIManager.getIcon( "FileView.fileIcon" );
            }
            if( icon == null )
            {
                icon = UIManager.getIcon( "Tree.leafIcon" );
            }
            loadedIcon = icon;
            return icon;
        }
        else
        {
            // load the icon in the background and notify the listeners when done
            Runnable task = new Runnable()
            {
                // Runs on the loader thread and repeats the inline lookup; when an icon was found
                // it calls LocationUtils.fireElementChanged so views holding this file can repaint
                // with it.
                @Override
                public void run()
                {
                    final JFileChooser fc = location.getFileChooser();
                    if( fc != null )
                    {
                        try
                        {
                            icon = fc.getIcon( file );
                        }
                        catch( Throwable t )
                        {
                            // nothing
                        }
                    }
                    if( icon == null )
                    {
                        icon = UIManager.getIcon( "FileView.fileIcon" );
                    }
                    if( icon == null )
                    {
                        icon = UIManager.getIcon( "Tree.leafIcon" );
                    }
                    if( icon != null )
                    {
                        LocationUtils.fireElementChanged( LocalFile.this );
                    }
                    loadedIcon = icon;
                }
            };
            // The loader is created and started lazily on first use and stored in the location,
            // where later LocalFile and LocalFolder requests reuse it.
            if( location.getNameAndIconLoader() == null )
            {
                location.setAndStartNameAndIconLoader( new NameAndIconLoader() );
            }
            location.getNameAndIconLoader().addTask( task );
            // While the task is pending the caller gets the last loaded icon or the generic file
            // icon; the task writes the field icon, so the first call after it completes returns
            // the resolved icon.
            if( loadedIcon != null )
            {
                return loadedIcon;
            }
            else
            {
                return UIManager.getIcon( "FileView.fileIcon" );
            }
        }
    }

    /**
     * Keywords are not supported for local files: this returns null and setKeywords returns false.
     */
    @Override
    public List<String> getKeywords()
    {
        return null;
    }

    @Override
    public boolean setKeywords( List<String> keywords )
    {
        //not supported
        return false;
    }

    /**
     * File.lastModified returns 0 for a missing or unreadable file, which yields the epoch date
     * here.
     */
    @Override
    public Date getLastModified()
    {
        return new Date( file.lastModified() );
    }

    @Override
    public IFolder getParent()
    {
        return parent;
    }

    /**
     * Local files have no location-relative path, so the absolute path is returned, the same as
     * getAbsolutePath.
     */
    @Override
    public String getRelativePath()
    {
        return file.getAbsolutePath();
    }

    @Override
    public Icon getPreview()
    {
        if( thumbnail != null )
        {
            return thumbnail;
        }
        if( previewIcon != null )
        {
            return previewIcon;
        }

        // check if the file is a picture
        String name = getName();
        int i = name.lastIndexOf( '.' );
        // i > 0 skips names without a dot and names whose only dot is the first character, such as
        // ".png".
        if( i > 0 )
        {
            try
            {
                String extension = name.substring( i + 1 );
                Runtime runtime = Runtime.getRuntime();
                // Heap headroom is the maximum heap minus the committed heap plus the free part of
                // the committed heap. Decoding runs only when this exceeds 10 MiB: max 256 MiB,
                // total 200 MiB and free 20 MiB give 76 MiB, so it proceeds.
                long freeMemory = runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();

                if( imageExtensions.contains( extension.toLowerCase() ) && freeMemory > 1024 * 1024 * 10 )
                {
                    BufferedImage bufferedImage = ImageIO.read( file );
                    if( bufferedImage != null )
                    {
                        Image image = scaleImage( bufferedImage );
                        previewIcon = new ImageIcon( image );
                    }
                }
            }
            catch( Throwable t )
            {
                // do nothing
            }
        }

        // check if the file contains a thumbnail
        if( previewIcon == null )
        {
            // Reached for non-image files and for images that could not be decoded or were skipped
            // for low memory.
            InputStream inputStream = null;
            ZipFile zipFile = null;
            try
            {
                // Every file is opened as a ZIP archive; a non-ZIP file throws here, the outer
                // catch absorbs it, and previewIcon stays null for the fallback.
                zipFile = new ZipFile( file );
                ZipEntry entry = zipFile.getEntry( "Thumbnails/thumbnail.png" );
                if( entry != null )
                {
                    try
                    {
                        inputStream = zipFile.getInputStream( entry );
                        BufferedImage bufferedImage = ImageIO.read( inputStream );
                        if( bufferedImage != null )
                        {
                            Image image = scaleImage( bufferedImage );
                            previewIcon = new ImageIcon( image );
                        }
                    }
                    catch( OutOfMemoryError err )
                    {
                        // ignore this
                    }
                }
            }
            catch( Throwable t )
            {
                // do nothing
            }
            finally
            {
                // Each resource is closed on its own, ignoring close failures, so a failure in one
                // does not skip the other.
                if( zipFile != null )
                {
                    try
                    {
                        zipFile.close();
                    }
                    catch( IOException e )
                    {
                        // nothing
                    }
                }
                if( inputStream != null )
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch( IOException e )
                    {
                        // nothing
                    }
                }
            }
        }

        // fall back to a default preview
        if( previewIcon == null )
        {
            // .rpt files get the no-thumbnail preview and every other file the no-report preview;
            // storing it in previewIcon makes isThumbnailCached true from now on.
            if( file.getName().toLowerCase().endsWith( ".rpt" ) )
            {
                previewIcon = PREVIEW_NOTHUMBNAIL;
            }
            else
            {
                previewIcon = PREVIEW_NOREPORT;
            }
        }
        return previewIcon;
    }

    /**
     * Fits the image into a 300 by 300 box, keeping its aspect ratio, by dividing both sides by
     * the longest side / 300. For example, 600 x 400 gives factor 2.0 and becomes 300 x 200, while
     * 300 x 900 gives factor 3.0 and becomes 100 x 300. Images at most 300 on both sides are
     * copied unscaled into a new ABGR image.
     */
    private Image scaleImage( Image image )
    {
        if( image == null )
        {
            return image;
        }

        int originWidth = image.getWidth( null );
        int originHeight = image.getHeight( null );
        int width = originWidth;
        int height = originHeight;
        if( originWidth > 300 || originHeight > 300 )
        {
            float fFactor = Math.max( originWidth, originHeight ) / 300.0F;
            width = (int)( originWidth / fFactor );
            // The int casts truncate, so fractional results round down: 1000 x 333 gives factor
            // 3.333 and becomes 300 x 99 (99.9 truncated).
            height = (int)( originHeight / fFactor );
        }
        BufferedImage outputImage = new BufferedImage( width, height, BufferedImage.TYPE_4BYTE_ABGR );

        Graphics buffGraphics = outputImage.getGraphics();
        buffGraphics.drawImage( image, 0, 0, width, height, 0, 0, originWidth, originHeight, null );

        return outputImage;
    }

    /**
     * {@inheritDoc}<br>
     * Rights are calculated dynamically depending on java.io.File#canRead and java.io.File#canWrite results.
     */
    @Override
    public int getRights()
    {
        // Additive scheme: base 1, plus 4 if readable, plus 2 if writable. A readable and writable
        // file yields 7, a read-only file 5 and an inaccessible one 1.
        int rights = 1;
        if( file.canRead() )
        {
            rights += 4;
        }
        if( file.canWrite() )
        {
            rights += 2;
        }
        return rights;
    }

    @Override
    public long getSize()
    {
        return file.length();
    }

    @Override
    public String getAbsolutePath()
    {
        return file.getAbsolutePath();
    }

    /**
     * Two LocalFile instances are equal when their absolute paths match, regardless of parent or
     * location.
     */
    @Override
    public boolean equals( Object obj )
    {
        if( obj instanceof LocalFile )
        {
            return getAbsolutePath().equals( ( (LocalFile)obj ).getAbsolutePath() );
        }
        return super.equals( obj );
    }

    @Override
    public boolean isInitialized()
    {
        //Wenn eine Datei erzeugt wird liegt mindestens ein ausreichender Setup im Konstruktor vor.
        return true;
    }

    /**
     * isFile is false both for directories and for paths that no longer exist.
     */
    @Override
    public boolean exists()
    {
        // return true if the file is a real file
        return file.isFile();
    }

    @Override
    public boolean isThumbnailCached()
    {
        return thumbnail != null || previewIcon != null;
    }

    @Override
    public void setThumbNail( Icon thumbnail )
    {
        this.thumbnail = thumbnail;
    }

    /**
     * Opens a new stream on each call; the caller must close it.
     */
    @Override
    public InputStream getInputStream() throws IOException
    {
        return new FileInputStream( file );
    }

    @Override
    public boolean delete()
    {
        return file.delete();
    }

    /**
     * The icon is cleared before the attempt, so it is resolved again even when the rename fails.
     * The File is swapped only on success, and the parent folder's cached lists are not touched.
     */
    @Override
    public boolean rename( String newName )
    {
        icon = null;
        File newFile = new File( file.getParentFile(), newName );
        if( file.renameTo( newFile ) )
        {
            file = newFile;
            return true;
        }
        return false;
    }

    @Override
    public String toString()
    {
        return getDisplayName();
    }
}
