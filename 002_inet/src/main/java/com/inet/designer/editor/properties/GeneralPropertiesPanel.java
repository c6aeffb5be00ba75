/*
 * Edits the flags shared by report objects: suppress, suppress-if-duplicated, keep-together and
 * can-grow with its line limit, plus tooltip text, each as a fixed value and an optional formula
 * button. loadSelection reads every selected GeneralProperties and compares each value with the
 * first object's, then shows either the shared value or an empty tristate (mixed) control. commit
 * passes each selected object through applyTo, which writes back only the controls that are not
 * mixed. The allTextValued flag, set during loading, is shared with the can-grow listener so the
 * line limit stays locked at one after later toggles. Checkbox listeners keep each formula
 * button's default in step with its box, and PROP_TEXT_ROTATION events switch the can-grow
 * controls through updateForRotation.
 */
package com.inet.designer.editor.properties;

import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.ChartAware;
import com.inet.designer.editor.EditorSelection;
import com.inet.designer.i18n.Messages;
import com.inet.lib.swing.widgets.TristateCheckBox;
import com.inet.lib.swing.widgets.TristateTextField;
import com.inet.report.Element;
import com.inet.report.FieldElement;
import com.inet.report.FormulaField;
import com.inet.report.GeneralProperties;
import com.inet.report.Section;
import com.inet.swing.InetTitleLine;
import com.inet.swing.NumericTextField;
import com.inet.swing.control.Message;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.lang.reflect.Proxy;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class is a GUI panel represents general Properties.<br>
 * Common properties as 'Can Grow', 'Keep Object Together', etc.<br>
 * {@link GeneralPropertiesPanel} implements {@link #propertyChange(PropertyChangeEvent)} to react changes of ({@link Proxy}) elements and update the
 * 'Can Grow' value for PropertyEditor
 */
public class GeneralPropertiesPanel extends PropertyEditorPanel
{

    /**
     * Reset to true by each loadSelection and cleared by any selected object that is not a
     * FieldElement, or whose value type is neither 6 nor 7; while it stays true, the line-limit
     * field is disabled and set to 1, both after loading and whenever can grow is toggled.
     */
    private boolean allTextValued = true;

    /**
     * Formula button for can grow; its default value follows the checkbox through the item
     * listener in initLayout, and loadSelection disables it together with the checkbox.
     */
    private ChartAware canGrowFormulaField = new ChartAware(null, 8, "can grow");

    private ChartAware keepTogetherFormulaField = new ChartAware(null, 8, "keep together");

    private ChartAware suppressFormulaField = new ChartAware(null, 8, "suppress");

    private ChartAware suppressIfDuplicatedFormulaField = new ChartAware(null, 8, "suppress if duplicated");

    /**
     * Formula button for the tooltip text; initLayout gives it an empty-string default instead of
     * a Boolean one.
     */
    private ChartAware toolTipFormulaField = new ChartAware(null, 11, "quick info text");

    /**
     * Besides mirroring its value into the formula default, toggling this box re-enables or
     * disables the line limit and keep-together controls through updateEnabledState.
     */
    private TristateCheckBox canGrowCheckBox = TristateCheckBox.create(Messages.getMsg("DPropertiesGeneral.Can_Grow"));

    private TristateCheckBox keepTogetherCheckBox = TristateCheckBox.create(Messages.getMsg("DPropertiesGeneral.Keep_Object_Together"));

    private TristateCheckBox suppressCheckBox = TristateCheckBox.create(Messages.getMsg("Suppress"));

    private TristateCheckBox suppressIfDuplicatedCheckBox = TristateCheckBox.create(Messages.getMsg("DPropertiesGeneral.Suppress_If"));

    private JLabel maxLinesLabel = new JLabel(Messages.getMsg("DPropertiesGeneral.Maximum_Number_of"));

    private JLabel toolTipLabel = new JLabel(Messages.getColonLabel("DPropertiesGeneral.Tool_Tip_Text"));

    /**
     * Can-grow line limit; typing or deleting in it triggers requestVerify, and verify checks its
     * content differently depending on whether it is tristate.
     */
    private NumericTextField maxLinesField = new NumericTextField();

    /**
     * Shows the shared tooltip text, or stays empty and tristate when the selected objects
     * disagree, in which case applyTo leaves their texts alone.
     */
    private TristateTextField toolTipField = new TristateTextField();

    private final InetTitleLine commonTitleLine = new InetTitleLine(Messages.getMsg("Common"));

    /**
     * Creates a new general properties panel.
     */
    public GeneralPropertiesPanel()
    {
        super(Messages.getMsg("DPropertiesGeneral.General"));

        initLayout();
        addChangeListener(this);
    }

    private void initLayout()
    {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        /*
         * ActionListener
         */
        suppressCheckBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Action listeners fire on user clicks, so the suppress formula default is
                // refreshed only when the user changes the box, not when loadSelection sets it.
                suppressFormulaField.setDefaultValue(suppressCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
            }
        });
        suppressIfDuplicatedCheckBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                suppressIfDuplicatedFormulaField.setDefaultValue(suppressIfDuplicatedCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
            }
        });
        /*
         * ItemListener
         */
        keepTogetherCheckBox.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // An item listener also fires when setSelected changes the state, so this default
                // is refreshed during loadSelection as well as on clicks.
                keepTogetherFormulaField.setDefaultValue(keepTogetherCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
            }
        });
        canGrowCheckBox.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // Runs before the default is updated; it enables or disables the line limit and
                // keep-together for the new can-grow state.
                updateEnabledState(e);
                canGrowFormulaField.setDefaultValue(canGrowCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
            }
        });
        maxLinesLabel.setToolTipText(null);
        maxLinesField.setColumns(5);
        maxLinesField.setOnlyPositivNumbersAllowed(true);
        maxLinesField.getDocument().addDocumentListener(new DocumentListener()
        {

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                // Verification runs on every insert or remove unless the SILENT client property
                // holds the Boolean.TRUE instance; != compares identity, so only that exact
                // constant mutes it.
                if (Boolean.TRUE != maxLinesField.getClientProperty("SILENT"))
                {
                    requestVerify();
                }
            }

            @Override
            public void insertUpdate(DocumentEvent e)
            {
                if (Boolean.TRUE != maxLinesField.getClientProperty("SILENT"))
                {
                    requestVerify();
                }
            }

            // Attribute changes leave the text as it is, so there is nothing to verify here.
            @Override
            public void changedUpdate(DocumentEvent e)
            {
                // Do nothing.
            }
        });

        // Unlike the four boolean buttons, whose defaults are set by checkbox listeners, the
        // tooltip button gets a fixed empty-text default once.
        toolTipFormulaField.setDefaultValue("");

        // component names
        suppressCheckBox.setName("DPropertiesGeneral_chkSuppress");
        suppressIfDuplicatedCheckBox.setName("DPropertiesGeneral_chkSuppressIfDuplicated");
        keepTogetherCheckBox.setName("DPropertiesGeneral_chkKeepTogether");
        canGrowCheckBox.setName("DPropertiesGeneral_chkCanGrow");

        suppressFormulaField.setName("DPropertiesGeneral_btnSuppress");
        suppressIfDuplicatedFormulaField.setName("DPropertiesGeneral_btnSuppressIfDuplicated");
        keepTogetherFormulaField.setName("DPropertiesGeneral_btnKeepTogether");
        canGrowFormulaField.setName("DPropertiesGeneral_btnCanGrow");
        toolTipFormulaField.setName("DPropertiesGeneral_btnToolTip");

        maxLinesField.setName("DPropertiesGeneral_txtMaximumLineNumber");
        toolTipField.setName("DPropertiesGeneral_txtToolTip");

        /*
         * Combine components
         */
        add(commonTitleLine, new GridBagConstraints(0, 0, 4, 1, 0., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0),
                                                    0, 0));
        // Each flag row puts its checkbox across columns 0 to 2 and its formula button
        // right-aligned in column 3, with 10 pixels between rows.
        add(suppressCheckBox, new GridBagConstraints(0, 1, 3, 1, 0., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
        add(suppressFormulaField, new GridBagConstraints(3, 1, 1, 1, 0., 0., GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0,
                                                         0));
        add(suppressIfDuplicatedCheckBox, new GridBagConstraints(0, 2, 3, 1, 0., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                                 new Insets(0, 0, 10, 0), 0, 0));
        add(suppressIfDuplicatedFormulaField, new GridBagConstraints(3, 2, 1, 1, 0., 0., GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                                                                     new Insets(0, 10, 10, 0), 0, 0));
        add(keepTogetherCheckBox, new GridBagConstraints(0, 3, 3, 1, 0., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0,
                                                         0));
        add(keepTogetherFormulaField, new GridBagConstraints(3, 3, 1, 1, 0., 0., GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 10, 10, 0),
                                                             0, 0));
        add(canGrowCheckBox, new GridBagConstraints(0, 4, 3, 1, 0., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
        add(canGrowFormulaField, new GridBagConstraints(3, 4, 1, 1, 0., 0., GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0,
                                                        0));
        // The line-limit label gets a 20-pixel left inset, indenting it under the can-grow row it
        // belongs to.
        add(maxLinesLabel, new GridBagConstraints(0, 5, 1, 1, 0., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 20, 10, 0), 0, 0));
        add(maxLinesField, new GridBagConstraints(1, 5, 2, 1, 0., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 0), 0,
                                                  0));
        add(toolTipLabel, new GridBagConstraints(0, 6, 1, 1, 0., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
        // Only the tooltip field has horizontal weight 1, so it takes all the spare width of the
        // panel.
        add(toolTipField, new GridBagConstraints(1, 6, 2, 1, 1., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 0), 0,
                                                 0));
        add(toolTipFormulaField, new GridBagConstraints(3, 6, 1, 1, 0., 0., GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0,
                                                        0));
        // An empty filler panel with weight 1 in both directions takes the leftover space and
        // keeps all rows packed at the top.
        add(new JPanel(), new GridBagConstraints(0, 7, 4, 1, 1.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, new Insets(0, 10, 10, 0), 0,
                                                 0));

        /*
         * Create binding
         */
        bindCheckBox(suppressCheckBox, suppressFormulaField);
        bindCheckBox(suppressIfDuplicatedCheckBox, suppressIfDuplicatedFormulaField);
        bindCheckBox(canGrowCheckBox, canGrowFormulaField);
        // Links the tooltip text field to its formula button, as the calls above do for three of
        // the checkboxes and their buttons.
        bindTextField(toolTipField, toolTipFormulaField);
    }

    /**
     * @see com.inet.designer.editor.properties.PropertyEditorPanel#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        String eventName = evt.getPropertyName();
        // Only PROP_TEXT_ROTATION is handled; its new value is cast and unboxed as a Boolean, and
        // every other property name is ignored.
        if (eventName.equals("PROP_TEXT_ROTATION"))
        {
            updateForRotation(((Boolean)evt.getNewValue()).booleanValue());
        }
    }

    /**
     * @see com.inet.designer.editor.properties.PropertyEditorPanel#loadSelection(com.inet.designer.editor.EditorSelection)
     */
    @Override
    public void loadSelection(EditorSelection selection)
    {
        super.loadSelection(selection);
        // Mixed display is allowed only for a multi-selection; with one object every flag has one
        // definite value.
        canGrowCheckBox.setAllowTristate(selection.getSelectedObjects().length > 1);
        keepTogetherCheckBox.setAllowTristate(selection.getSelectedObjects().length > 1);
        suppressCheckBox.setAllowTristate(selection.getSelectedObjects().length > 1);
        suppressIfDuplicatedCheckBox.setAllowTristate(selection.getSelectedObjects().length > 1);

        // simple values
        boolean sameCanGrow = true;
        // Each same flag starts true and is cleared as soon as a later object differs from the
        // first; the plain variables hold the first object's values as reference.
        boolean sameKeepTogether = true;
        boolean sameCanGrowCount = true;
        boolean sameSuppress = true;
        boolean sameSuppressIfDuplicated = true;
        boolean sameToolTip = true;
        boolean suppress = true;
        boolean suppressIfDuplicated = true;
        boolean keepTogether = true;
        boolean canGrow = true;
        String toolTip = null;

        // formulas
        boolean sameCanGrowFormula = true;
        boolean sameKeepTogetherFormula = true;
        boolean sameSuppressFormula = true;
        boolean sameSuppressIfDuplicatedFormula = true;
        boolean sameToolTipFormula = true;
        FormulaField suppressFormula = null;
        FormulaField suppressIfDuplicatedFormula = null;
        FormulaField keepTogetherFormula = null;
        FormulaField canGrowFormula = null;
        FormulaField toolTipFormula = null;

        int canGrowCount = 0;
        // Both start enabled; a listed element type, a parent section of type 4 or an object that
        // is neither Element nor Proxy disables them, while a Proxy sets both back to true, so for
        // a selection of a type-42 element followed by a Proxy can grow ends up enabled.
        boolean enableCanGrow = true;
        boolean enableSuppressIfDuplicated = true;

        if (DesignerFrame.instance != null)
        {
            bindSelection(selection);
        }

        GeneralProperties[] gps = new GeneralProperties[selection.getSelectedObjects().length];
        // Reset per load so the flag reflects only the current selection; with an empty selection
        // the loop never runs, the flag stays true and the line field is later set to 1.
        allTextValued = true;
        for (int i = 0; i < gps.length; i++)
        {
            // Every selected object must implement GeneralProperties, or this cast throws
            // ClassCastException.
            gps[i] = (GeneralProperties)selection.getSelectedObjects()[i];
            // The first object supplies the reference values and formulas that every later object
            // is compared with.
            if (i == 0)
            {
                // simple values
                suppress = gps[i].isSuppress();
                suppressIfDuplicated = gps[i].isSuppressIfDuplicated();
                keepTogether = gps[i].isKeepTogether();
                canGrow = gps[i].isCanGrow();
                canGrowCount = gps[i].getCanGrowCount();
                toolTip = gps[i].getToolTipsText();

                // formulas
                suppressFormula = copyField(gps[i].getSuppressFormula());
                suppressIfDuplicatedFormula = copyField(gps[i].getSuppressIfDuplicatedFormula());
                keepTogetherFormula = copyField(gps[i].getKeepTogetherFormula());
                canGrowFormula = copyField(gps[i].getCanGrowFormula());
                toolTipFormula = copyField(gps[i].getToolTipsTextFormula());

                // check the value type of field elements
                if (gps[i] instanceof FieldElement)
                {
                    try
                    {
                        // Value types 6 and 7 leave the flag set and any other type clears it; if
                        // getValueType throws IllegalStateException, the flag keeps its current
                        // value.
                        switch (((FieldElement)gps[i]).getField().getValueType())
                        {
                            case 6:
                            case 7:
                                break;
                            default:
                                allTextValued = false;
                        }
                    }
                    catch (IllegalStateException ise)
                    {
                        // value type not available, keep the current state
                    }
                }
                else
                {
                    // something is not a field element ...
                    allTextValued = false;
                }
            }
            else
            {
                // simple values
                if (suppress != gps[i].isSuppress())
                    sameSuppress = false;
                // formulasDiffer compares the first object's formula with this object's; one
                // difference is enough to make the formula button mixed.
                if (formulasDiffer(suppressFormula, gps[i].getSuppressFormula()))
                    sameSuppressFormula = false;

                if (suppressIfDuplicated != gps[i].isSuppressIfDuplicated())
                    sameSuppressIfDuplicated = false;
                if (formulasDiffer(suppressIfDuplicatedFormula, gps[i].getSuppressIfDuplicatedFormula()))
                    sameSuppressIfDuplicatedFormula = false;

                if (keepTogether != gps[i].isKeepTogether())
                    sameKeepTogether = false;
                if (formulasDiffer(keepTogetherFormula, gps[i].getKeepTogetherFormula()))
                    sameKeepTogetherFormula = false;

                if (canGrow != gps[i].isCanGrow())
                    sameCanGrow = false;
                if (formulasDiffer(canGrowFormula, gps[i].getCanGrowFormula()))
                    sameCanGrowFormula = false;

                if (canGrowCount != gps[i].getCanGrowCount())
                    sameCanGrowCount = false;
                // Null-aware comparison: two null tooltips count as equal, while a null first
                // tooltip and an empty second one, "" , count as different.
                if (toolTip != null)
                {
                    if (!toolTip.equals(gps[i].getToolTipsText()))
                        sameToolTip = false;
                }
                else if (gps[i].getToolTipsText() != null)
                    sameToolTip = false;
                if (formulasDiffer(toolTipFormula, gps[i].getToolTipsTextFormula()))
                    sameToolTipFormula = false;
            }

            // Enablement is decided per object and accumulated over the whole selection.
            if (gps[i] instanceof Element)
            {
                Element element = (Element)gps[i];
                switch (element.getType())
                {
                    case 42:
                        enableCanGrow = false;
                        break;
                    case 46:
                    case 48:
                        enableCanGrow = false;
                        enableSuppressIfDuplicated = false;
                        break;
                    case 49:
                        enableCanGrow = false;
                        enableSuppressIfDuplicated = false;
                        break;
                    case 68:
                        enableCanGrow = false;
                        break;
                    case 70:
                        enableCanGrow = false;
                        enableSuppressIfDuplicated = false;
                        break;
                    default:
                        break;
                }
                // Any element whose parent is a section of type 4 loses can grow, whatever its own
                // type is.
                if (isInSpecialSection(element))
                {
                    enableCanGrow = false;
                }
            }
            else if (gps[i] instanceof Proxy)
            {
                // since we can not make sure of what kind of element is behind us, we have to enable all properties
                enableCanGrow = true;
                enableSuppressIfDuplicated = true;
            }
            else
            {
                // Objects that are neither report elements nor proxies cannot use can grow or
                // suppress-if-duplicated.
                enableCanGrow = false;
                enableSuppressIfDuplicated = false;
            }

            // check the value type of field elements
            try
            {
                // This repeats the value-type check for every object including the first; as in
                // the block above, a missing value type ends in IllegalStateException and leaves
                // the flag as it was.
                if (gps[i] instanceof FieldElement)
                {
                    switch (((FieldElement)gps[i]).getField().getValueType())
                    {
                        case 6:
                        case 7:
                            break;
                        default:
                            allTextValued = false;
                    }
                }
                else
                {
                    // something is not a field element ...
                    allTextValued = false;
                }
            }
            catch (IllegalStateException ise)
            {
                // value type not available, keep the current state
            }
        }

        // simple values
        // state 2 marks differing values
        if (sameSuppress)
            suppressCheckBox.setSelected(suppress);
        else
            suppressCheckBox.setState(2);

        // A mixed formula leaves the button empty and tristate, which makes applyTo skip that
        // formula for every object.
        if (sameSuppressFormula)
        {
            suppressFormulaField.setFormula(suppressFormula);
            suppressFormulaField.setTristate(false);
        }
        else
        {
            suppressFormulaField.setFormula(null);
            suppressFormulaField.setTristate(true);
        }

        if (sameSuppressIfDuplicated)
            suppressIfDuplicatedCheckBox.setSelected(suppressIfDuplicated);
        else
            suppressIfDuplicatedCheckBox.setState(2);

        if (sameSuppressIfDuplicatedFormula)
        {
            suppressIfDuplicatedFormulaField.setFormula(suppressIfDuplicatedFormula);
            suppressIfDuplicatedFormulaField.setTristate(false);
        }
        else
        {
            suppressIfDuplicatedFormulaField.setFormula(null);
            suppressIfDuplicatedFormulaField.setTristate(true);
        }

        if (sameKeepTogether)
            keepTogetherCheckBox.setSelected(keepTogether);
        else
            keepTogetherCheckBox.setState(2);

        if (sameKeepTogetherFormula)
        {
            keepTogetherFormulaField.setFormula(keepTogetherFormula);
            keepTogetherFormulaField.setTristate(false);
        }
        else
        {
            keepTogetherFormulaField.setFormula(null);
            keepTogetherFormulaField.setTristate(true);
        }

        if (sameCanGrow)
            canGrowCheckBox.setSelected(canGrow);
        else
            canGrowCheckBox.setState(2);

        if (sameCanGrowFormula)
        {
            canGrowFormulaField.setFormula(canGrowFormula);
            canGrowFormulaField.setTristate(false);
        }
        else
        {
            canGrowFormulaField.setFormula(null);
            canGrowFormulaField.setTristate(true);
        }

        // When counts differ, the field is cleared and marked tristate, so verify accepts an empty
        // text and applyTo leaves every count as it is.
        if (sameCanGrowCount)
            maxLinesField.setValueSilent(canGrowCount);
        else
        {
            maxLinesField.setText("");
            maxLinesField.setTristate(true);
        }

        // With all tooltips null, toolTip is null here and setText(null) shows an empty field that
        // is still not tristate.
        if (sameToolTip)
        {
            toolTipField.setText(toolTip);
            toolTipField.setTristate(false);
        }
        else
        {
            toolTipField.setText("");
            toolTipField.setTristate(true);
        }

        if (sameToolTipFormula)
        {
            toolTipFormulaField.setFormula(toolTipFormula);
            toolTipFormulaField.setTristate(false);
        }
        else
        {
            toolTipFormulaField.setFormula(null);
            toolTipFormulaField.setTristate(true);
        }

        suppressIfDuplicatedCheckBox.setEnabled(enableSuppressIfDuplicated);
        suppressIfDuplicatedFormulaField.setEnabled(enableSuppressIfDuplicated);
        canGrowCheckBox.setEnabled(enableCanGrow);
        canGrowFormulaField.setEnabled(enableCanGrow);
        // The line limit and keep-together are enabled only when can grow is allowed for the
        // selection and its box is checked; the label below follows the checkbox alone.
        maxLinesField.setEnabled(canGrowCheckBox.isSelected() && enableCanGrow);
        keepTogetherCheckBox.setEnabled(canGrowCheckBox.isSelected() && enableCanGrow);
        keepTogetherFormulaField.setEnabled(canGrowCheckBox.isSelected() && enableCanGrow);
        maxLinesLabel.setEnabled(canGrowCheckBox.isSelected());
        if (allTextValued)
        {
            // allow can grow only, if the maximum lines are only one
            maxLinesLabel.setEnabled(false);
            maxLinesField.setEnabled(false);
            // The line limit shows 1 for such selections even when the objects store another
            // count.
            maxLinesField.setValueSilent(1L);
        }
    }

    /**
     * Applies the current panel settings to the given object.
     *
     * @param p
     *            the general property object to apply settings to
     */
    private void applyTo(GeneralProperties p)
    {
        // state 2 marks differing values, these are not applied
        if (suppressCheckBox.getState() != 2)
            p.setSuppress(suppressCheckBox.isSelected());
        // Skipped when loadSelection disabled the control, so objects of the excluded kinds keep
        // their own suppress-if-duplicated value.
        if (suppressIfDuplicatedCheckBox.isEnabled() && suppressIfDuplicatedCheckBox.getState() != 2)
            p.setSuppressIfDuplicated(suppressIfDuplicatedCheckBox.isSelected());
        if (keepTogetherCheckBox.getState() != 2)
            p.setKeepTogether(keepTogetherCheckBox.isSelected());
        if (canGrowCheckBox.getState() != 2)
            p.setCanGrow(canGrowCheckBox.isSelected());
        // A mixed line limit is not written; otherwise the parsed number is truncated to an int
        // and written.
        if (!maxLinesField.isTristate())
            try
            {
                p.setCanGrowCount(maxLinesField.getNumberValue().intValue());
            }
            catch (ParseException e)
            {
                // the value could not be parsed, so the count is left unchanged
            }
        if (!toolTipFormulaField.isTristate())
            p.setToolTipsTextFormula(copyField(toolTipFormulaField.getFormula()));
        if (!toolTipField.isTristate())
            p.setToolTipsText(toolTipField.getText());
        if (!suppressFormulaField.isTristate())
            p.setSuppressFormula(copyField(suppressFormulaField.getFormula()));
        // Like the checkbox above, this formula is written only when loadSelection left the
        // control enabled for the selection.
        if (suppressIfDuplicatedFormulaField.isEnabled() && !suppressIfDuplicatedFormulaField.isTristate())
            p.setSuppressIfDuplicatedFormula(copyField(suppressIfDuplicatedFormulaField.getFormula()));
        if (!keepTogetherFormulaField.isTristate())
            p.setKeepTogetherFormula(copyField(keepTogetherFormulaField.getFormula()));
        if (!canGrowFormulaField.isTristate())
            p.setCanGrowFormula(copyField(canGrowFormulaField.getFormula()));
    }

    /**
     * @see PropertyEditorPanel#commit()
     */
    @Override
    public void commit()
    {
        // Uses the selection of the last loadSelection and applies the same panel state to each
        // selected object.
        Object[] list = getSelection().getSelectedObjects();
        GeneralProperties[] gps = new GeneralProperties[list.length];
        for (int i = 0; i < gps.length; i++)
        {
            // Every cast happens before any object is changed, so a selection with an unsuitable
            // object fails before anything is written.
            gps[i] = (GeneralProperties)list[i];
        }
        for (int i = 0; i < gps.length; i++)
        {
            applyTo(gps[i]);
        }
    }

    /**
     * Line limit and label follow the event source, keep-together follows the can-grow box, and
     * unlike loadSelection the per-selection enableCanGrow result is not consulted; allTextValued
     * from the last load still overrides the line limit.
     */
    void updateEnabledState(ItemEvent e)
    {
        JCheckBox compo = (JCheckBox)e.getSource();
        maxLinesField.setEnabled(compo.isSelected());
        maxLinesLabel.setEnabled(compo.isSelected());
        keepTogetherCheckBox.setEnabled(canGrowCheckBox.isSelected());
        keepTogetherFormulaField.setEnabled(canGrowCheckBox.isSelected());
        if (allTextValued)
        {
            // allow can grow only, if the maximum lines are only one
            maxLinesLabel.setEnabled(false);
            maxLinesField.setEnabled(false);
            maxLinesField.setValueSilent(1L);
        }
    }

    /**
     * @return key for online help
     * @see com.inet.designer.editor.properties.PropertyEditorPanel#help()
     */
    @Override
    public String help()
    {
        return "P_General";
    }

    /**
     * @see com.inet.designer.editor.properties.PropertyEditorPanel#verify(boolean)
     */
    @SuppressWarnings("deprecation")
    @Override
    public Message verify(boolean doNotify)
    {
        // A mixed field is checked on its raw text: "" passes, "-3" gives the positive-number
        // message, and " " trims to an empty string that parseInt rejects, giving the valid-number
        // message.
        if (maxLinesField.isTristate())
        {
            try
            {
                if (!maxLinesField.getText().isEmpty() && Integer.parseInt(maxLinesField.getText().trim()) < 0)
                {
                    if (doNotify)
                    {
                        maxLinesField.requestFocus();
                        maxLinesField.selectAll();
                    }
                    return new Message(1, Messages.getMsg("Maximum_Number_of.Enter_positive_number"));
                }
            }
            catch (NumberFormatException e)
            {
                if (doNotify)
                {
                    maxLinesField.requestFocus();
                    maxLinesField.selectAll();
                }
                return new Message(1, Messages.getMsg("Maximum_Number_of.Enter_valid_number"));
            }
        }
        else
        {
            try
            {
                // The parsed value is truncated to an int before the sign check, so -0.5 becomes 0
                // and passes, while -2.7 becomes -2 and is rejected.
                if (maxLinesField.getDoubleValue().intValue() < 0)
                {
                    if (doNotify)
                    {
                        maxLinesField.requestFocus();
                        maxLinesField.selectAll();
                    }
                    return new Message(1, Messages.getMsg("Maximum_Number_of.Enter_positive_number"));
                }
            }
            catch (NumberFormatException e)
            {
                if (doNotify)
                {
                    maxLinesField.requestFocus();
                    maxLinesField.selectAll();
                }
                if (!maxLinesField.isTristate())
                    return new Message(1, Messages.getMsg("Maximum_Number_of.Enter_valid_number"));
            }
            catch (ParseException e)
            {
                if (doNotify)
                {
                    maxLinesField.requestFocus();
                    maxLinesField.selectAll();
                }
                if (!maxLinesField.isTristate())
                    return new Message(1, Messages.getMsg("Maximum_Number_of.Enter_valid_number"));
            }
        }
        // With the line limit acceptable, the result of the base class verification is returned.
        return super.verify(doNotify);
    }

    private static boolean isInSpecialSection(Element element)
    {
        // Casts the element's parent to Section and compares its type with 4; a parent of any
        // other class makes the cast throw.
        return ((Section)element.getParent()).getType() == 4;
    }

    @Override
    public void cleanUp()
    {
        cleanUpEditors(this);
    }

    public Icon getIcon()
    {
        return DesignerIcons.getIcon("large/general_32.gif");
    }

    public String getDescription()
    {
        return Messages.getMsg("DPropertiesGeneral.description");
    }

    /**
     * Enables or disables the can grow controls.
     *
     * @param rotate
     *            whether can grow may be enabled
     */
    void updateForRotation(boolean rotate)
    {
        // A true argument enables can grow and its formula button, and the line field additionally
        // needs the box checked; keep-together and the line label are not touched here.
        canGrowCheckBox.setEnabled(rotate);
        canGrowFormulaField.setEnabled(rotate);
        maxLinesField.setEnabled(rotate && canGrowCheckBox.isSelected());
    }
}
