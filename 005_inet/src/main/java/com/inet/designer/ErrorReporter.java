/*
 * Reports errors by always writing them to DesignerLog and, when DesignerUtils.isConnectOnOpen()
 * is true, also showing a JErrorDialog over the current Designer's desktop pane. Both reportError
 * variants run the dialog code on the event dispatch thread, blocking any other calling thread
 * until it returns. The remaining hooks cast their Object arguments to the expected Swing or
 * designer types and read one value, while action registration does nothing.
 */
package com.inet.designer;

import com.inet.designer.swing.ZoomableItem;
import com.inet.designer.swing.fontbox.FontBoxItem;
import com.inet.designer.util.DesignerLog;
import com.inet.lib.util.StringFunctions;
import com.inet.viewer.JErrorDialog;

import java.lang.reflect.InvocationTargetException;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JDesktopPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;

/**
 * Reports errors to the log and with the class JErrorDialog
 */
public class ErrorReporter implements DesignerHooks
{

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isEnabled()
  {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void reportError( final String headline, final String message )
  {
    try
    {
      // On the EDT the dialog code runs directly, because SwingUtilities.invokeAndWait throws an
      // Error when called from the event dispatch thread itself.
      if( SwingUtilities.isEventDispatchThread() )
      {
        showErrorDialog( headline, message );
      }
      else
      {
        // invokeAndWait blocks this thread until showErrorDialog returns; an exception thrown
        // inside it arrives wrapped in InvocationTargetException and is only logged, not rethrown.
        SwingUtilities.invokeAndWait( new Runnable()
        {

          @Override
          public void run()
          {
            showErrorDialog( headline, message );
          }
        } );
      }
    }
    catch( InvocationTargetException e )
    {
      DesignerMessages.logException( null, e );
    }
    catch( InterruptedException e )
    {
      DesignerMessages.logException( null, e );
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void reportError( final String headline, final Throwable throwable )
  {
    try
    {
      if( SwingUtilities.isEventDispatchThread() )
      {
        showErrorDialog( headline, throwable );
      }
      else
      {
        SwingUtilities.invokeAndWait( new Runnable()
        {

          @Override
          public void run()
          {
            showErrorDialog( headline, throwable );
          }

        } );
      }
    }
    catch( InvocationTargetException e )
    {
      DesignerMessages.logException( null, e );
    }
    catch( InterruptedException e )
    {
      DesignerMessages.logException( null, e );
    }
  }

  private void showErrorDialog( String headline, Throwable throwable )
  {
    String msg;
    if( headline != null )
    {
      msg = headline;
    }
    else
    {
      // Without a headline, the log headline falls back to the throwable's message, or to its
      // class name when that message is null, e.g. "java.lang.NullPointerException".
      msg = throwable.getMessage() == null ? throwable.getClass().getName() : throwable.getMessage();
    }
    
    logError( msg, StringFunctions.traceToString( throwable ) );
    // Logging above always happens; the dialog appears only when isConnectOnOpen returns true.
    if( DesignerUtils.isConnectOnOpen() )
    {
      JErrorDialog.showError( getParentPane(), throwable );
    }
  }

  private void showErrorDialog( String headline, String msg )
  {
    logError( headline, msg );
    
    if( DesignerUtils.isConnectOnOpen() )
    {
      JErrorDialog.showError( getParentPane(), headline, msg );
    }
  }

  private JDesktopPane getParentPane()
  {
    JDesktopPane pane = null;
    // With no current Designer the pane stays null, so the dialog is shown without a parent pane.
    if( Designer.current != null )
    {
      pane = Designer.current.getDesktopPane();
    }
    return pane;
  }

  private void logError( String headline, String message )
  {
    DesignerLog.write( "<<< Designer shows error" );
    if( headline != null )
    {
      DesignerLog.write( "Headline: " + headline );
    }
    if( message != null )
    {
      DesignerLog.write( "Message: " + message );
    }
    DesignerLog.write( ">>>" );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getFontLabel( Object configuration )
  {
    // The configuration must be a FontBoxItem, otherwise the cast throws ClassCastException.
    FontBoxItem fontBoxItem = (FontBoxItem)configuration;
    return fontBoxItem.getLabel();
  }

  @Override
  public SimpleAttributeSet getDefaultAttributes()
  {
    return DesignerUtils.copyDefaultAttributes();
  }

  @Override
  public void registerAction( InputMap inputMap, ActionMap actionMap, Action action )
  {
    // nothing to do
  }

  @Override
  public void unregisterAction( InputMap inputMap, ActionMap actionMap, Action action )
  {
    // nothing to do
  }

  @Override
  public int getZoomLevel( Object item )
  {
    // The item must be a ZoomableItem; any other type makes the cast throw ClassCastException.
    ZoomableItem item2 = (ZoomableItem)item;
    return item2.getZoomLevel();
  }

  @Override
  public boolean isSelected2( String name, Object button )
  {
    // The name argument is ignored; only the toggle button's own selection state decides the
    // result.
    JToggleButton button2 = (JToggleButton)button;
    return button2.isSelected();
  }
}
