/*
 * Represents one regular file of the local file system as a chooser entry, wrapping a java.io.File
 * that rename can replace. Icons and thumbnails are computed lazily and cached in fields. getIcon
 * picks a fixed icon by extension or asks the root's JFileChooser, either inline or through a task
 * queued on the root's AsyncTaskRunner that calls FileResolver.fireChanged when done. getThumbnail
 * decodes the file as an image, or reads a PNG stored inside it as a zip archive, scales it to at
 * most 300 pixels and otherwise falls back to a placeholder. Identity is the absolute path, used
 * by equals and getTitle.
 */
package com.inet.report.filechooser.model.local;

import com.inet.report.filechooser.directorytree.AsyncTaskRunner;
import com.inet.report.filechooser.model.FileResolver;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.RootEntry;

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

import javax.annotation.SuppressFBWarnings;
import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.inet.report.filechooser.utils.FileChooserIcons;

/**
 * A file on the local file system.
 */
public class LocalFile implements FileEntry {

    /**
     * Lower-case extensions, without the dot, that getThumbnail tries to decode directly with
     * ImageIO; the extension is lower-cased before the lookup, so "PNG" matches too.
     */
    private static List<String> SUPPORTED_IMAGE_EXTENSIONS = new ArrayList<String>();
    static {
        SUPPORTED_IMAGE_EXTENSIONS.add("jpeg");
        SUPPORTED_IMAGE_EXTENSIONS.add("jpg");
        SUPPORTED_IMAGE_EXTENSIONS.add("png");
        SUPPORTED_IMAGE_EXTENSIONS.add("bmp");
        SUPPORTED_IMAGE_EXTENSIONS.add("gif");
        SUPPORTED_IMAGE_EXTENSIONS.add("tif");
        SUPPORTED_IMAGE_EXTENSIONS.add("ico");
    }

    /**
     * Not final because a successful rename swaps in the File with the new name; every name and
     * path getter reads through this field.
     */
    private File file;
    private final LocalFolder parentFolder;
    private final LocalRoot root;

    /**
     * Set only through setThumbnail, and returned by getThumbnail ahead of anything computed.
     */
    private Icon customIcon;
    /**
     * Computed thumbnail, filled on the first getThumbnail call and reused afterwards.
     */
    private Icon thumbnail;
    /**
     * Icon cache for getIcon; once it is non-null every call returns it directly, and rename
     * resets it to null.
     */
    private Icon fileIcon;
    /**
     * Last icon produced by the inline or background lookup; on the event dispatch thread it is
     * returned while a queued lookup is still pending.
     */
    private Icon cachedIcon;

    public LocalFile( File file, LocalFolder parentFolder, LocalRoot root )
    {
        this.file = file;
        this.parentFolder = parentFolder;
        this.root = root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RootEntry getRepository()
    {
        return root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayName()
    {
        return getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return file.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Icon getIcon(final boolean open, final boolean allowAsync)
    {
        if (fileIcon != null) {
            return fileIcon;
        }

        // Report and data view files get fixed icons by lower-cased extension, so "A.RPT" also
        // gets DOC_ICON and the system chooser is never asked for these.
        String name = getName().toLowerCase();
        if (name.endsWith(".rpt")) {
            fileIcon = FileChooserIcons.DOC_ICON;
        } else if (name.endsWith(".dataview")) {
            fileIcon = FileChooserIcons.DATA_VIEW_ICON;
        }

        if (fileIcon != null) {
            return fileIcon;
        }
        // The lookup runs inline when the caller allows it or is off the event dispatch thread;
        // only a call on the event dispatch thread with allowAsync false defers the JFileChooser
        // query to the background runner.
        if (allowAsync || !SwingUtilities.isEventDispatchThread()) {
            if (fileIcon == null) {
                JFileChooser chooser = root.ensureChooser();
                if (chooser != null) {
                    // Any failure of the system icon lookup is swallowed so the UIManager
                    // fallbacks below still apply.
                    try {
                        fileIcon = chooser.getIcon(file);
                    } catch (Throwable t) {
                        // ignore
                    }
                }
            }
            // Falls back first to the look and feel's generic file icon, then to the tree leaf
            // icon; both can be null if the look and feel defines neither.
            if (fileIcon == null) {
                fileIcon = UIManager.getIcon("FileView.fileIcon");
            }
            if (fileIcon == null) {
                fileIcon = UIManager.getIcon("Tree.leafIcon");
            }
            cachedIcon = fileIcon;
            return fileIcon;
        }

        // Fills the same fields as the inline path, but on the runner's thread, then calls
        // FileResolver.fireChanged so listeners can repaint with the real icon.
        Runnable fileIconSetter = new Runnable()
        {
            @Override
            public void run()
            {
                JFileChooser chooser = root.ensureChooser();
                if (chooser != null) {
                    try {
                        fileIcon = chooser.getIcon(file);
                    } catch (Throwable t) {
                        // ignore
                    }
                }
                if (fileIcon == null) {
                    fileIcon = UIManager.getIcon("FileView.fileIcon");
                }
                if (fileIcon == null) {
                    fileIcon = UIManager.getIcon("Tree.leafIcon");
                }
                if (fileIcon != null) {
                    FileResolver.fireChanged(LocalFile.this);
                }
                cachedIcon = fileIcon;
            }
        };
        // Creates the shared runner lazily; setWatcher starts its thread when it isn't alive yet.
        if (root.getWatcher() == null) {
            root.setWatcher(new AsyncTaskRunner());
        }
        root.getWatcher().enqueue(fileIconSetter);
        // The queued task has usually not run yet, so this returns an earlier result if there is
        // one, else the generic file icon.
        if (cachedIcon != null) {
            return cachedIcon;
        }
        return UIManager.getIcon("FileView.fileIcon");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> getKeywords()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean updateKeywords( List<String> tags )
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getModified()
    {
        // File.lastModified returns 0 for a missing file, which yields the epoch date rather than
        // null.
        return new Date( file.lastModified() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FolderEntry getParent()
    {
        return parentFolder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath()
    {
        return file.getAbsolutePath();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Icon getThumbnail()
    {
        // A custom icon set through setThumbnail takes precedence over any computed thumbnail,
        // and a thumbnail once computed is reused until the entry is recreated.
        if (customIcon != null) {
            return customIcon;
        }
        if (thumbnail != null) {
            return thumbnail;
        }
        String name = getName();
        // index > 0 skips names without a dot and names whose only dot is the first character,
        // such as ".png".
        int index = name.lastIndexOf( '.' );
        if( index > 0 )
        {
            try
            {
                String ext = name.substring( index + 1 );
                Runtime currentRuntime = Runtime.getRuntime();
                // Decoding is tried only when the estimated heap headroom exceeds 10 MiB:
                // maxMemory minus used memory (totalMemory - freeMemory). With max 256 MiB, total
                // 100 MiB and free 20 MiB the headroom is 176 MiB, so the image is read.
                if( SUPPORTED_IMAGE_EXTENSIONS.contains( ext.toLowerCase() )
                    && currentRuntime.maxMemory() - currentRuntime.totalMemory() + currentRuntime.freeMemory() > 10 * 1024 * 1024 )
                {
                    // ImageIO.read returns null when no installed reader recognises the data,
                    // which leaves thumbnail null for the zip attempt below.
                    BufferedImage imageFile = ImageIO.read( file );
                    if( imageFile != null )
                    {
                        Image image = scaleImage(imageFile);
                        thumbnail = new ImageIcon( image );
                    }
                }
            }
            catch( Throwable thr )
            {
                // ignore
            }
        }
        // The second attempt treats the file as a zip archive and reads the PNG stored under
        // Thumbnails/thumbnail.png; a file that is not a zip makes the ZipFile constructor throw,
        // and the outer catch swallows that.
        if( thumbnail == null )
        {
            InputStream imageStream = null;
            ZipFile zipFile = null;
            try
            {
                zipFile = new ZipFile( file );
                ZipEntry entry = zipFile.getEntry( "Thumbnails/thumbnail.png" );
                if( entry != null )
                {
                    try
                    {
                        imageStream = zipFile.getInputStream( entry );
                        BufferedImage imageFile = ImageIO.read( imageStream );
                        if( imageFile != null )
                        {
                            Image image = scaleImage(imageFile);
                            thumbnail = new ImageIcon( image );
                        }
                    }
                    catch( OutOfMemoryError err )
                    {
                        // ignore
                    }
                }
            }
            catch( Throwable thr )
            {
                // ignore
            }
            finally
            {
                // Both resources are closed in finally whatever happened, the archive first and
                // then the entry stream it produced.
                if( zipFile != null )
                {
                    try
                    {
                        zipFile.close();
                    }
                    catch( IOException event )
                    {
                        // ignore
                    }
                }
                if( imageStream != null )
                {
                    try
                    {
                        imageStream.close();
                    }
                    catch( IOException event )
                    {
                        // ignore
                    }
                }
            }
        }
        // The fallback guarantees a non-null thumbnail, so hasThumbnail reports true after the
        // first getThumbnail call.
        if( thumbnail == null )
        {
            // The placeholder depends on whether the name ends in .rpt, compared
            // case-insensitively.
            if( file.getName().toLowerCase().endsWith( ".rpt" ) )
            {
                thumbnail = noThumbnailIcon;
            }
            else
            {
                thumbnail = noReportIcon;
            }
        }
        return thumbnail;
    }

    /**
     * Scales so the larger side is at most 300 pixels while keeping the aspect ratio; smaller
     * images keep their size. For 1200x800 the factor is 4, giving 300x200; 150x90 stays 150x90.
     * The result is always a new ARGB image.
     */
    private Image scaleImage( Image image )
    {
        if (image == null) {
            return image;
        }
        int width = image.getWidth( null );
        int height = image.getHeight( null );
        int newWidth = width;
        int newHeight = height;
        if( width > 300 || height > 300 )
        {
            float scaleFactor = Math.max( width, height ) / 300f;
            newWidth = (int)( width / scaleFactor );
            newHeight = (int)( height / scaleFactor );
        }

        BufferedImage scaledImage = new BufferedImage( newWidth, newHeight, BufferedImage.TYPE_4BYTE_ABGR );
        Graphics g = scaledImage.getGraphics();
        // Drawing the full source rectangle into the full target rectangle performs the scaling.
        g.drawImage( image, 0, 0, newWidth, newHeight, 0, 0, width, height, null );
        return scaledImage;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getRights()
    {
        // Rights form a bit sum: 1 is always set, 4 is added when readable and 2 when writable, so
        // a readable, writable file yields 7 and an unreadable, read-only one yields 1.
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

    /**
     * {@inheritDoc}
     */
    @Override
    public long getSize()
    {
        return file.length();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle()
    {
        return file.getAbsolutePath();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj )
    {
        if( obj instanceof LocalFile )
        {
            // Two entries are equal when their absolute paths match, regardless of parent folder
            // or root.
            return getTitle().equals( ( (LocalFile)obj ).getTitle() );
        }
        return super.equals( obj );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEditable()
    {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exists()
    {
        // isFile is false for directories and for missing paths, so a directory at this path
        // counts as absent.
        return file.isFile();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasThumbnail()
    {
        // Reports false until getThumbnail has run once or a custom icon was set.
        return customIcon != null || thumbnail != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setThumbnail( Icon icon )
    {
        customIcon = icon;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getInputStream() throws IOException
    {
        // Each call opens a new stream that the caller has to close.
        return new FileInputStream( file );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean delete()
    {
        return file.delete();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
    public boolean rename( String name )
    {
        // The cached icon is cleared because the new name's extension may select a different icon.
        fileIcon = null;
        // The new name is resolved in the same parent directory; only on success does this entry
        // switch to the new File, and on failure it keeps the old one.
        File newFile = new File(file.getParentFile(), name);
        if (file.renameTo(newFile)) {
            file = newFile;
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return getDisplayName();
    }

}
