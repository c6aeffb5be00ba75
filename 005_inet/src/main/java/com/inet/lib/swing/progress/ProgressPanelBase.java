/*
 * Builds the progress panel: a bold message label, a spinner, a progress bar and a Cancel button,
 * laid out with GroupLayout. A Cancel click goes through handleCancel to the overridable onCancel
 * hook. The default hook only stops the spinner through close(). The button, label and bar are
 * protected so subclasses can update them.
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

class ProgressPanelBase extends JPanel
{

    protected JButton cancelButton;

    protected JLabel messageLabel;

    protected JProgressBar progressBar;

    private SpinnerPanel spinner;

    /**
     * Creates new form ProgressPanelBase
     */
    public ProgressPanelBase()
    {
        // The protected component fields stay null until this returns, so subclasses can use them
        // only after super().
        initComponents();
    }

    protected void onCancel( ActionEvent evt )
    {
        close();
    }

    /**
     * Subclasses that implement ProgressView, such as ProgressPanel, use this public method as
     * their close().
     */
    public void close()
    {
        spinner.stopTimer();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        cancelButton = new JButton();
        progressBar = new JProgressBar();
        messageLabel = new JLabel();
        spinner = new SpinnerPanel();

        setBorder( BorderFactory.createBevelBorder( BevelBorder.RAISED ) );

        cancelButton.setText( "Cancel" );
        cancelButton.setActionCommand( "cancel" );
        cancelButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent evt )
            {
                handleCancel( evt );
            }
        } );

        // OR-ing in BOLD keeps any style bit the font already has, such as italic.
        messageLabel.setFont( messageLabel.getFont().deriveFont( messageLabel.getFont().getStyle() | Font.BOLD ) );
        // A single space instead of empty text gives the label one line of height before the first
        // message arrives.
        messageLabel.setText( " " );

        GroupLayout spinnerLayout = new GroupLayout( spinner );
        spinner.setLayout( spinnerLayout );
        // The spinner has no children, so these gaps set its preferred size to 42 by 41. The outer
        // layout places it at that size, and it paints into that area.
        spinnerLayout.setHorizontalGroup( spinnerLayout.createParallelGroup( GroupLayout.Alignment.LEADING ).addGap( 0, 42, Short.MAX_VALUE ) );
        spinnerLayout.setVerticalGroup( spinnerLayout.createParallelGroup( GroupLayout.Alignment.LEADING ).addGap( 0, 41, Short.MAX_VALUE ) );

        GroupLayout layout = new GroupLayout( this );
        this.setLayout( layout );
        // Horizontally, the bar spans the width. Below it, the message label grows beside a fixed
        // 64-pixel gap and the spinner, and the button sits at the trailing edge.
        layout.setHorizontalGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING ).addGroup( layout.createSequentialGroup().addContainerGap().addGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING ).addComponent( progressBar, GroupLayout.DEFAULT_SIZE, 370, Short.MAX_VALUE ).addGroup( layout.createSequentialGroup().addComponent( messageLabel, GroupLayout.DEFAULT_SIZE, 264, Short.MAX_VALUE ).addGap( 64, 64, 64 ).addComponent( spinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ) ).addComponent( cancelButton, GroupLayout.Alignment.TRAILING ) ).addContainerGap() ) );
        // Vertically, the label and spinner are bottom-aligned in one row. Then come an 11-pixel
        // gap, the 24-pixel-high bar, the button and a 15-pixel bottom margin.
        layout.setVerticalGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING ).addGroup( GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup( layout.createParallelGroup( GroupLayout.Alignment.TRAILING ).addComponent( spinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ).addComponent( messageLabel, GroupLayout.DEFAULT_SIZE, 41, Short.MAX_VALUE ) ).addGap( 11, 11, 11 ).addComponent( progressBar, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE ).addPreferredGap( LayoutStyle.ComponentPlacement.RELATED ).addComponent( cancelButton ).addGap( 15, 15, 15 ) ) );
    }// </editor-fold>//GEN-END:initComponents

    private void handleCancel( ActionEvent evt )//GEN-FIRST:event_handleCancel
    {//GEN-HEADEREND:event_handleCancel
        onCancel( evt );
    }//GEN-LAST:event_handleCancel
}
