/*
 * Stand-in for the Swing library's dialog controller: confirms or cancels a dialog panel from outside a dialog.
 */
package com.inet.swing;

/**
 * Confirms or cancels the input of a {@link DialogPanel} that is shown outside of a dialog.
 */
public interface DialogController
{
    /**
     * Checks and takes over the input.
     */
    public void ok();

    /**
     * Discards the input.
     */
    public void cancel();
}
