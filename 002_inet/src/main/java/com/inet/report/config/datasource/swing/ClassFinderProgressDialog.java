/*
 * Shows a modal progress dialog while a ClassFinder search runs, and closes it when the search
 * reports completion or the user cancels. showProgress builds the dialog for a Frame or Dialog
 * owner and calls start. start arms a 500 ms Swing timer, starts the finder and then blocks in the
 * modal setVisible call. Each timer tick copies the finder's value and message into the bar and
 * label. Reaching the finder's maximum, the Cancel button, closing the window or pressing Escape
 * all lead to cancel, which stops the timer, interrupts the finder and disposes the dialog so
 * showProgress can return.
 */
package com.inet.report.config.datasource.swing;

import com.inet.report.util.ClassFinder;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * Diese Klasse dient der Visualisierung der Wartezeiten der ClassFinder Suche.
 */
public class ClassFinderProgressDialog
        extends JDialog implements ActionListener {

    /**
     * Returns only after the dialog is disposed, because start ends in the modal setVisible call;
     * any owner that is not a Frame is cast to Dialog.
     */
    public static void showProgress(Window parent, ClassFinder finder) {
        ClassFinderProgressDialog dialog;
        if (parent instanceof Frame) {
            dialog = new ClassFinderProgressDialog((Frame) parent, finder);
        } else {
            dialog = new ClassFinderProgressDialog((Dialog) parent, finder);
        }

        dialog.start();
    }

    private ClassFinder finder = null;
    /**
     * Created in start rather than in a constructor, and cancel uses it, so cancel must only run
     * after start.
     */
    private Timer timer;
    private JLabel messageLabel = new JLabel();
    private JProgressBar progressBar = new JProgressBar();
    private JButton cancelButton = new JButton(DialogTexts.getInstance(
            Locale.getDefault()).getText("cancel"));

    private ClassFinderProgressDialog(Frame parent,
                                      ClassFinder finder) {
        super(parent, finder.getTitle(), true);

        this.finder = finder;
        initComponents();
    }

    private ClassFinderProgressDialog(Dialog parent,
                                      ClassFinder finder) {
        super(parent, finder.getTitle(), true);

        this.finder = finder;
        initComponents();
    }

    private void initComponents() {
        // The bar takes the finder's own range, so updateProgress can pass getValue through
        // unchanged and compare it with getMaximum to detect completion.
        progressBar.setMinimum(finder.getMinimum());
        progressBar.setMaximum(finder.getMaximum());

        // erzeugt alles und fügt es hinzu
        getContentPane().setLayout(new GridBagLayout());
        // Only the label and the bar have horizontal weight 1.0 and stretch; the button uses fill
        // NONE and keeps its preferred size, centered in row 2.
        getContentPane().add(messageLabel,
                             new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                                    GridBagConstraints.CENTER,
                                                    GridBagConstraints.HORIZONTAL,
                                                    new Insets(10, 10, 0, 10), 0, 0));
        getContentPane().add(progressBar,
                             new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                                                    GridBagConstraints.CENTER,
                                                    GridBagConstraints.HORIZONTAL,
                                                    new Insets(10, 10, 5, 10), 0, 0));
        getContentPane().add(cancelButton,
                             new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                                    GridBagConstraints.CENTER,
                                                    GridBagConstraints.NONE,
                                                    new Insets(5, 10, 10, 10), 0, 0));
        setSize(400, 200);//initialisiere Masse
        // Listener
        addWindowListener(new WindowAdapter() {
                // Routing the window close through cancel means closing the window also stops the
                // timer and interrupts the search instead of only hiding the dialog.
                public void windowClosing(WindowEvent e) {
                    cancel();
                }
            });

        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        // escape is the same as "cancel" for us
        progressBar.registerKeyboardAction(this, "escape",
                                           KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                           JComponent.WHEN_IN_FOCUSED_WINDOW); // field has no focus otherwise

        super.setLocationRelativeTo(null);

    }

    private void start() {

        // Swing timers fire on the event thread, so updateProgress may change the label and bar
        // directly.
        timer = new Timer(500, // milliseconds
                          new ActionListener() { // timer handler
                              public void actionPerformed(ActionEvent e) {
                                  updateProgress();
                              }
                          });

        // The timer and the finder must be started before setVisible, because on this modal dialog
        // that call blocks until cancel disposes it.
        timer.start();
        finder.setPriority(Thread.MIN_PRIORITY);//weniger wichtig als dieser Dialog
        finder.start();
        setVisible(true);
    }

    void updateProgress() {
        int value = finder.getValue();
        messageLabel.setText(finder.getMessage());
        progressBar.setValue(value);

        // Completion is found only by polling: with a maximum of 100, the first tick that reads
        // 100 or more closes the dialog, up to about half a second after the finder gets there.
        if (value >= finder.getMaximum()) {
            cancel();
        }
    }

    void cancel() {
        // stop the timer first, its handler references this dialog
        timer.stop();
        finder.interrupt();
        setVisible(false);
        // Disposing ends the modal wait, so start and then showProgress return.
        dispose();
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        String evtname = e.getActionCommand();
        // Only the "escape" command registered on the progress bar closes the dialog; any other
        // command is ignored.
        if (evtname.equals("escape")) {
            // escape means "cancel"
            cancel();
        }
    }
}
