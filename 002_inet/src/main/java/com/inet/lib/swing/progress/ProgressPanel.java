/*
 * Lays out a raised panel with a bold status label, an animated spinner beside it, a progress bar
 * below and a right-aligned cancel button. Subclasses fill the protected button, label and bar and
 * react to cancel clicks by overriding onCancel. The panel creates its spinner and owns it, and
 * stopSpinner is the way to halt the spinner's animation timer from outside.
 */
package com.inet.lib.swing.progress;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.border.BevelBorder;

/**
 * Default panel to show the progress of an operation. It provides a progress bar, a status message, an animator and a
 * cancel button.
 */
class ProgressPanel extends JPanel {

    protected JButton cancelButton;

    protected JLabel messageLabel;

    protected JProgressBar progressBar;

    /**
     * Create a new progress panel.
     */
    public ProgressPanel() {
        buildUi();
    }

    /**
     * Hook run on a cancel click; this version stops the spinner. DefaultProgressView overrides it
     * and does not call this version.
     */
    protected void onCancel( ActionEvent evt ) {
        stopSpinner();
    }

    /**
     * The spinner is created by buildUi during construction, so this can be called as soon as the
     * constructor has returned.
     */
    public void stopSpinner() {
        spinner.stopTimer();
    }

    private SpinnerPanel spinner;

    private void buildUi() {
        cancelButton = new JButton();
        progressBar = new JProgressBar();
        messageLabel = new JLabel();
        spinner = new SpinnerPanel();

        setBorder( BorderFactory.createBevelBorder( BevelBorder.RAISED ) );

        cancelButton.setText( "Cancel" );
        cancelButton.setActionCommand( "cancel" );
        // The click goes through cancelClicked to the overridable onCancel, so subclasses decide
        // what a cancel does.
        cancelButton.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                cancelClicked( evt );
            }
        } );

        // The OR keeps any existing style bits, such as italic, while adding bold.
        messageLabel.setFont( messageLabel.getFont().deriveFont( messageLabel.getFont().getStyle() | Font.BOLD ) );
        // A single space gives the label the height of a text line before the first message
        // arrives.
        messageLabel.setText( " " );

        GroupLayout spinnerLayout = new GroupLayout( spinner );
        spinner.setLayout( spinnerLayout );
        // The spinner has no children; these gaps give it a preferred size of 42 by 41 pixels, and
        // the spinner draws its segments to fit the size it paints at.
        spinnerLayout.setHorizontalGroup(
        spinnerLayout.createParallelGroup( GroupLayout.Alignment.LEADING )
        .addGap( 0, 42, Short.MAX_VALUE ) );
        spinnerLayout.setVerticalGroup(
        spinnerLayout.createParallelGroup( GroupLayout.Alignment.LEADING )
        .addGap( 0, 41, Short.MAX_VALUE ) );

        GroupLayout panelLayout = new GroupLayout( this );
        setLayout( panelLayout );
        // Horizontally, the progress bar spans the full width, the message, a fixed 64-pixel gap
        // and the spinner share one row, and the cancel button sits on the right edge.
        panelLayout.setHorizontalGroup(
        panelLayout.createParallelGroup( GroupLayout.Alignment.LEADING )
        .addGroup( panelLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup( panelLayout.createParallelGroup( GroupLayout.Alignment.LEADING )
        .addComponent( progressBar, GroupLayout.DEFAULT_SIZE, 370, Short.MAX_VALUE )
        .addGroup( panelLayout.createSequentialGroup()
        .addComponent( messageLabel, GroupLayout.DEFAULT_SIZE, 264, Short.MAX_VALUE )
        .addGap( 64, 64, 64 )
        .addComponent( spinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ) )
        .addComponent( cancelButton, GroupLayout.Alignment.TRAILING ) )
        .addContainerGap() ) );
        // Vertically, the spinner and message are bottom-aligned, then come an 11-pixel gap, the
        // progress bar at a fixed 24 pixels, a related gap, the cancel button and a 15-pixel
        // bottom margin.
        panelLayout.setVerticalGroup(
        panelLayout.createParallelGroup( GroupLayout.Alignment.LEADING )
        .addGroup( GroupLayout.Alignment.TRAILING, panelLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup( panelLayout.createParallelGroup( GroupLayout.Alignment.TRAILING )
        .addComponent( spinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
        .addComponent( messageLabel, GroupLayout.DEFAULT_SIZE, 41, Short.MAX_VALUE ) )
        .addGap( 11, 11, 11 )
        .addComponent( progressBar, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE )
        .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
        .addComponent( cancelButton )
        .addGap( 15, 15, 15 ) ) );
    }

    private void cancelClicked( ActionEvent evt ) {
        onCancel( evt );
    }

}
