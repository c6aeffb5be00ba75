/*
 * A background thread that calls getRights on queued file entries one at a time and then notifies
 * each entry's callback. Entries count as equal when their files are equal, so enqueue skips a
 * file that is still pending. When the queue is empty the thread sleeps 200 ms between checks, and
 * reset drops all pending entries.
 */
package com.inet.report.filechooser.view;

import com.inet.report.filechooser.model.FileEntry;

import java.util.concurrent.ConcurrentLinkedQueue;

public class WebDavResourceQueue extends Thread {

    public static class ResourceEntry
    {
        private final FileEntry file;
        private final ResourceCallback callback;
        public ResourceEntry( FileEntry file, ResourceCallback callback ){
            this.file = file;
            this.callback = callback;
        }
       
        public FileEntry getFile(){
            return file;
        }
        
        public ResourceCallback getCallback(){
            return callback;
        }
       
        /**
         * Compares only the file, so a second entry for the same file with a different callback is
         * treated as a duplicate and its callback is never run.
         */
        @Override
        public boolean equals( Object obj ) {
            if( obj instanceof ResourceEntry){
                ResourceEntry r = (ResourceEntry)obj;
                return this.file.equals( r.getFile());
            }
            return false;
        }
    }
    
    public static interface ResourceCallback 
    {
        public void onLoaded();
    }
    
    private ConcurrentLinkedQueue<ResourceEntry> queue = new ConcurrentLinkedQueue<ResourceEntry>();
    
    public WebDavResourceQueue(){
        super("WebDavResourceQueue");
    }
    
    public void enqueue( ResourceEntry file ){
        // Null entries and entries already waiting are ignored; once an entry has been polled, the
        // same file can be queued again.
        if(file!=null && !queue.contains( file )){
            queue.add( file );
        }
    }
    
    @Override
    public void run() {
       while(true){
           try{
              
              if(!queue.isEmpty()){
                  ResourceEntry res = queue.poll();
                  if(res!=null){
                       // Called for its effect of loading the rights; the result is discarded, and
                       // the callback runs only after it returns.
                       res.getFile().getRights();
                       if(res.getCallback()!=null)
                       {
                           res.getCallback().onLoaded();
                       }
                 }
              }   
              else 
              {
                  Thread.sleep( 200 );
              }
              
           }
           catch( InterruptedException e ){
               // Only an interrupt during the idle sleep ends the loop; any other Throwable from
               // getRights or a callback is swallowed so later entries are still processed.
               break;
           }
           catch( Throwable e ){
               // keep the queue running
           }
     }
    }
    
    public void reset(){
        queue.clear();
    }
}
