package com.inet.report.filechooser.utils;

import com.inet.guilib.AsyncCallback;
import com.inet.guilib.LockPane;
import com.inet.swing.image.ImageUtils;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Helper methods for filechooser.
 */
public class FileChooserIcons {

    /**
     * icon for error
     */
    public static final Icon ERROR_ICON = loadIcon( "error_14.png" );

    /**
     * icon for any document file
     */
    public final static Icon DOC_ICON = loadIcon( "cc_doc_16.png" );

    /**
     * icon for the data view
     */
    public final static Icon DATA_VIEW_ICON = loadIcon( "dataViewIcon_16.png" );

    /**
     * details-pane open icon
     */
    public final static Icon DETAILS_OPEN_ICON = loadIcon( "details_open_16.gif" );

    /**
     * details-pane close icon
     */
    public final static Icon DETAILS_CLOSE_ICON = loadIcon( "details_close_16.gif" );

    /**
     * home-directory icon
     */
    public final static Icon HOME_ICON = loadIcon( "home_16.gif" );

    /**
     * default icon for public folders
     */
    public final static Icon ALL_USERS_ICON = loadIcon( "allusers_16.png" );

    /**
     * icon for tree nodes that are no file chooser entries
     */
    public final static Icon GENERIC_NODE_ICON = loadIcon( "folder_close_16.png" );

    /**
     * Loads an icon from the images folder.
     * 
     * @param fileName the file name of the image
     * @return the icon
     */
    public static ImageIcon loadIcon( String fileName ) {
        // The name gets the "../images/" prefix and is resolved with FileChooserIcons.class as
        // reference, so every icon here comes from that one images folder.
        return ImageUtils.getImageIcon( "../images/" + fileName, FileChooserIcons.class );
    }

    /**
     * Create a gray version of a given icon. We assume that the given icon is 16x16!
     * 
     * @param icon the icon
     * @return the gray icon.
     */
    public static Icon toGrayIcon( Icon icon ) {
        // The buffer is fixed at 16x16, so a larger icon is clipped to its top-left 16x16 pixels
        // and a smaller one leaves transparent margins.
        BufferedImage img = new BufferedImage( 16, 16, BufferedImage.TYPE_4BYTE_ABGR );
        // A null component is passed because the icon is painted into an off-screen image rather
        // than onto a visible component.
        icon.paintIcon( null, img.getGraphics(), 0, 0 );
        // true brightens the result and 55 is the gray percentage, which gives the usual faded
        // look of a disabled icon.
        GrayFilter grayFilter = new GrayFilter( true, 55 );
        FilteredImageSource fImgSrc = new FilteredImageSource( img.getSource(), grayFilter );
        // The throw-away JLabel only serves as a Component that can turn the filtered
        // ImageProducer into an Image.
        return new ImageIcon( new JLabel().createImage( fImgSrc ) );
    }

    /**
     * parse the owner of the GUI
     * 
     * @param source the source of an event, usually a component
     * @return a component that is the owner of the GUI
     */
    public static Component resolveOwner( Object source ) {
        // Stays null for a non-component source, and also for a popup that has no invoker.
        Component owner = null;
        if( source instanceof Component ) {
            owner = (Component)source;
            // A menu item inside a popup is first mapped to its popup, so the next step can move
            // on to whatever opened that popup.
            if( owner.getParent() instanceof JPopupMenu ) {
                owner = owner.getParent();
            }
            if( owner instanceof JPopupMenu ) {
                owner = ((JPopupMenu)owner).getInvoker();
            }
            // A view inside a scroll pane, such as a table or list, is widened to the scroll pane
            // itself, so the whole scrolled area counts as the owner.
            if( owner != null && owner.getParent() instanceof JViewport && owner.getParent().getParent() instanceof JScrollPane ) {
                owner = owner.getParent().getParent();
            }
        }
        return owner;
    }

    /**
     * Runs the actual process in the SwingPool and lock the whole file-browser.
     * 
     * @param component the actual component that creates this lock, the file-browser will be automatically resolved
     * @param callable the callable that runs in the SwingPool
     */
    public static void runWithLock( Component component, AsyncCallback<?, ?> callable ) {
        if( !component.isShowing() || (SwingUtilities.getRootPane( component ) == null)
                || System.getProperty( "filechooser.noBlockingGuiPane", "false" ).equalsIgnoreCase( "true" ) ) {
            // if the component is not visible or has no rootpane, the GUI cannot be locked.
            // locking can also be disabled by setting the system-property 'filechooser.noBlockingGuiPane' to true
            // in these cases just run the callable
            callable.execute();
        } else {
            LockPane.callInPool( component, callable );
        }
    }

    /**
     * Runs the actual process in the SwingPool and lock the whole file-browser.
     * 
     * @param component the actual component that creates this lock, the file-browser will be automatically resolved
     * @param callable the callable that runs in the SwingPool
     */
    public static void runAtomic( Component component, AsyncCallback<?, ?> callable ) {
        // The flag must be set before runWithLock, because that call may start the callable at
        // once.
        callable.setAtomic( true );
        runWithLock( component, callable );
    }

}
