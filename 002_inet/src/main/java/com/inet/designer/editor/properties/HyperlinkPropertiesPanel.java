/*
 * Edits the hyperlink URL of the selected report objects as a text field plus a target formula
 * button, with a browse button that fills the field with a file URL. loadSelection compares each
 * selected HyperlinkProperties with the first one and shows either the shared value or an empty
 * tristate control. commit writes back to every selected object only those controls that are not
 * tristate. setEnabled passes the state on to the child controls.
 */
package com.inet.designer.editor.properties;

import com.inet.designer.dialog.ChartAware;
import com.inet.designer.editor.EditorSelection;
import com.inet.designer.DesignerIcons;
import com.inet.designer.i18n.Messages;
import com.inet.lib.swing.widgets.TristateTextField;
import com.inet.report.FormulaField;
import com.inet.report.HyperlinkProperties;
import com.inet.swing.InetTitleLine;
import com.inet.swing.LaF;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

/**
 * This class is a GUI panel represents {@link HyperlinkProperties properties of a hyperlink}.<br>
 * Properties: URL, target
 */
public class HyperlinkPropertiesPanel extends PropertyEditorPanel
{

    /**
     * Formula button bound to the URL field; loadSelection fills it from each object's hyperlink
     * URL formula, and commit writes it back.
     */
    private ChartAware targetFormulaField = new ChartAware(null, 11, "target");

    private TristateTextField urlField = new TristateTextField();

    private JButton browseButton = LaF.BUTTONFACTORY.createPlainButton(Messages.getMsg("DPropertiesHyperlink.Browse_"));

    private JLabel urlLabel = new JLabel("URL:");

    private final InetTitleLine locationTitleLine = new InetTitleLine(Messages.getMsg("DPropertiesHyperlink.Location"));

    /**
     * Creates a new hyperlink properties panel.
     */
    public HyperlinkPropertiesPanel()
    {
        super(Messages.getMsg("DPropertiesHyperlink.Hyperlink"));
        // add components to the panel
        initLayout();
    }

    /**
     * Initializes the layout of the panel.
     */
    private void initLayout()
    {
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new GridBagLayout());
        add(locationTitleLine, new GridBagConstraints(0, 0, 4, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0,
                                                      0));
        // row 1
        add(urlLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
        // Only the URL field has weight 1 in both directions, so it takes the spare width and
        // height while its NORTHWEST anchor keeps the row at the top.
        add(urlField, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 0), 0, 0));
        add(browseButton, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
        add(targetFormulaField, new GridBagConstraints(3, 1, 1, 1, 0., 0., GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0,
                                                       0));

        // bind the url field to its formula button
        bindTextField(urlField, targetFormulaField);
        // The browse button only changes the field's text; nothing is written to the report until
        // commit.
        browseButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                browseForFile();
            }
        });
    }

    /**
     * @see PropertyEditorPanel#loadSelection(com.inet.designer.editor.EditorSelection)
     */
    @Override
    public void loadSelection(EditorSelection selection)
    {
        super.loadSelection(selection);
        Object[] selected = selection.getSelectedObjects();

        boolean sameUrl = true;
        String url = null;
        boolean sameUrlFormula = true;
        FormulaField urlFormula = null;

        HyperlinkProperties[] hyperlinks = new HyperlinkProperties[selected.length];
        for (int i = 0; i < selected.length; i++)
        {
            // Every selected object must implement HyperlinkProperties, or this cast throws
            // ClassCastException.
            hyperlinks[i] = (HyperlinkProperties)selected[i];
            if (i == 0)
            {
                url = hyperlinks[i].getHyperlinkUrl();
                urlFormula = copyField(hyperlinks[i].getHyperlinkUrlFormula());
            }
            else
            {
                // The first object's URL is the reference; one differing object makes the URL
                // mixed.
                if (stringsDiffer(url, hyperlinks[i].getHyperlinkUrl()))
                    sameUrl = false;

                if (formulasDiffer(urlFormula, hyperlinks[i].getHyperlinkUrlFormula()))
                    sameUrlFormula = false;
            }
        }

        // apply settings
        if (sameUrl)
        {
            urlField.setText(url);
            urlField.setTristate(false);
        }
        else
        {
            // A mixed URL shows an empty tristate field, and commit then leaves each object's URL
            // as it is.
            urlField.setText("");
            urlField.setTristate(true);
        }

        if (sameUrlFormula)
        {
            // The tristate flag is reset here, so a previous mixed selection does not make
            // commit skip the formula.
            targetFormulaField.setFormula(urlFormula);
            targetFormulaField.setTristate(false);
        }
        else
        {
            targetFormulaField.setFormula(null);
            targetFormulaField.setTristate(true);
        }
    }

    /**
     * @return the key to the help for this panel
     */
    @Override
    public String help()
    {
        return "P_Hyperlink";
    }

    /**
     * @see PropertyEditorPanel#commit()
     */
    @Override
    public void commit()
    {
        // All casts run before any object is changed, so an unsuitable object in the selection
        // stops commit before anything is written.
        Object[] selected = getSelection().getSelectedObjects();
        HyperlinkProperties[] hyperlinks = new HyperlinkProperties[selected.length];
        for (int i = 0; i < selected.length; i++)
        {
            hyperlinks[i] = (HyperlinkProperties)selected[i];
        }
        for (int x = 0; x < hyperlinks.length; x++)
        {
            // The tristate tests give the same result for every object, so each control is either
            // written to the whole selection or to none of it.
            if (!urlField.isTristate())
                hyperlinks[x].setHyperlinkUrl(urlField.getText());
            if (!targetFormulaField.isTristate())
                hyperlinks[x].setHyperlinkUrlFormula(copyField(targetFormulaField.getFormula()));
        }
    }

    /**
     * Lets the user choose one file from the file system.
     */
    private void browseForFile()
    {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            urlField.setText("file:///" + chooser.getSelectedFile().toString());
        }
    }

    @Override
    public void cleanUp()
    {
        cleanUpEditors(this);
    }

    public Icon getIcon()
    {
        return DesignerIcons.getIcon("large/hyperlink_32.gif");
    }

    public String getDescription()
    {
        return Messages.getMsg("DPropertiesHyperlink.description");
    }

    @Override
    public void setEnabled(boolean enable)
    {
        // Disabling a Swing container does not disable its children, so each control is switched
        // here as well.
        super.setEnabled(enable);
        urlField.setEnabled(enable);
        browseButton.setEnabled(enable);
        targetFormulaField.setEnabled(enable);
    }
}
