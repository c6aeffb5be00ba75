package com.inet.designer;

import com.inet.annotations.InternalApi;
import com.inet.guilib.LockPane;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JOptionPane;

/**
 * This contains main method to start the Designer. The main tasks are
 * <li> Prepare the System properties
 * <li> Run the Startup class
 */
@InternalApi
public final class Main
{

 /*
  * Check the runtime version
  * 
  * <li>If the version is too old an error message is shown.
  * <li>If the version is too new an error message is shown, because it has never been tested.
  * In both cases the start is not cancelled.
  */
  static
  {
    try
    {
      AccessController.doPrivileged( new PrivilegedAction<String>()
      {
        @Override
        public String run()
        {
          String version = System.getProperty( "java.vm.specification.version" );
          // Throws NumberFormatException for version strings that are not a plain decimal; the
          // outer catch then skips the check. Parsing as double keeps "1.8" below 1.8's threshold
          // test exact, while plain "11" or "17" compare as whole numbers.
          double verValue = Double.parseDouble( version );
          
          String error = null;
          if( verValue < 1.8 )
          {
            String minVersion = "1.8";
            error = "Your Java version "
                + version
                + " is too old. Please try a newer version of Java. The minimum version is " + minVersion
                + "\nCurrent Java installation directory: " + System.getProperty( "java.home" );
          }
          else if( verValue >= 16 )
          {
            String verString = "15";
            error = "Your Java version "
                + version
                + " is too new and has never been tested with this software. Please update to the latest version "
                + "of the product or switch to Java version " + verString
                + "\nCurrent Java installation directory: " + System.getProperty( "java.home" );
          }
          
          if( error != null )
          {
            // Without a display a dialog would throw HeadlessException, so the message goes to std
            // err instead.
            if( GraphicsEnvironment.isHeadless() )
            {
              System.err.println( error );
            }
            else
            {
              // the message is not localized
              JOptionPane.showMessageDialog( null, error, "Setup Error", JOptionPane.ERROR_MESSAGE );
            }
          }
          // The returned value is unused; the action exists only for its side effects under
          // elevated privileges.
          return null;
        }
      } );
    }
    catch( Throwable e )
    {
      // a failing version check must not prevent the start
      e.printStackTrace( System.err );
    }
  }

  /**
   * The main entry point. Prepares the system properties and runs the startup.
   * 
   * @param args
   *          The main arguments.
   */
  public final static void main( String[] args )
  {
    try
    {
      LockPane.setInverse( true );
      
      try
      {
        // Set before the startup so the HTTP and macOS menu code read the values when they first
        // initialize.
        System.setProperty( "jdk.http.ntlm.transparentAuth", "allHosts" );
        System.setProperty( "com.apple.mrj.application.apple.menu.about.name", "i-net Designer" );
      }
      catch( SecurityException e )
      {
        // A security manager may forbid setting properties; the start continues without them.
        e.printStackTrace();
      }
      
      //we need to start the startup within a try section to make sure the caller of this static method can catch the errors
      launchStartup( args );
    }
    catch( Throwable e )
    {
      e.printStackTrace();

      // Shown even when headless, where the dialog call itself would throw out of this handler
      // before the exit.
      JOptionPane.showMessageDialog( null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE );
      // Exit code 1 signals a failed start to the calling script or launcher.
      System.exit( 1 );
    }
  }

  /**
   * Instantiate and run the startup class
   * <p>
   * The reason to throw any exception, error or throwable is that we need to
   * surround this call with a try...catch in the caller of this static method!
   * We simply don't know what happens here.
   *
   * @param args the arguments that were provided to the main() call
   * @throws java.lang.IllegalAccessException
   * @throws java.lang.reflect.InvocationTargetException
   * @throws java.lang.NoSuchMethodException
   * @throws java.lang.Throwable
   * @throws java.lang.ClassNotFoundException
   */
  private static void launchStartup( String[] args )
      throws IllegalAccessException,
      InvocationTargetException,
      NoSuchMethodException,
      Throwable,
      ClassNotFoundException
  {
    // Any throwable from the startup is propagated so the catch in main can report it and exit.
    Startup.main( args );
  }

}
