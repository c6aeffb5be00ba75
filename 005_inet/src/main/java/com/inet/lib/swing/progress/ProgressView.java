/*
 * Contract for a progress display that is refreshed from its model, reports cancel actions and can
 * be closed.
 */
package com.inet.lib.swing.progress;

import java.awt.Component;
import java.awt.event.ActionListener;

public interface ProgressView
{
    void refresh();

    void addActionListener( ActionListener l );

    Component getComponent();

    void setCancelEnabled( boolean cancelEnabled );

    void close();
}
