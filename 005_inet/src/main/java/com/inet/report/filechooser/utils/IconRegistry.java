package com.inet.report.filechooser.utils;

import com.inet.guilib.AsyncCallback;
import com.inet.guilib.LockPane;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.net.URL;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Information store for icons.
 */
public class IconRegistry
{

    /**
     * Icon displayed when an error has occured
     */
    public final static Icon errorIcon = loadIcon( "error_14.png" );

    /**
     * Icon showing a report
     */
    public final static Icon docIcon = loadIcon( "cc_doc_16.png" );

    /**
     * Icon showing a dataview
     */
    public final static Icon dataViewIcon = loadIcon( "dataViewIcon_16.png" );

    /**
     * Icon showing details are hidden
     */
    public final static Icon detailsOpenIcon = loadIcon( "details_open_16.gif" );

    /**
     * Icon showing details are visible
     */
    public final static Icon detailsCloseIcon = loadIcon( "details_close_16.gif" );

    /**
     * Icon showing the homefolder
     */
    public final static Icon homeIcon = loadIcon( "home_16.gif" );

    /**
     * Icon showing the folder collection 'allusers'
     */
    public final static Icon allUsersIcon = loadIcon( "allusers_16.png" );

    /**
     * Loads an icon from the image folder of the file chooser.
     *
     * @param iconId file name of the image
     * @return the icon or <code>null</code> if the image was not found
     */
    public static ImageIcon loadIcon( String iconId )
    {
        // The path is absolute on the classpath. A missing file gives null, so any of the static
        // icons above can be null.
        URL imageUrl = IconRegistry.class.getResource( "/com/inet/report/filechooser/images/" + iconId );
        if( imageUrl != null )
        {
            return new ImageIcon( imageUrl );
        }
        return null;
    }

    /**
     * Return grayed icon from given source.
     *
     * @param icon source
     * @return transformed icon
     */
    public static Icon grayIcon( Icon icon )
    {
        // The canvas is fixed at 16x16. Larger icons are cropped and smaller ones keep a
        // transparent margin; the ABGR type keeps the alpha channel.
        BufferedImage img = new BufferedImage( 16, 16, BufferedImage.TYPE_4BYTE_ABGR );
        icon.paintIcon( null, img.getGraphics(), 0, 0 );
        // Brightened gray at 55 percent, as defined by GrayFilter.
        GrayFilter filter = new GrayFilter( true, 55 );
        ImageProducer prod = new FilteredImageSource( img.getSource(), filter );
        // The JLabel serves only to reach Component.createImage for the filtered producer.
        return new ImageIcon( ( new JLabel()).createImage( prod ) );
    }

    /**
     * Work around to get component owner of a popup.
     *
     * @param popupOwner component owner of a popup
     * @return owner from the popup
     */
    public static Component findPopupOwner( Object popupOwner )
    {
        // Anything that is not a Component, including null, yields null.
        if( !( popupOwner instanceof Component ) )
            return null;

        Component owner = (Component)popupOwner;

        // First find the real owner of the popup
        if( owner.getParent() instanceof JPopupMenu )
            owner = owner.getParent();

        // A popup is replaced by its invoker. That can be null, hence the null check below.
        if( owner instanceof JPopupMenu )
            owner = ((JPopupMenu)owner).getInvoker();

        // A component sitting in a scroll pane's viewport is reported as the scroll pane itself.
        if( owner != null && owner.getParent() instanceof JViewport
            && owner.getParent().getParent() instanceof JScrollPane )
            owner = owner.getParent().getParent();

        return owner;
    }

    /**
     * Execute the callback with a simple LockPane if possible.
     *
     * @param gui component that needs the LockPane
     * @param callback code to execute
     */
    public static void executeWithPane( Component gui, AsyncCallback<?, ?> callback )
    {
        // Runs synchronously on the calling thread if the component is not showing, has no root
        // pane, or the system property filechooser.noBlockingGuiPane equals "true" in any case.
        if( !gui.isShowing() || SwingUtilities.getRootPane( gui ) == null //
                || System.getProperty( "filechooser.noBlockingGuiPane", "false" )//
                        .equalsIgnoreCase( "true" ) )
        {
            callback.execute();
            return;
        }
        LockPane.callInPool( gui, callback );
    }

    /**
     * Executes the callback atomically with a simple LockPane if possible.
     *
     * @param gui component that needs the LockPane
     * @param callback code to execute
     */
    public static void executeAtomic( Component gui, AsyncCallback<?, ?> callback )
    {
        // The atomic flag is set before dispatch, so both the direct and the pooled paths see it.
        callback.setAtomic( true );
        executeWithPane( gui, callback );
    }

}
