package com.inet.report.filechooser.manage;

import com.inet.guilib.AsyncCallback;
import com.inet.report.filechooser.i18n.Messages;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * An async callback which accepts a string result.
 */
public abstract class DialogCallback extends AsyncCallback<String, Void>
{

    private JDialog dialog;

    private Object value;

    /**
     * Computes the result; a non-null result is shown as error message.
     *
     * @return the error message or null
     * @throws Exception if the computation fails
     */
    public abstract String compute() throws Exception;

    /**
     * Shows the result as error message, or closes the dialog if there is none.
     *
     * @param result the error message or null
     */
    public void showResult(String result)
    {
        // A non-null result is an error message: it is shown and the dialog stays open so the
        // input can be corrected. Null counts as success and closes the dialog.
        if (result != null)
        {
            JOptionPane.showMessageDialog(dialog, result, Messages.get("gui.label.error"), JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            // The dialog may be unset or already closed; in that case nothing is disposed.
            if (dialog != null && dialog.isShowing())
            {
                dialog.dispose();
            }
        }
    }

    @Override
    public void onFailure(Throwable error)
    {
        // The failure is reported like an error result, and the dialog is left open.
        JOptionPane.showMessageDialog(dialog, error.getMessage(), Messages.get("gui.label.error"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Stores a value.
     *
     * @param value the object
     */
    public void setValue(Object value)
    {
        this.value = value;
    }

    /**
     * Returns the value of the callback
     *
     * @return the value
     */
    public Object getValue()
    {
        return value;
    }

    /**
     * @param dialog the dialog to set
     */
    public void setDialog(JDialog dialog)
    {
        this.dialog = dialog;
    }

    /**
     * @return the dialog
     */
    public JDialog getDialog()
    {
        return dialog;
    }

    /*
     * (non-Javadoc)
     * @see com.inet.guilib.AsyncCallback#onSuccess(java.lang.Object)
     */
    @Override
    public void onSuccess(String result)
    {
        showResult(result);
    }

    /**
     * call runs compute, whose result is passed to onSuccess and then to showResult.
     */
    public String call() throws Exception
    {
        return compute();
    }

}
