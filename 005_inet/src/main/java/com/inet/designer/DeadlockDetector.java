package com.inet.designer;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * This class checks the EDT for deadlocks and writes a thread dump in case of detection.
 *
 */
public class DeadlockDetector
{
  /**
   * Incremented by the watcher and copied into lastSeenTick by the EDT probe; a difference after
   * one interval means the EDT did not run the probe.
   */
  private long tickCount = 0;
  private long lastSeenTick = 0;
  private String dumpDir = null;
  private int checkIntervalMs = 10000;
  private Thread watcherThread = null;
  private boolean running = true;

  private static DeadlockDetector instance = null;

  /**
   * @param fileDirName the directory for the thread dump files, or null to write to std err
   */
  private DeadlockDetector( String fileDirName )
  {
    dumpDir = fileDirName;
  }

  private DeadlockDetector()
  {
    this( defaultDumpDir() );
  }

  /**
   * @return The default temp directory, if accessible
   */
  private static String defaultDumpDir()
  {
    try
    {
      String dir = System.getProperty( "java.io.tmpdir" );
      if( dir != null )
      {
        File f = new File( dir );
        // A missing or read-only temp directory yields null, so dumps go to std err.
        if( !f.exists() || !f.canWrite() )
        {
          dir = null;
        }
      }
      return dir;
    }
    catch( SecurityException se )
    {
      return null;
    }
  }

  private void init()
  {
    tickCount = 0;
    lastSeenTick = 0;
    running = true;
  }

  /**
   * Starts the deadlock detector thread.
   * 
   * @param delay the initial delay of the watcher thread
   */
  public void start( long delay )
  {
    // Resets the counters and running flag so a stopped detector can be started again.
    init();
    // run the watcher in its own thread
    WatcherTask task = new WatcherTask();
    task.setDelay( delay );
    watcherThread = new Thread( task );
    watcherThread.start();
  }

  /**
   * In the watcher thread we need to increment the the tick count. This operation
   * is done synchronously.
   * 
   * @return the next tick to set
   */
  private synchronized long nextTick()
  {
    return ++tickCount;
  }

  /**
   * In the EDT thread we need to set lastSeenTick=watchTick synchronously
   * 
   * @param tick the last seen tick count
   */
  private synchronized void setLastSeenTick( long tick )
  {
    lastSeenTick = tick;
  }

  /**
   * Detect a EDT stall
   * 
   * @return true if a EDT stall is detected
   */
  private boolean detectStall()
  {
    // Read without synchronization; the fields are written under the lock but this read may see
    // slightly stale values, which only delays detection by one interval.
    if( lastSeenTick != tickCount )
    {
      writeThreadDump();
      return true;
    }
    return false;
  }

  /**
   * @return the OutputStream to use for a thread dump
   */
  private OutputStream openDumpStream()
  {
    if( dumpDir != null )
    {
      String filename = "thread_dump_" + System.currentTimeMillis() + ".txt";
      File dumpFile = new File( new File( dumpDir ), filename );
      try
      {
        // The stream is closed together with the PrintWriter at the end of writeThreadDump.
        return new FileOutputStream( dumpFile );
      }
      catch( FileNotFoundException fe )
      {
        // fall back to std err
      }
    }
    // Returning System.err means out.close() in writeThreadDump also closes std err.
    return System.err;
  }

  /**
   * Write a thread dump to file or std err
   */
  private void writeThreadDump()
  {
    PrintWriter out = new PrintWriter( openDumpStream() );
    Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();

    // write process information
    out.println( "Begin of thread dump, time is " + DateFormat.getInstance().format( new Date() ) );
    try
    {
      out.println( "Operating System: " + System.getProperty( "os.name" ) + " "
          + System.getProperty( "os.version" ) );
      out.println( "JVM Version     : " + System.getProperty( "java.version" ) );
    }
    catch( SecurityException se )
    {
      // do nothing;
    }
    // write stack traces
    out.println();
    if( traces != null )
    {
      Iterator<Map.Entry<Thread, StackTraceElement[]>> i = traces.entrySet().iterator();
      while( i.hasNext() )
      {
        Map.Entry<Thread, StackTraceElement[]> me = i.next();
        Thread thread = me.getKey();
        StackTraceElement[] e = me.getValue();
        if( thread != null )
        {
          out.println( "Thread: '" + thread.getName() + "', State is '" + thread.getState().toString() + "'" );
        }
        if( e != null )
        {
          for( int j = 0; j < e.length; j++ )
          {
            out.println( "\t" + e[j] );
          }
        }
        out.println();
      }
    }
    out.println( "End of thread dump" );
    out.close();
  }

  /* ===================================== Singleton ======================================== */

  /**
   * @return the singleton instance
   */
  public static DeadlockDetector getInstance()
  {
    // Not synchronized; concurrent first calls can create two instances.
    if( instance == null )
    {
      instance = new DeadlockDetector();
    }
    return instance;
  }

  public String getDumpDir()
  {
    return dumpDir;
  }

  /* ===================================== logical classes ======================================== */

  private class EdtProbe implements Runnable
  {
    private final long tick;
    /**
     * Integer.MIN_VALUE marks that the probe has not yet run on the EDT.
     */
    private int priority = Integer.MIN_VALUE;

    /**
     * @param currentTick The tick that is checked
     */
    private EdtProbe( long currentTick )
    {
      tick = currentTick;
    }

    @Override
    public void run()
    {
      setLastSeenTick( tick );
      if( SwingUtilities.isEventDispatchThread() )
      {
        priority = Thread.currentThread().getPriority();
      }
    }

    /**
     * @return The priority of the thread which is used for the event delivery.
     */
    public int getPriority2()
    {
      return priority;
    }
  }

  /**
   * Task that is run in its own thread and watches the EDT
   */
  private class WatcherTask implements Runnable
  {
    private long delayMs = 1000;

    public void setDelay( long delay )
    {
      delayMs = delay;
    }

    @Override
    public void run()
    {
      // wait some time until we start checking for deadlocks
      Thread.currentThread().setName( "DeadLock Detector" );
      try
      {
        // An interrupt during the initial delay stops the detector before any check.
        Thread.sleep( delayMs );
      }
      catch( InterruptedException e )
      {
        running = false;
      }


      // main loop to check for deadlock detections
      while( running )
      {
        EdtProbe probe;

        // check EDT stall
        probe = new EdtProbe( nextTick() );
        // Posted asynchronously; if the EDT is blocked the probe stays queued and its tick is
        // never recorded.
        EventQueue.invokeLater( probe );

        // wait for EDT stall watch result
        try
        {
          Thread.sleep( checkIntervalMs );
        }
        catch( InterruptedException e )
        {
          running = false;
        }
        // adopt the priority of the EDT for this thread
        if( probe != null && probe.getPriority2() > Integer.MIN_VALUE )
        {
          try
          {
            if( Thread.currentThread().getPriority() != probe.getPriority2() )
            {
              Thread.currentThread().setPriority( probe.getPriority2() );
            }
          }
          catch( SecurityException se )
          {
            //do nothing
          }
        }

        // A slow EDT that has not reached the probe within checkIntervalMs (10 s) counts as a
        // stall, so long blocking work also triggers a dump.
        if( detectStall() )
        {
          // after we have written a thread dump
          // we need to try to rest. For this we sleep a very
          // long time
          try
          {
            // Sleeps one minute after a dump so a lasting stall does not write a new dump every
            // interval.
            Thread.sleep( 1000l * 60 );
          }
          catch( InterruptedException e )
          {
            running = false;
          }
        }
      }
      running = false;
    }
  }
}
