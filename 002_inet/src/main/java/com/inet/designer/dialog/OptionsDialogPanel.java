/*
 * Opens the Designer options dialog at a requested page. That page, or page 0 if the index is out
 * of range, is initialized and selected before the dialog is created, so it can be shown at once.
 * A searcher is then set up under a lock pane that shows a loading message. When that succeeds, a
 * background thread initializes every page and then updates the searcher, so all pages' components
 * are included. The dialog opens at 900×600, or at bounds previously saved for this class, and its
 * bounds are saved again once setVisible returns.
 */
package com.inet.designer.dialog;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerMessages;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.LineStyleBox;
import com.inet.designer.swing.LineWidthBox;
import com.inet.designer.swing.NumericUnitField;
import com.inet.designer.swing.SizeInputPanel;
import com.inet.designer.swing.fontbox.FontComboBox;
import com.inet.guilib.AsyncCallback;
import com.inet.guilib.LockPane;
import com.inet.swing.control.Control;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlManager;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Initializable;
import com.inet.swing.search.Searcher;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * This content is shown in the Designer-Options dialog.
 * <p>
 * Builds and shows a {@link ControlDialog} in it's constructor.
 * 
 */
public class OptionsDialogPanel extends ControlPanel
{

    /**
     * Supplies the option pages; the initializer thread reads it again.
     */
    private ControlManager controlManager;
    private ControlDialog dialog;

    public OptionsDialogPanel(int optionsPageIndex, ControlManager controlManager)
    {
        super(Messages.getMessage("DesignerMenuBar.Options"));
        this.controlManager = controlManager;

        showDialog(optionsPageIndex);
    }

    /**
     * Built inside the lock-pane callback and handed to the dialog.
     */
    private Searcher searcher;

    /**
     * Creates and shows the dialog as a {@link ControlDialog}
     */
    private void showDialog(int optionsPageIndex)
    {
        // An index outside the page list throws ArrayIndexOutOfBoundsException, which is caught
        // below to fall back to page 0.
        try
        {
            Control control = controlManager.getControl(optionsPageIndex);
            if (control instanceof Initializable)
                ((Initializable)control).init();
            controlManager.setSelected(control);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // optionsPageIndex is out of range
            // use the first page as default
            Control control = controlManager.getControl(0);
            if (control instanceof Initializable)
                ((Initializable)control).init();
            controlManager.setSelected(control);
        }

        dialog = ControlDialog.create(controlManager, DesignerFrame.instance.getDesktopPane(),
                                      Messages.getMessage("DesignerMenuBar.Options"),
                                      "North");
        dialog.setName("designer_options");
        
        LockPane.callAtomic(dialog, new AsyncCallback<Object[], Void>(0)
        {
            @Override
            public Object[] call() throws Exception
            {
                setMessage(Messages.getMessage("DesignerOptionsDialog.loading"));

                searcher = new Searcher();
                // Components of these classes and these names are excluded from search matches:
                // unit and line-style editors, the separator row of the default-values list, title
                // panel texts and status bar elements.
                searcher.addIgnoreMatch(LineStyleBox.class.getName());
                searcher.addIgnoreMatch(LineWidthBox.class.getName());
                searcher.addIgnoreMatch(SizeInputPanel.class.getName());
                searcher.addIgnoreMatch(NumericUnitField.class.getName());
                searcher.addIgnoreMatch(FontComboBox.class.getName());
                searcher.addIgnoreMatch("ENTRY_SEPARATOR"); //DefaultValues.Separator component
                searcher.addIgnoreMatch("DefaultDesignerOptions_cmbboxDefaultUnits");
                searcher.addIgnoreMatch("InetTitlePanel.Title");
                searcher.addIgnoreMatch("InetTitlePanel.Description");
                searcher.addIgnoreMatch("com.inet.lib.Statusbar"); // Statusbar elements

                dialog.setSearcher(searcher);
                // The searcher reaches onSuccess as element 0 of this array.
                return new Object[]{searcher};

            }

            @Override
            public void onFailure(Throwable caught)
            {
                DesignerMessages.showError(caught);
            }

            @Override
            public void onSuccess(Object[] result)
            {
                startInitializer(result);
            }

            /**
             * Initializes all option pages in an extra thread and updates the searcher afterwards.
             * 
             * @param result the result of {@link #call()}, holding the searcher
             */
            public void startInitializer(final Object[] result)
            {
                final Searcher searcher = (Searcher)result[0];
                // Runs off the event thread so building every page doesn't hold up the dialog.
                // Pages whose init checks isInit, such as DefaultValuesPanel, are not rebuilt if
                // already initialized. update runs only after every page's init has returned, so
                // it sees all their components.
                new Thread(null, null, "Searcher initializer Thread")
                {
                    @Override
                    public void run()
                    {
                        for (int c = 0; c < controlManager.getControlCount(); c++)
                        {
                            ((Initializable)controlManager.getControl(c)).init();
                        }
                        searcher.update();
                    }
                }.start();
            }
        });

        dialog.setPreferredSize(new Dimension(900, 600));
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());

        // Saved bounds, when present, replace the packed size and the position set above.
        Rectangle bounds = DesignerApp.getBounds(getClass());
        if (bounds != null)
            dialog.setBounds(bounds);

        dialog.setVisible(true);
        // Records the bounds once setVisible returns, so the next opening can reuse them.
        DesignerApp.setBounds(getClass(), dialog.getBounds());
    }
}
