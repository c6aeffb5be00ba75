package com.inet.designer.dialog;

import com.inet.designer.editor.ReportEditor;
import com.inet.designer.fieldbrowser.FieldsBrowser;
import com.inet.designer.i18n.Messages;
import com.inet.swing.DialogPanel;
import com.inet.swing.control.Message;

import javax.swing.JComponent;

/**
 * The designer options as a {@link DialogPanel}, for a host that shows them on a preference page of its own. The
 * options page itself is the {@link DialogSettings} panel.
 */
public class DialogUtils extends DialogPanel {

    private final DialogSettings settings;

    /**
     * Creates the page.
     * 
     * @param initialize true to build and fill the options at once, false to do it in {@link #setUp(DialogUtils)}
     */
    public DialogUtils( boolean initialize ) {
        super( Messages.getMessage( "Designer_Options" ) );
        settings = new DialogSettings( initialize );
    }

    /**
     * Builds and fills the options of the page if this was not done yet.
     * 
     * @param page the page
     */
    public static void setUp( DialogUtils page ) {
        page.settings.init();
    }

    /**
     * Returns the component that shows the options.
     * 
     * @return the options panel
     */
    public JComponent getPanel() {
        return settings;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return settings.getDescription();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String help() {
        return settings.help();
    }

    /**
     * {@inheritDoc} Returns the message of the first invalid input.
     */
    @Override
    public Object check( boolean quiet ) {
        Message message = settings.verify( true );
        return message == null ? null : message.getMessage();
    }

    /**
     * {@inheritDoc} Stores the options in the preferences if all input is valid.
     */
    @Override
    public void ok() {
        // DialogSettings.commit parses the number fields again and relies on a passed verify.
        if( check( false ) == null ) {
            settings.commit();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel() {
        settings.rollback();
    }

    /**
     * Called by the Eclipse plug-in once it has created its fields browser; the dialogs need nothing of it.
     * @param browser the fields browser
     */
    public static void prepareFieldsBrowser( FieldsBrowser browser ) {
    }

    /**
     * Called by the Eclipse plug-in once it has created a report editor; the dialogs need nothing of it.
     * @param editor the report editor
     */
    public static void prepareReportEditor( ReportEditor editor ) {
    }
}
