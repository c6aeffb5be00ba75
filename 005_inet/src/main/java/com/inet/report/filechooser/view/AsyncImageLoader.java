/*
 * A daemon thread that turns queued thumbnail items into icons no larger than 96 pixels on their
 * longer side. Callers add items with enqueue and can drop pending work with clearQueue, while run
 * polls the queue, calls loadThumbnail for each item and passes the icon to the item's
 * setThumbnail. The constructor loads the loading image and the two fallback images before the
 * thread runs, waiting up to two seconds for each. loadThumbnail can also be called directly, and
 * it stores its icon on any non-null FileItem it is given.
 */
package com.inet.report.filechooser.view;

import com.inet.report.filechooser.model.FileItem;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Thread that loads thumbnail images asynchronously.
 */
public class AsyncImageLoader extends Thread
{

    /**
     * Filled by callers of enqueue and drained by the loader thread, so it needs a thread-safe
     * queue.
     */
    private LinkedBlockingQueue<ThumbnailView.ThumbnailItem> queue = new LinkedBlockingQueue<ThumbnailView.ThumbnailItem>();

    /**
     * run keeps looping only while this is true, and the constructor sets it as its last step.
     */
    private boolean running = false;

    private Image noReportImage = null;

    private Image noThumbnailImage = null;

    private Image loadingImage = null;

    /**
     * Create new instance.
     */
    public AsyncImageLoader()
    {
        setName( "AsyncImageLoader" );
        setDaemon( true );

        loadingImage =
            Toolkit.getDefaultToolkit().getImage( ThumbnailView.class.getResource( "/com/inet/report/filechooser/images/thumbloader.gif" ) );

        // wait until the image is loaded
        MediaTracker tracker = new MediaTracker( new JLabel() );
        // The MediaTracker makes the thread block until the image is decoded, so later code does
        // not get a half-loaded image.
        tracker.addImage( loadingImage, 1 );
        try
        {
            // This returns after 2000 ms even if loading has not finished, and an interrupt is
            // only logged, so the image may still be incomplete.
            tracker.waitForAll( 2000L );
        }
        catch( InterruptedException e )
        {
            e.printStackTrace( System.err );
        }

        noThumbnailImage =
            Toolkit.getDefaultToolkit().getImage( ThumbnailView.class.getResource( "/com/inet/report/filechooser/images/no_thumbnail.png" ) );
        tracker = new MediaTracker( new JLabel() );
        tracker.addImage( noThumbnailImage, 1 );
        try
        {
            tracker.waitForAll( 2000L );
        }
        catch( InterruptedException e )
        {
            e.printStackTrace( System.err );
        }

        noReportImage =
            Toolkit.getDefaultToolkit().getImage( ThumbnailView.class.getResource( "/com/inet/report/filechooser/images/no_report.png" ) );
        tracker = new MediaTracker( new JLabel() );
        tracker.addImage( noReportImage, 1 );
        try
        {
            tracker.waitForAll( 2000L );
        }
        catch( InterruptedException e )
        {
            e.printStackTrace( System.err );
        }

        running = true;
    }

    /**
     * Adds a item to the loading queue.
     *
     * @param item item to load
     */
    public void enqueue( ThumbnailView.ThumbnailItem item )
    {
        queue.add( item );
    }

    /**
     * Clears the load queue.
     */
    public void clearQueue()
    {
        queue.clear();
    }

    @Override
    public void run()
    {
        while( running )
        {
            // get the next files item to load from the queue
            while( running && !queue.isEmpty() )
            {
                // The item is checked for null because poll returns null if clearQueue emptied the
                // queue after isEmpty was checked.
                ThumbnailView.ThumbnailItem entry = queue.poll();
                if( entry != null )
                {
                    entry.setThumbnail( loadThumbnail( entry.getFile() ) );
                }
                try
                {
                    // The short pause between items lets other threads run, and an interrupt ends
                    // the thread.
                    Thread.sleep( 1L );
                }
                catch( InterruptedException e )
                {
                    return;
                }
            }
            try
            {
                // When the queue is empty, the thread checks it again every 100 ms.
                Thread.sleep( 100L );
            }
            catch( InterruptedException e )
            {
                return;
            }
        }
    }

    /**
     * Load a thumbnail image
     *
     * @param file {@link FileItem} to load the thumbnail from
     * @return loaded icon
     */
    public ImageIcon loadThumbnail( FileItem file )
    {
        Image image = null;
        if( file != null )
        {
            try
            {
                Icon icon = file.getThumbnail();

                if( icon instanceof ImageIcon )
                {
                    image = ( (ImageIcon)icon ).getImage();

                    int width = image.getWidth( null );
                    int height = image.getHeight( null );
                    // The image is scaled by the longer side. For example, 300x150 gives aspect
                    // 3.125 and a 96x48 result, and 1000x5 gives aspect 10.42 and a height of 0,
                    // which is raised to 1.
                    if( width > 96 || height > 96 )
                    {
                        // scale the image down if it is larger than 96 pixels
                        double aspect = 0;
                        if( width > height )
                        {
                            aspect = ( width ) / (double)96;
                        }
                        else
                        {
                            aspect = ( height ) / (double)96;
                        }
                        int l_width = (int)( width / aspect );
                        int l_height = (int)( height / aspect );

                        if( l_width == 0 )
                        {
                            l_width = 1;
                        }
                        if( l_height == 0 )
                        {
                            l_height = 1;
                        }
                        image = image.getScaledInstance( l_width, l_height, Image.SCALE_DEFAULT );
                    }
                }
            }
            catch( OutOfMemoryError oome )
            {
                // ignore, the default image is used
            }
        }
        // The default image is used when there is no file, the thumbnail is not an ImageIcon, or
        // memory ran out. Names ending in ".rpt" get noThumbnailImage and all other names get
        // noReportImage.
        if( image == null )
        {
            // load the default image
            if( file != null && file.getName().toLowerCase().endsWith( ".rpt" ) )
            {
                image = noThumbnailImage;
            }
            else
            {
                image = noReportImage;
            }
        }
        try
        {
            ImageIcon imageIcon = new ImageIcon( image );
            // The scaled or default icon is stored on the item, so the thumbnail it holds is
            // replaced by the small version.
            if( image != null && file != null )
            {
                file.setThumbnail( imageIcon );
            }

            return imageIcon;
        }
        catch( OutOfMemoryError oome )
        {
            // not enough memory to create the icon
            return null;
        }
    }

    /**
     * Returns the image shown while a thumbnail is loading
     *
     * @return loading image
     */
    public Image getLoadingImage()
    {
        return loadingImage;
    }
}
