package com.inet.designer;

/**
 * This {@link Exception} will be thrown, if the user does not press the OK-Button
 * in a GUI
 *
 */
final public class DialogCanceledException extends Exception
{
  public DialogCanceledException()
  {
    // Fixed message; the exception only marks that a dialog was left without OK.
    super("Dialog canceled");
  }

}
