package com.inet.designer;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import javax.annotation.SuppressFBWarnings;
import javax.swing.SwingUtilities;

/**
 * Detects quiescent periods of the AWT event dispatch thread and writes {@code Thread.getAllStackTraces()} dumps
 * to check for deadlocks and infinite loops.
 */
public class DeadlockDetector {

    /**
     * The current sequence number.
     */
    private long sequence = 0;

    /**
     * The sequence, which is determined by the EventQueue.
     */
    private long lastSequence = 0;

    /**
     * The directory where dumps are written.
     */
    private String dumpDirectory = null;

    /**
     * The number of milliseconds to wait between testing for blocking.
     */
    private int checkIntervalMillis = 10000;

    /**
     * The detector thread.
     */
    private Thread detectorThread = null;

    /**
     * Control variable for the detector thread.
     */
    private boolean running = true;

    /**
     * Posted to the event queue. Running it proves the queue processed events up to this sequence.
     */
    private class DetectorTask implements Runnable {

        private final long sequence;

        private int priority;

        /**
         * Creates a new task.
         * 
         * @param sequence the sequence that has been assigned to the task.
         */
        private DetectorTask( long sequence ) {
            // Integer.MIN_VALUE marks "not yet run on the event dispatch thread". A real thread
            // priority is never this low.
            this.priority = Integer.MIN_VALUE;
            this.sequence = sequence;
        }

        @Override
        public void run() {
            setLastSequence( sequence );
            if( SwingUtilities.isEventDispatchThread() ) {
                priority = Thread.currentThread().getPriority();
            }
        }

        /**
         * If this method returns a value greater than the minimum integer value then it will contain the
         * original thread priority of the event queue.
         * 
         * @return the original thread priority.
         */
        public int getPriority2() {
            return priority;
        }
    }

    /**
     * Every check interval, posts a numbered task and treats the queue as stalled if that task has
     * not run by the next check.
     */
    private class DetectorThread implements Runnable {

        private long intervalMillis = 1000;

        /**
         * Sets the interval between tests.
         * 
         * @param interval the number of milliseconds to sleep between tests.
         */
        public void setInterval( long interval ) {
            intervalMillis = interval;
        }

        @Override
        public void run() {
            Thread.currentThread().setName( "DeadLock Detector" );
            // pre-sleep
            try {
                // The first probe waits for the given interval. Later probes use
                // checkIntervalMillis, 10000 ms by default.
                Thread.sleep( intervalMillis );
            } catch( InterruptedException ex ) {
                // An interrupt at any sleep ends the loop after the current pass.
                running = false;
            }
            while( running ) {
                DetectorTask task = new DetectorTask( nextSequence() );
                EventQueue.invokeLater( task );
                // wait to check for equality
                try {
                    Thread.sleep( checkIntervalMillis );
                } catch( InterruptedException ex ) {
                    running = false;
                }

                // if the task has run on the event queue, adopt the event queue's priority
                if( task.getPriority2() > Integer.MIN_VALUE ) {
                    try {
                        if( Thread.currentThread().getPriority() != task.getPriority2() ) {
                            // use the priority of the event queue
                            Thread.currentThread().setPriority( task.getPriority2() );
                        }
                    } catch( SecurityException ex ) {
                        // we are up a certain creek here!
                    }
                }
                if( hasStalled() ) {
                    // now prevent frequent dumps
                    try {
                        // After a dump, waits another 60 seconds, so a lasting stall writes at
                        // most one dump per about 70 seconds.
                        Thread.sleep( 60000 );
                    } catch( InterruptedException ex ) {
                        running = false;
                    }
                }
            }
            running = false;
        }
    }

    // the singleton instance
    private static DeadlockDetector instance = null;

    /**
     * Creates a new instance.
     * 
     * @param dumpDirectory the directory to write dumps into
     */
    private DeadlockDetector( String dumpDirectory ) {
        this.dumpDirectory = dumpDirectory;
    }

    /**
     * Creates a new dump detector using the default dump directory.
     */
    private DeadlockDetector() {
        // The dump directory may be null here. openDumpStream then writes to System.err.
        this( defaultDumpDirectory() );
    }

    /**
     * Gets the default directory to write dumps into.
     * 
     * @return the default directory or null if it cannot be obtained
     */
    private static String defaultDumpDirectory() {
        try {
            String dir = System.getProperty( "java.io.tmpdir" );
            if( dir != null ) {
                File tmpdir = new File( dir );
                // ensure that we can write to it!
                if( !tmpdir.exists() || !tmpdir.canWrite() ) {
                    dir = null;
                }
            }
            return dir;
        } catch( SecurityException ex ) {
            // just use null
            return null;
        }
    }

    /**
     * Initialises the detection thread.
     */
    private void init() {
        // reset sequences to zero
        sequence = 0;
        // Reset together, so a restart does not report a stall left over from an earlier run.
        lastSequence = 0;
        running = true;
    }

    /**
     * Starts the detector thread with the specified interval.
     * 
     * @param intervalMillis the interval between tests
     */
    public void start( long intervalMillis ) {
        init();
        // start th detector thread
        DetectorThread worker = new DetectorThread();
        worker.setInterval( intervalMillis );
        // Each call starts a new thread. The running flag is shared, so stopping one thread stops
        // them all.
        detectorThread = new Thread( worker );
        detectorThread.start();
    }

    /**
     * Obtains the next sequence number.
     * 
     * @return the sequence number.
     */
    private synchronized long nextSequence() {
        // Called only from the detector thread, but synchronized together with setLastSequence,
        // which runs on the event thread.
        return ++sequence;
    }

    /**
     * Records the sequence number last processed by the event queue.
     * 
     * @param lastSequence the sequence number
     */
    private synchronized void setLastSequence( long lastSequence ) {
        this.lastSequence = lastSequence;
    }

    /**
     * Determines whether the queue has stalled.
     * 
     * @return true if the queue has stalled.
     */
    private boolean hasStalled() {
        // The two differ when the last posted task has not run yet. For example, sequence 5 and
        // lastSequence 4 mean the queue did not get to task 5 within the check interval.
        if( lastSequence != sequence ) {
            writeThreadDump();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens a stream for writing the thread dump to.
     * 
     * @return the output stream or the error output if a dump cannot be written.
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
    private OutputStream openDumpStream() {
        if( dumpDirectory != null ) {
            // The name carries the time in milliseconds, so each dump gets a separate file.
            File dumpFile = new File( new File( dumpDirectory ), "thread_dump_" + System.currentTimeMillis() + ".txt" );
            try {
                return new FileOutputStream( dumpFile );
            } catch( FileNotFoundException ex ) {
                // fall through
            }
        }
        // every other failure
        return System.err;
    }

    /**
     * Writes out the thread stack information to a dump file.
     */
    private void writeThreadDump() {
        // Closing the writer at the end also closes the stream. System.err, when it was used as
        // the fallback, is only flushed.
        OutputStream out = openDumpStream();
        PrintWriter writer = new PrintWriter( out );
        Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
        // The header comes before the try block, so it is written even if reading system
        // properties is denied.
        writer.println( "Begin of thread dump, time is " + DateFormat.getInstance().format( new Date() ) );
        try {
            writer.println( "Operating System: " + System.getProperty( "os.name" ) + " " + System.getProperty( "os.version" ) );
            writer.println( "JVM Version     : " + System.getProperty( "java.version" ) );
        } catch( SecurityException ex ) {
            // no accessing informations here
        }
        writer.println();
        if( traces != null ) {
            for( Map.Entry<Thread, StackTraceElement[]> entry : traces.entrySet() ) {
                Thread thread = entry.getKey();
                StackTraceElement[] stack = entry.getValue();
                if( thread != null ) {
                    writer.println( "Thread: '" + thread.getName() + "', State is '" + thread.getState().toString() + "'" );
                }
                if( stack != null ) {
                    for( StackTraceElement element : stack ) {
                        writer.println( "\t" + element );
                    }
                }
                writer.println(); // between threads
            }
        }
        writer.println( "End of thread dump" );
        if( out == System.err ) {
            writer.flush();
        } else {
            writer.close();
        }
    }

    /**
     * Obtains the singleton instance of the detector.
     * 
     * @return the detector instance
     */
    public static DeadlockDetector getInstance() {
        // The instance is created lazily without locking, so only one thread should call this
        // first.
        if( instance == null ) {
            instance = new DeadlockDetector();
        }
        return instance;
    }

    /**
     * Gets the dump directory.
     * 
     * @return the dump directory
     */
    public String getDumpDirectory() {
        return dumpDirectory;
    }
}
