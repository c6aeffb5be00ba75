/*
 * Edits the border settings (four side line styles, border and background colors, drop shadow, and
 * closing the border at a page break) of every object in an editor selection, as one page of the
 * properties window. The constructor creates the shared BorderListener and then builds a grid of
 * controls, most of them paired with a ChartAware formula widget. loadSelection compares every
 * selected BorderProperties with the first one and shows either the common value or a mixed state.
 * commit then calls applyTo on each selected object, which writes back only the fields that are
 * not mixed. The "set all" box makes the left-side controls drive all four sides.
 */
package com.inet.designer.editor.properties;

import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.ChartAware;
import com.inet.designer.editor.EditorSelection;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.ColorChooser;
import com.inet.designer.swing.LineStyleBox;
import com.inet.lib.swing.widgets.TristateCheckBox;
import com.inet.lib.util.ColorUtils;
import com.inet.report.BorderProperties;
import com.inet.report.FormulaField;
import com.inet.swing.InetTitleLine;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BorderPropertiesPage extends PropertyEditorPanel {
    /**
     * Formula widgets, one per editable property, each placed in the grid column right after the
     * control it belongs to; a tristate widget means the selected objects hold different formulas,
     * and applyTo then leaves that formula alone.
     */
    private ChartAware backColorFormula;
    private ChartAware borderColorFormula;
    private ChartAware bottomBorderFormula;
    private ChartAware leftBorderFormula;
    private ChartAware rightBorderFormula;
    private ChartAware dropShadowFormula;
    private ChartAware topBorderFormula;
    private ChartAware closeOnPageBreakFormula;
    /**
     * When checked, applyTo writes the left style and left formula to all four sides;
     * loadSelection puts it in state 2 when any side differs within the selection.
     */
    private TristateCheckBox setAllCheck;
    /**
     * Selected or cleared from the drop shadow flag; state 2 when the selected objects disagree,
     * in which case applyTo leaves the flag untouched.
     */
    private TristateCheckBox dropShadowCheck;
    /**
     * Both color choosers are marked tristate when the selection's colors differ, and applyTo then
     * skips them.
     */
    private ColorChooser backColorChooser;
    private ColorChooser borderColorChooser;
    /**
     * A selected index of -1 together with tristate marks a side whose style differs across the
     * selection.
     */
    private LineStyleBox bottomLineStyle;
    private LineStyleBox leftLineStyle;
    private LineStyleBox rightLineStyle;
    private LineStyleBox topLineStyle;
    /**
     * The label in front of the left style box; BorderListener switches its text between "Left"
     * and "All" as the set-all box changes.
     */
    private JLabel sideLabel;
    /**
     * Shared by the set-all box and all four line style boxes, so one handler reacts to every item
     * event from them.
     */
    private BorderListener listener;
    /**
     * Selected or cleared from the page-break flag; its item listener keeps the matching formula
     * widget's default value equal to the check state.
     */
    private TristateCheckBox closeOnPageBreakCheck;

    /**
     * Create a new border page for the properties window.
     */
    public BorderPropertiesPage() {
        // createListener must run before setupGUI, because setupGUI registers the listener field
        // on five controls and would otherwise register nothing.
        super(Messages.getMsg("DPropertiesBorder.Border"));
        createListener();
        setupGUI();
    }

    private void createListener() {
        listener = new BorderListener();
    }

    /**
     * Lays out a six-column grid in which each row holds label, control and formula widget, twice
     * over. Row 0 is the line style title, row 1 the set-all box, rows 2 and 3 hold left/top and
     * right/bottom, rows 4 to 6 hold colors, and rows 7 to 9 hold effects. After that it wires the
     * listeners and the control-to-formula bindings.
     */
    private void setupGUI() {
        setLayout(new GridBagLayout());
        backColorFormula = new ChartAware(null, 6, "background color");
        borderColorFormula = new ChartAware(null, 6, "border color");
        bottomBorderFormula = new ChartAware(null, 6, "bottom border");
        leftBorderFormula = new ChartAware(null, 6, "left border");
        rightBorderFormula = new ChartAware(null, 6, "right border");
        dropShadowFormula = new ChartAware(null, 8, "drop shadow");
        topBorderFormula = new ChartAware(null, 6, "top border");
        closeOnPageBreakFormula = new ChartAware(null, 8, "close border on page break");

        setAllCheck = TristateCheckBox.create(Messages.getMsg("DPropertiesBorder.SetAll"));
        setAllCheck.setName("setallborders");
        setAllCheck.setAllowTristate(true);
        closeOnPageBreakCheck = TristateCheckBox.create(Messages.getMsg("Close_Border_on_Page"));
        dropShadowCheck = TristateCheckBox.create(Messages.getMsg("Drop_Shadow"));
        backColorChooser = new ColorChooser(true);
        borderColorChooser = new ColorChooser(true);
        bottomLineStyle = new LineStyleBox();
        leftLineStyle = new LineStyleBox();
        rightLineStyle = new LineStyleBox();
        topLineStyle = new LineStyleBox();
        sideLabel = new JLabel(Messages.getMsg("DPropertiesBorder.Left_"));
        // Keeps the formula widget's default value equal to the check box, so a checked box gives
        // Boolean.TRUE and a cleared one Boolean.FALSE.
        closeOnPageBreakCheck.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                closeOnPageBreakFormula.setDefaultValue(closeOnPageBreakCheck.isSelected() ? Boolean.TRUE : Boolean.FALSE);
            }
        });

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(new InetTitleLine(Messages.getMsg("DPropertiesBorder.Line_style_")), new GridBagConstraints(0, 0, 6, 1, 0.0,
                                                                                                   0.0,
                                                                                                   GridBagConstraints.NORTHWEST,
                                                                                                   GridBagConstraints.HORIZONTAL,
                                                                                                   new Insets(0, 0, 10,
                                                                                                              0), 0,
                                                                                                   0));
        add(setAllCheck, new GridBagConstraints(0, 1, 6, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
        add(sideLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                              new Insets(0, 0, 10, 0), 0, 0));
        // The style boxes and color choosers carry weightx 0.5, so the two style columns split
        // extra width evenly while labels and formula widgets keep their preferred size.
        add(leftLineStyle, new GridBagConstraints(1, 2, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 0), 0, 0));
        add(leftBorderFormula, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                      GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
        add(new JLabel(Messages.getColonLabel("DPropertiesBorder.Top_")), new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0,
                                                                                      GridBagConstraints.NORTHWEST,
                                                                                      GridBagConstraints.NONE,
                                                                                      new Insets(0, 10, 10, 0), 0, 0));
        add(topLineStyle, new GridBagConstraints(4, 2, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
                                                 GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 0), 0, 0));
        add(topBorderFormula, new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                     GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
        add(new JLabel(Messages.getColonLabel("DPropertiesBorder.Right_")), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                                                                                        GridBagConstraints.NORTHWEST,
                                                                                        GridBagConstraints.NONE,
                                                                                        new Insets(0, 0, 10, 0), 0, 0));
        add(rightLineStyle, new GridBagConstraints(1, 3, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 0), 0, 0));
        add(rightBorderFormula, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                       GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
        add(new JLabel(Messages.getColonLabel("DPropertiesBorder.Bottom_")), new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0,
                                                                                         GridBagConstraints.NORTHWEST,
                                                                                         GridBagConstraints.NONE,
                                                                                         new Insets(0, 10, 10, 0), 0,
                                                                                         0));
        add(bottomLineStyle, new GridBagConstraints(4, 3, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 0), 0, 0));
        add(bottomBorderFormula, new GridBagConstraints(5, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                        GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
        add(new InetTitleLine(Messages.getMsg("Color")), new GridBagConstraints(0, 4, 6, 1, 0.0, 0.0,
                                                                           GridBagConstraints.NORTHWEST,
                                                                           GridBagConstraints.HORIZONTAL,
                                                                           new Insets(10, 0, 10, 0), 0, 0));
        add(new JLabel(Messages.getColonLabel("DPropertiesBorder.Border")), new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
                                                                                        GridBagConstraints.NORTHWEST,
                                                                                        GridBagConstraints.NONE,
                                                                                        new Insets(0, 0, 10, 0), 0, 0));
        add(borderColorChooser, new GridBagConstraints(1, 5, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 0), 0, 0));
        add(borderColorFormula, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                       GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
        add(new JLabel(Messages.getColonLabel("Background")), new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
                                                                          GridBagConstraints.NORTHWEST,
                                                                          GridBagConstraints.NONE,
                                                                          new Insets(0, 0, 10, 0), 0, 0));
        add(backColorChooser, new GridBagConstraints(1, 6, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 0), 0, 0));
        add(backColorFormula, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                     GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
        add(new InetTitleLine(Messages.getMsg("Effects")), new GridBagConstraints(0, 7, 6, 1, 0.0, 0.0,
                                                                             GridBagConstraints.NORTHWEST,
                                                                             GridBagConstraints.HORIZONTAL,
                                                                             new Insets(10, 0, 10, 0), 0, 0));
        add(dropShadowCheck, new GridBagConstraints(0, 8, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
        add(dropShadowFormula, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                      GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
        // weighty 1.0 on the last row gives it all extra vertical space, which holds the rows
        // above at the top of the page.
        add(closeOnPageBreakCheck, new GridBagConstraints(0, 9, 2, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
                                                          GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
        add(closeOnPageBreakFormula, new GridBagConstraints(2, 9, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                            GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));

        topLineStyle.setSize(leftLineStyle.getSize());
        // Only item listeners are added here. The color choosers and the two effect check boxes
        // get no BorderListener; they are connected only through the bind calls below.
        setAllCheck.addItemListener(listener);
        rightLineStyle.addItemListener(listener);
        leftLineStyle.addItemListener(listener);
        bottomLineStyle.addItemListener(listener);
        topLineStyle.addItemListener(listener);

        // Each bind call links a control to its formula widget through the superclass helpers. The
        // line style boxes all use ComboSyncMode.setIndex.
        bindSlider(backColorChooser, backColorFormula);
        bindSlider(borderColorChooser, borderColorFormula);
        bindCheckBox(dropShadowCheck, dropShadowFormula);
        bindComboBox(topLineStyle, topBorderFormula, ComboSyncMode.setIndex);
        bindComboBox(bottomLineStyle, bottomBorderFormula, ComboSyncMode.setIndex);
        bindComboBox(leftLineStyle, leftBorderFormula, ComboSyncMode.setIndex);
        bindComboBox(rightLineStyle, rightBorderFormula, ComboSyncMode.setIndex);
        bindCheckBox(closeOnPageBreakCheck, closeOnPageBreakFormula);
    }

    @Override
    public void loadSelection(EditorSelection sel) {
        // Every selected object is cast to BorderProperties, so the selection may contain only
        // such objects; it must also be non-empty, because selection[0] is read unconditionally
        // below.
        super.loadSelection(sel);
        int i = 0;
        Object[] sel2 = sel.getSelectedObjects();
        BorderProperties[] selection = new BorderProperties[sel2.length];
        for (i = 0; i < sel2.length; i++) {
            selection[i] = (BorderProperties)sel2[i];
        }

        // Tristate display is allowed only when more than one object is selected; a single object
        // can never be mixed.
        closeOnPageBreakCheck.setAllowTristate(sel2.length > 1);
        dropShadowCheck.setAllowTristate(sel2.length > 1);
        DesignerFrame.instance.getModel();
        bindSelection(sel);

        // Each flag starts true and the loop clears it as soon as any later object differs from
        // the first. For example, left styles 1, 1, 2 over three objects clear sameLeft at index
        // 2.
        boolean sameLeft = true;
        boolean sameCloseOnPageBreak = true;
        boolean sameRight = true;
        boolean sameTop = true;
        boolean sameBottom = true;
        boolean sameForeColor = true;
        boolean sameBackColor = true;
        boolean sameDrop = true;
        boolean sameLeftFormula = true;
        boolean sameCloseOnPageBreakFormula = true;
        boolean sameRightFormula = true;
        boolean sameTopFormula = true;
        boolean sameBottomFormula = true;
        boolean sameForeColorFormula = true;
        boolean sameBackColorFormula = true;
        boolean sameDropFormula = true;

        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        int foreColor = 0;
        int backColor = 0;
        boolean drop = true;

        FormulaField closeFormula = null;
        FormulaField leftFormula = null;
        FormulaField dropFormula = null;
        FormulaField rightFormula = null;
        FormulaField topFormula = null;
        FormulaField bottomFormula = null;
        FormulaField backFormula = null;
        FormulaField foreColorFormula = null;

        // The first object supplies the reference values. Its formulas pass through copyField,
        // while later objects' formulas are compared directly through formulasDiffer.
        left = selection[0].getLeftLineStyle();
        right = selection[0].getRightLineStyle();
        top = selection[0].getTopLineStyle();
        bottom = selection[0].getBottomLineStyle();
        leftFormula = copyField(selection[0].getLeftLineStyleFormula());
        rightFormula = copyField(selection[0].getRightLineStyleFormula());
        topFormula = copyField(selection[0].getTopLineStyleFormula());
        bottomFormula = copyField(selection[0].getBottomLineStyleFormula());
        boolean closeOnPageBreak = selection[0].isCloseBorderOnPageBreak();
        drop = selection[0].isDropShadow();
        dropFormula = copyField(selection[0].getDropShadowFormula());
        closeFormula = copyField(selection[0].getCloseBorderOnPageBreakFormula());
        foreColor = selection[0].getForeColor();
        foreColorFormula = copyField(selection[0].getForeColorFormula());
        backColor = selection[0].getBackColor();
        backFormula = copyField(selection[0].getBackColorFormula());

        // Starts at index 1 because index 0 is the reference; with a single object the loop does
        // not run and every flag stays true.
        for (i = 1; i < selection.length; i++) {
            if (left != selection[i].getLeftLineStyle()) {
                sameLeft = false;
            }

            if (closeOnPageBreak != selection[i].isCloseBorderOnPageBreak()) {
                sameCloseOnPageBreak = false;
            }

            if (right != selection[i].getRightLineStyle()) {
                sameRight = false;
            }

            if (top != selection[i].getTopLineStyle()) {
                sameTop = false;
            }

            if (bottom != selection[i].getBottomLineStyle()) {
                sameBottom = false;
            }

            if (formulasDiffer(leftFormula, selection[i].getLeftLineStyleFormula())) {
                sameLeftFormula = false;
            }

            if (formulasDiffer(closeFormula, selection[i].getCloseBorderOnPageBreakFormula())) {
                sameCloseOnPageBreakFormula = false;
            }

            if (formulasDiffer(rightFormula, selection[i].getRightLineStyleFormula())) {
                sameRightFormula = false;
            }

            if (formulasDiffer(topFormula, selection[i].getTopLineStyleFormula())) {
                sameTopFormula = false;
            }

            if (formulasDiffer(bottomFormula, selection[i].getBottomLineStyleFormula())) {
                sameBottomFormula = false;
            }

            if (foreColor != selection[i].getForeColor()) {
                sameForeColor = false;
            }

            if (formulasDiffer(foreColorFormula, selection[i].getForeColorFormula())) {
                sameForeColorFormula = false;
            }

            if (backColor != selection[i].getBackColor()) {
                sameBackColor = false;
            }

            if (formulasDiffer(backFormula, selection[i].getBackColorFormula())) {
                sameBackColorFormula = false;
            }

            if (drop != selection[i].isDropShadow()) {
                sameDrop = false;
            }

            if (formulasDiffer(dropFormula, selection[i].getDropShadowFormula())) {
                sameDropFormula = false;
            }
        }
        // Clears the set-all box first, then chooses its state. It is mixed if any side's style or
        // formula varies across the selection. Otherwise it is checked only when all four sides
        // share one style and one formula; for example, styles left 1, right 1, top 1, bottom 2
        // leave it unchecked.
        setAllCheck.setSelected(false);
        if (!sameLeft || !sameRight || !sameTop || !sameBottom || !sameLeftFormula || !sameRightFormula
            || !sameTopFormula || !sameBottomFormula) {
            // state 2: mixed values in the selection
            setAllCheck.setState(2);
        } else {
            if (left == right && right == top && top == bottom && !formulasDiffer(leftFormula, rightFormula)
                && !formulasDiffer(rightFormula, topFormula) && !formulasDiffer(topFormula, bottomFormula)) {
                setAllCheck.setSelected(true);
            }
        }

        // A mixed side gets index -1 plus tristate, which makes applyTo skip that side unless
        // set-all is checked.
        if (sameLeft) {
            leftLineStyle.selectStyle(left);
            leftLineStyle.setTristate(false);
        } else {
            leftLineStyle.setSelectedIndex(-1);
            leftLineStyle.setTristate(true);
        }

        // A mixed formula is shown as null and marked tristate; applyTo skips tristate formula
        // widgets, so every object keeps its own formula.
        if (sameLeftFormula) {
            leftBorderFormula.setFormula(leftFormula);
            leftBorderFormula.setTristate(false);
        } else {
            leftBorderFormula.setFormula(null);
            leftBorderFormula.setTristate(true);
        }

        if (sameRight) {
            rightLineStyle.selectStyle(right);
            rightLineStyle.setTristate(false);
        } else {
            rightLineStyle.setSelectedIndex(-1);
            rightLineStyle.setTristate(true);
        }

        if (sameRightFormula) {
            rightBorderFormula.setFormula(rightFormula);
            rightBorderFormula.setTristate(false);
        } else {
            rightBorderFormula.setFormula(null);
            rightBorderFormula.setTristate(true);
        }

        if (sameTop) {
            topLineStyle.selectStyle(top);
            topLineStyle.setTristate(false);
        } else {
            topLineStyle.setSelectedIndex(-1);
            topLineStyle.setTristate(true);
        }

        if (sameTopFormula) {
            topBorderFormula.setFormula(topFormula);
            topBorderFormula.setTristate(false);
        } else {
            topBorderFormula.setFormula(null);
            topBorderFormula.setTristate(true);
        }

        // The formula widget is loaded before the check box. Setting the check box can fire its
        // item listener, which only changes the formula widget's default value.
        if (sameCloseOnPageBreakFormula) {
            closeOnPageBreakFormula.setFormula(closeFormula);
            closeOnPageBreakFormula.setTristate(false);
        } else {
            closeOnPageBreakFormula.setFormula(null);
            closeOnPageBreakFormula.setTristate(true);
        }

        if (sameCloseOnPageBreak) {
            closeOnPageBreakCheck.setSelected(closeOnPageBreak);
        } else {
            closeOnPageBreakCheck.setState(2);
        }

        if (sameBottom) {
            bottomLineStyle.selectStyle(bottom);
            bottomLineStyle.setTristate(false);
        } else {
            bottomLineStyle.setSelectedIndex(-1);
            bottomLineStyle.setTristate(true);
        }

        if (sameBottomFormula) {
            bottomBorderFormula.setFormula(bottomFormula);
            bottomBorderFormula.setTristate(false);
        } else {
            bottomBorderFormula.setFormula(null);
            bottomBorderFormula.setTristate(true);
        }

        // Both branches show the first object's color; only the tristate flag differs, and in the
        // mixed case it stops applyTo from writing that color to every object.
        if (sameForeColor) {
            borderColorChooser.setColorValue(foreColor);
            borderColorChooser.setTristate(false);
        } else {
            borderColorChooser.setColorValue(foreColor);
            borderColorChooser.setTristate(true);
        }

        if (sameForeColorFormula) {
            borderColorFormula.setFormula(foreColorFormula);
            borderColorFormula.setTristate(false);
        } else {
            borderColorFormula.setFormula(null);
            borderColorFormula.setTristate(true);
        }

        if (sameBackColor) {
            backColorChooser.setColorValue(backColor);
            backColorChooser.setTristate(false);
        } else {
            backColorChooser.setColorValue(backColor);
            backColorChooser.setTristate(true);
        }

        if (sameBackColorFormula) {
            backColorFormula.setFormula(backFormula);
            backColorFormula.setTristate(false);
        } else {
            backColorFormula.setFormula(null);
            backColorFormula.setTristate(true);
        }

        // Drop shadow has no tristate flag of its own; a mixed selection is shown as check state
        // 2, which applyTo reads as "leave unchanged".
        if (sameDrop) {
            dropShadowCheck.setSelected(drop);
        } else {
            dropShadowCheck.setState(2);
        }

        if (sameDropFormula) {
            dropShadowFormula.setFormula(dropFormula);
            dropShadowFormula.setTristate(false);
        } else {
            dropShadowFormula.setFormula(null);
            dropShadowFormula.setTristate(true);
        }

        // Both page-break controls are enabled again on every load, whatever state they were in
        // before.
        closeOnPageBreakCheck.setEnabled(true);
        closeOnPageBreakFormula.setEnabled(true);
    }

    /**
     * Writes the page's state into one BorderProperties and is called once per selected object by
     * commit. Fields whose control is mixed (index -1, tristate, or check state 2) are not
     * written, so per-object values survive an edit of other fields.
     */
    public void applyTo(BorderProperties borderProperties) {
        if (setAllCheck.isSelected()) {
            // With set-all checked, only the left box is read and its style goes to all four
            // sides; an empty left box (index -1) leaves every side's style unchanged.
            if (leftLineStyle.getSelectedIndex() != -1) {
                borderProperties.setLeftLineStyle(leftLineStyle.getSelectedStyle());
                borderProperties.setRightLineStyle(leftLineStyle.getSelectedStyle());
                borderProperties.setTopLineStyle(leftLineStyle.getSelectedStyle());
                borderProperties.setBottomLineStyle(leftLineStyle.getSelectedStyle());
            }
            if (!leftBorderFormula.isTristate()) {
                // copyField is called once per side instead of sharing one result among the four
                // setters.
                borderProperties.setLeftLineStyleFormula(copyField(getFormulaField(leftBorderFormula)));
                borderProperties.setRightLineStyleFormula(copyField(getFormulaField(leftBorderFormula)));
                borderProperties.setTopLineStyleFormula(copyField(getFormulaField(leftBorderFormula)));
                borderProperties.setBottomLineStyleFormula(copyField(getFormulaField(leftBorderFormula)));
            }
        } else {
            // Without set-all, each side is written only if its box has a selection and is not
            // tristate; for example, a mixed top box leaves every object's own top style in place.
            if (leftLineStyle.getSelectedIndex() != -1 && !leftLineStyle.isTristate()) {
                borderProperties.setLeftLineStyle(leftLineStyle.getSelectedStyle());
            }
            if (rightLineStyle.getSelectedIndex() != -1 && !rightLineStyle.isTristate()) {
                borderProperties.setRightLineStyle(rightLineStyle.getSelectedStyle());
            }
            if (topLineStyle.getSelectedIndex() != -1 && !topLineStyle.isTristate()) {
                borderProperties.setTopLineStyle(topLineStyle.getSelectedStyle());
            }
            if (bottomLineStyle.getSelectedIndex() != -1 && !bottomLineStyle.isTristate()) {
                borderProperties.setBottomLineStyle(bottomLineStyle.getSelectedStyle());
            }

            if (!leftBorderFormula.isTristate()) {
                borderProperties.setLeftLineStyleFormula(copyField(getFormulaField(leftBorderFormula)));
            }
            if (!rightBorderFormula.isTristate()) {
                borderProperties.setRightLineStyleFormula(copyField(getFormulaField(rightBorderFormula)));
            }
            if (!topBorderFormula.isTristate()) {
                borderProperties.setTopLineStyleFormula(copyField(getFormulaField(topBorderFormula)));
            }
            if (!bottomBorderFormula.isTristate()) {
                borderProperties.setBottomLineStyleFormula(copyField(getFormulaField(bottomBorderFormula)));
            }
        }
        // Colors are written only when the chooser returns a color and is not tristate. They are
        // converted by ColorUtils.toCcColor and also added to the user color list.
        Color foreColor = borderColorChooser.getColor();
        if (foreColor != null && !borderColorChooser.isTristate()) {
            borderProperties.setForeColor(ColorUtils.toCcColor(foreColor));
            ColorUtils.addUserColor(foreColor);
        }
        if (!borderColorFormula.isTristate()) {
            borderProperties.setForeColorFormula(copyField(getFormulaField(borderColorFormula)));
        }
        Color backColor = backColorChooser.getColor();
        if (backColor != null && !backColorChooser.isTristate()) {
            borderProperties.setBackColor(ColorUtils.toCcColor(backColor));
            ColorUtils.addUserColor(backColor);
        }
        if (!backColorFormula.isTristate()) {
            borderProperties.setBackColorFormula(copyField(getFormulaField(backColorFormula)));
        }
        // State 2 means the selection disagreed and the user did not resolve it, so the flag is
        // not written; any other state writes isSelected().
        if (dropShadowCheck.getState() != 2) {
            borderProperties.setDropShadow(dropShadowCheck.isSelected());
        }
        if (!dropShadowFormula.isTristate()) {
            borderProperties.setDropShadowFormula(copyField(getFormulaField(dropShadowFormula)));
        }

        if (closeOnPageBreakCheck.getState() != 2) {
            borderProperties.setCloseBorderOnPageBreak(closeOnPageBreakCheck.isSelected());
        }
        if (!closeOnPageBreakFormula.isTristate()) {
            // This formula is read through getFormula on the widget itself, unlike the others,
            // which go through getFormulaField.
            borderProperties.setCloseBorderOnPageBreakFormula(copyField(closeOnPageBreakFormula.getFormula()));
        }
    }

    @Override
    public void commit() {
        // Rebuilds the typed array from the current selection and applies the same page state to
        // each object. For example, two objects with top styles 1 and 3 where the user sets only
        // left to 2 both get left 2 and keep their own top.
        EditorSelection sel = getSelection();
        BorderProperties[] selection;
        Object[] sel2 = sel.getSelectedObjects();
        selection = new BorderProperties[sel2.length];
        for (int i = 0; i < sel2.length; i++) {
            selection[i] = (BorderProperties)sel2[i];
        }

        for (int i = 0; i < selection.length; i++) {
            applyTo(selection[i]);
        }
    }

    @Override
    public String help() {
        // Help key for this page.
        return "P_Border";
    }

    @Override
    public void cleanUp() {
        // Delegates to the superclass helper, passing this page as the container to clean up.
        cleanUpEditors(this);
    }

    /**
     * Handles item events from the set-all box and the four line style boxes, plus change events
     * from the color choosers, and signals each edit with a "CHART_PROPERTY" property change.
     */
    private class BorderListener implements ItemListener, ChangeListener {

        @Override
        public void itemStateChanged(ItemEvent evt) {
            // Checking set-all relabels the left row as "All" and disables the right, top and
            // bottom controls, matching applyTo, which reads only the left controls in that mode;
            // clearing it restores the label and enables them again.
            if (evt.getSource() == setAllCheck) {
                if (setAllCheck.isSelected()) {
                    sideLabel.setText(Messages.getColonLabel("DPropertiesBorder.All"));
                    rightLineStyle.setEnabled(false);
                    topLineStyle.setEnabled(false);
                    bottomLineStyle.setEnabled(false);
                    rightBorderFormula.setEnabled(false);
                    topBorderFormula.setEnabled(false);
                    bottomBorderFormula.setEnabled(false);
                } else {
                    sideLabel.setText(Messages.getMsg("DPropertiesBorder.Left_"));
                    rightLineStyle.setEnabled(true);
                    topLineStyle.setEnabled(true);
                    bottomLineStyle.setEnabled(true);
                    rightBorderFormula.setEnabled(true);
                    topBorderFormula.setEnabled(true);
                    bottomBorderFormula.setEnabled(true);
                }
            }
            // Fired for every item event, not only set-all toggles, so a change in any line style
            // box is reported too.
            firePropertyChange("CHART_PROPERTY", this, null);
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            // Copies the chooser's integer color value into the matching formula widget as its
            // default value before reporting the change.
            if (e.getSource() == backColorChooser) {
                backColorFormula.setDefaultValue(new Integer(backColorChooser.getColorValue()));
            } else if (e.getSource() == borderColorChooser) {
                borderColorFormula.setDefaultValue(new Integer(borderColorChooser.getColorValue()));
            }
            firePropertyChange("CHART_PROPERTY", this, null);

        }
    }

    public Icon getIcon() {
        // Large icon shown for this page.
        return DesignerIcons.getIcon("large/border_32.gif");
    }

    public String getDescription() {
        // Localized description text for this page.
        return Messages.getMsg("DPropertiesBorder.description");
    }
}
