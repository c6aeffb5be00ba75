/*
 * A daemon thread that turns queued file panels into thumbnails one at a time and hands each
 * result back to its panel. The constructor preloads three placeholder images and sets the running
 * flag; callers then start the thread, enqueue panels and may clear the queue. createThumbnail
 * shrinks a cached ImageIcon thumbnail to fit a 96x96 box, keeping its aspect ratio, or picks a
 * placeholder when there is none. It then stores the resulting icon back on the file entry so
 * later calls reuse it.
 */
package com.inet.report.filechooser.view;

import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.view.FileBrowserView.FileItemPanel;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ThumbnailLoader extends Thread {
    
    private LinkedBlockingQueue<FileItemPanel> queue = new LinkedBlockingQueue<FileItemPanel>();

    private boolean running = false;
    
    private Image noReportImage = null;
    
    private Image noThumbnailImage = null;
    
    private Image loadingImage = null;
    
    
    
    public ThumbnailLoader(){
        super();
        this.setName("AsyncImageLoader");
        this.setDaemon( true );
        
        MediaTracker tracker;
        
        // Get Loading Thumbnail
        loadingImage = Toolkit.getDefaultToolkit().getImage( FileBrowserView.class.getResource("/com/inet/report/filechooser/images/thumbloader.gif" ) );
        tracker = new MediaTracker(new JLabel());
        tracker.addImage(loadingImage, 1);
        try {
            // Blocks the constructor for up to two seconds while the image loads; if interrupted,
            // the trace is printed and construction continues with an image that may be only
            // partly loaded.
            tracker.waitForAll(2000);
        } catch (InterruptedException e) {
            e.printStackTrace(System.err);
        }
        
        
        // Get fallback no_thumbnail file icon
        noThumbnailImage = Toolkit.getDefaultToolkit().getImage( FileBrowserView.class.getResource("/com/inet/report/filechooser/images/no_thumbnail.png" ) );
        tracker = new MediaTracker(new JLabel());
        tracker.addImage(noThumbnailImage, 1);
        try {
            tracker.waitForAll(2000);
        } catch (InterruptedException e) {
            e.printStackTrace(System.err);
        }
        
        
        // Get no_report icon
        noReportImage = Toolkit.getDefaultToolkit().getImage( FileBrowserView.class.getResource("/com/inet/report/filechooser/images/no_report.png" ) );
        tracker = new MediaTracker(new JLabel());
        tracker.addImage(noReportImage, 1);
        try {
            tracker.waitForAll(2000);
        } catch (InterruptedException e) {
            e.printStackTrace(System.err);
        }
        // Must be true before the thread starts, or run returns at once.
        running  = true;
    }
    
    
    public void enqueue( FileItemPanel panel ){
        queue.add( panel );
    }
    
    public void clearQueue(){
        queue.clear();
    }

    @Override
    public void run() {
      while (running) {
        // Drains the queue with a 1 ms pause between items, then idles 100 ms before checking
        // again; an interrupt during either sleep ends run.
        while( running && !queue.isEmpty()){
            FileItemPanel panel = queue.poll();
            // poll can return null if clearQueue emptied the queue after the isEmpty check.
            if( panel != null )
                panel.setThumbnail( createThumbnail( panel.getFile() ) );
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
         
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            break;
        }
      }
    }


    public ImageIcon createThumbnail(FileEntry file)
    {
        Image img = null;
        if(file!=null)
        {
            try{
                // Only an ImageIcon thumbnail is used; a null or any other Icon leaves img null,
                // so a placeholder is chosen below.
                if( file.getThumbnail() instanceof ImageIcon thumbnail )
                {
                    img = thumbnail.getImage();
                    int w = img.getWidth(null);
                    int h = img.getHeight(null);               
                    // Example: 200x100 gives scale 200/96 ≈ 2.083, so w = 96 and h = 48; a 1000x5
                    // image gives h = (int)0.48 = 0, which is raised to 1.
                    if(w>96 || h>96)
                    {
                        double scale = 0;
                        if(w>h)
                        {
                            scale = w / 96.0;
                        }
                        else
                        {
                            scale = h / 96.0;
                        }
                        w =(int)(w/scale);
                        h =(int)(h/scale);
                        w = w==0?1:w;
                        h = h==0?1:h;
    
                        // If this runs out of memory, the catch keeps img as it was, which is the
                        // unscaled image.
                        img = img.getScaledInstance(w,h,Image.SCALE_FAST);
                    }
                }
            }catch (OutOfMemoryError e) {
                // keep the image loaded so far
            }
        }
        
        if(img==null)
        {
            // A file whose name ends in ".rpt", in any case, gets noThumbnailImage; any other
            // file, or a null file, gets noReportImage.
            if(file!=null && file.getName().toLowerCase().endsWith( ".rpt" ) )
            {
                img = noThumbnailImage;
            }
            else
            {
                img = noReportImage;
            }
        }
        
        ImageIcon ico = null;

        try {
            ico = new ImageIcon(img);
            if(img!=null && file!=null)
            {
                // Caching the icon means a later call for the same entry finds an ImageIcon
                // already within 96x96 and skips scaling.
                file.setThumbnail( ico );
            }
        } catch (OutOfMemoryError e) {
            // A null return tells setThumbnail that no icon could be built.
            ico = null;
        }
        return ico;
    }    
    
    public Image getLoadingImage(){
        return loadingImage;
    }

}
