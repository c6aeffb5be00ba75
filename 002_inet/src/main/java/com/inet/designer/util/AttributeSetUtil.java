package com.inet.designer.util;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerMessages;
import com.inet.designer.editor.EditorComponent;
import com.inet.lib.util.ColorUtils;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.FontProperties;
import com.inet.report.FormulaField;
import com.inet.report.GeneralProperties;
import com.inet.report.ReportException;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Some conversion functions
 */
public class AttributeSetUtil {

    /**
     * Removes all non-common attributes from the given <code>attributes</code>. Afterwards <code>attributes</code>
     * contains only the attributes which are defined with equal values in both attribute sets.
     *
     * @param attributes The first attribute set
     * @param otherAttributes The attribute set to check against
     */
    public final static void removeDifferingAttributes(MutableAttributeSet attributes, AttributeSet otherAttributes) {
        // When either set is empty no attribute can be common, so every attribute of attributes is
        // removed. The passes below then have nothing left to keep.
        if (otherAttributes.getAttributeCount() == 0 || attributes.getAttributeCount() == 0) {
            attributes.removeAttribute(attributes.getAttributeNames());
        }
        Enumeration<?> names = otherAttributes.getAttributeNames();

        // Names are collected first and removed afterwards, so the set is never changed while its
        // names are being enumerated.
        ArrayList<Object> toRemove = new ArrayList<Object>();
        // First pass, from the side of otherAttributes: drop each name that attributes lacks or
        // holds with a different value.
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            Object object = otherAttributes.getAttribute(name);
            if (!attributes.isDefined(name)) {
                toRemove.add(name);
            } else if (!attributes.containsAttribute(name, object)) {
                toRemove.add(name);
            }
        }
        for (Iterator<Object> it = toRemove.iterator(); it.hasNext();) {
            attributes.removeAttribute(it.next());
        }
        toRemove.clear();
        // Second pass, from the other side: drop names that only attributes defines. Both passes
        // together leave exactly the names defined with equal values in both sets.
        names = attributes.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            Object object = attributes.getAttribute(name);
            if (!otherAttributes.isDefined(name)) {
                toRemove.add(name);
            } else if (!otherAttributes.containsAttribute(name, object)) {
                toRemove.add(name);
            }
        }
        for (Iterator<Object> it = toRemove.iterator(); it.hasNext();) {
            attributes.removeAttribute(it.next());
        }
    }

    /**
     * Applies the font attributes of the given attribute set to the font properties.
     *
     * @param fp the font properties to change
     * @param attributeSet the attributes to apply
     * @return a copy of the attribute set, or an empty set if <code>attributeSet</code> is null
     * @throws ReportException if a property can't be set
     */
    public final static MutableAttributeSet applyFontAttributes(FontProperties fp, AttributeSet attributeSet)
            throws ReportException {
        if (attributeSet == null) {
            return new SimpleAttributeSet();
        }
        // Works on a copy, so the caller's set is never changed. The copy is also what gets
        // returned.
        SimpleAttributeSet retSet = new SimpleAttributeSet(attributeSet);
        // Each attribute is applied only when present; absent ones leave fp unchanged. Values must
        // have the cast types (String, Color, Boolean, Integer, FormulaField).
        if (retSet.getAttribute(StyleConstants.FontFamily) != null) {
            fp.setFontName((String)retSet.getAttribute(StyleConstants.FontFamily));
        } else {
            // A missing family is only added to the returned set; fp keeps its current font name.
            retSet.addAttribute(StyleConstants.FontFamily, "SansSerif");
        }

        if (retSet.getAttribute(StyleConstants.Foreground) != null) {
            fp.setFontColor(ColorUtils.toCcColor((Color)retSet.getAttribute(StyleConstants.Foreground)));
        }
        if (retSet.getAttribute(StyleConstants.Bold) != null) {
            fp.setBold(((Boolean)retSet.getAttribute(StyleConstants.Bold)).booleanValue());
        }
        if (retSet.getAttribute(StyleConstants.Underline) != null) {
            fp.setUnderline(((Boolean)retSet.getAttribute(StyleConstants.Underline)).booleanValue());
        }
        if (retSet.getAttribute(StyleConstants.Italic) != null) {
            fp.setItalic(((Boolean)retSet.getAttribute(StyleConstants.Italic)).booleanValue());
        }
        if (retSet.getAttribute(StyleConstants.StrikeThrough) != null) {
            fp.setStrikeout(((Boolean)retSet.getAttribute(StyleConstants.StrikeThrough)).booleanValue());
        }
        if (retSet.isDefined("FontStyleTwips")) {
            fp.setFontSizeTwips(((Integer)retSet.getAttribute("FontStyleTwips")).intValue());
        }
        // Formulas are copied into the element's own engine. For font properties that are not an
        // Element, engine stays null and copyFormulaField falls back to the active view's engine.
        Engine engine = null;
        if (fp instanceof Element) {
            engine = ((Element)fp).getEngine();
        }
        // The setter receives null when copyFormulaField fails.
        if (retSet.getAttribute("FontSizeFormula") != null) {
            fp.setFontSizeFormula(copyFormulaField(engine, (FormulaField)retSet
                    .getAttribute("FontSizeFormula")));
        }
        if (retSet.getAttribute("FontNameFormula") != null) {
            fp.setFontNameFormula(copyFormulaField(engine, (FormulaField)retSet
                    .getAttribute("FontNameFormula")));
        }
        if (retSet.getAttribute("FontStyleFormula") != null) {
            fp.setFontStyleFormula(copyFormulaField(engine, (FormulaField)retSet
                    .getAttribute("FontStyleFormula")));
        }
        if (retSet.getAttribute("UnderlineFormula") != null) {
            fp.setUnderlineFormula(copyFormulaField(engine, (FormulaField)retSet
                    .getAttribute("UnderlineFormula")));
        }
        if (retSet.getAttribute("StrikeoutFormula") != null) {
            fp.setStrikeoutFormula(copyFormulaField(engine, (FormulaField)retSet
                    .getAttribute("StrikeoutFormula")));
        }
        if (retSet.getAttribute("FontColorFormula") != null) {
            fp.setFontColorFormula(copyFormulaField(engine, (FormulaField)retSet
                    .getAttribute("FontColorFormula")));
        }
        return retSet;
    }

    /**
     * Fills the attribute set with the alignment and the formulas of the element properties.
     *
     * @param elementProperties the properties to read
     * @param set the set to fill; a new set is created if null
     * @return the filled attribute set
     */
    public final static MutableAttributeSet fillAttributes(GeneralProperties elementProperties, MutableAttributeSet set) {
        if (set == null) {
            set = new SimpleAttributeSet();
        }

        // horizontal alignment of the element: 0 default, 1 left, 2 center, 3 right, 4 justified
        switch (elementProperties.getHorAlign()) {
        // Value 0 (default) is shown as left, the same as 1. applyAttributes maps left back to 1,
        // so a round trip turns 0 into 1.
        case 0:
            StyleConstants.setAlignment(set, StyleConstants.ALIGN_LEFT);
            break;
        case 1:
            StyleConstants.setAlignment(set, StyleConstants.ALIGN_LEFT);
            break;
        case 2:
            StyleConstants.setAlignment(set, StyleConstants.ALIGN_CENTER);
            break;
        case 3:
            StyleConstants.setAlignment(set, StyleConstants.ALIGN_RIGHT);
            break;
        case 4:
            StyleConstants.setAlignment(set, StyleConstants.ALIGN_JUSTIFIED);
            break;
        // Other values leave any existing alignment in the set as it is.
        default:
            break;
        }
        if (elementProperties.getSuppressIfDuplicatedFormula() != null) {
            set.addAttribute("SuppressIfDuplicatedFormula",
                elementProperties.getSuppressIfDuplicatedFormula());
        }
        if (elementProperties.getCanGrowFormula() != null) {
            set.addAttribute("CanGrowFormula", elementProperties.getCanGrowFormula());
        }
        if (elementProperties.getKeepTogetherFormula() != null) {
            set.addAttribute("KeepTogetherFormula", elementProperties.getKeepTogetherFormula());
        }
        if (elementProperties.getSuppressFormula() != null) {
            set.addAttribute("SuppressFormula", elementProperties.getSuppressFormula());
        }
        if (elementProperties.getToolTipsTextFormula() != null) {
            set.addAttribute("ToolTipsTextFormula", elementProperties.getToolTipsTextFormula());
        }
        if (elementProperties.getHorAlignFormula() != null) {
            set.addAttribute("HorAlignFormula", elementProperties.getHorAlignFormula());
        }
        return set;
    }

    /**
     * @param elementProperties the properties to read
     * @return attributes used to display an elements' common properties
     */
    public final static MutableAttributeSet createAttributes(GeneralProperties elementProperties) {
        // A fresh set each call, so callers may change the result freely.
        return fillAttributes(elementProperties, null);
    }

    /**
     * Applies the alignment and the formulas of the attribute set to the element properties.
     *
     * @param elementProperties the properties to change
     * @param attributeSet the attributes to apply
     * @return the attributes of the properties merged with the given attributes
     * @throws ReportException if a property can't be set
     */
    public final static MutableAttributeSet applyAttributes(GeneralProperties elementProperties, AttributeSet attributeSet)
            throws ReportException {
        // Starts from the element's current values, and the given attributes override them.
        // Because of this, formulas the element already has are copied and set again as well.
        MutableAttributeSet retSet = createAttributes(elementProperties);
        // A null attributeSet is not checked here.
        retSet.addAttributes(attributeSet);
        // The alignment is always present for stored values 0 to 4, because createAttributes set
        // it.
        if (retSet.getAttribute(StyleConstants.Alignment) != null) {
            // An alignment outside the four known constants is stored as 0.
            int alignment = 0;
            switch (StyleConstants.getAlignment(retSet)) {
            case StyleConstants.ALIGN_LEFT:
                alignment = 1;
                break;
            case StyleConstants.ALIGN_CENTER:
                alignment = 2;
                break;
            case StyleConstants.ALIGN_RIGHT:
                alignment = 3;
                break;
            case StyleConstants.ALIGN_JUSTIFIED:
                alignment = 4;
                break;
            default:
                break;
            }
            elementProperties.setHorAlign(alignment);
        }
        Engine engine = null;
        if (elementProperties instanceof Element) {
            engine = ((Element)elementProperties).getEngine();
        }
        if (retSet.getAttribute("SuppressIfDuplicatedFormula") != null) {
            elementProperties.setSuppressIfDuplicatedFormula(copyFormulaField(engine, (FormulaField)retSet
                    .getAttribute("SuppressIfDuplicatedFormula")));
        }
        if (retSet.getAttribute("CanGrowFormula") != null) {
            elementProperties.setCanGrowFormula(copyFormulaField(engine, (FormulaField)retSet
                    .getAttribute("CanGrowFormula")));
        }
        if (retSet.getAttribute("KeepTogetherFormula") != null) {
            elementProperties.setKeepTogetherFormula(copyFormulaField(engine, (FormulaField)retSet
                    .getAttribute("KeepTogetherFormula")));
        }
        if (retSet.getAttribute("SuppressFormula") != null) {
            elementProperties.setSuppressFormula(copyFormulaField(engine, (FormulaField)retSet
                    .getAttribute("SuppressFormula")));
        }
        if (retSet.getAttribute("ToolTipsTextFormula") != null) {
            elementProperties.setToolTipsTextFormula(copyFormulaField(engine, (FormulaField)retSet
                    .getAttribute("ToolTipsTextFormula")));
        }
        if (retSet.getAttribute("HorAlignFormula") != null) {
            elementProperties.setHorAlignFormula(copyFormulaField(engine, (FormulaField)retSet
                    .getAttribute("HorAlignFormula")));
        }
        return retSet;
    }

    /**
     * Adds a copy of the FormulaField (its name and formula) to the fields of the given engine. If no engine is
     * given, the selected engine of the active view is used.
     *
     * @param engine
     *            the new engine
     * @param field
     *            the FormulaField from the old engine
     * @return the new copied FormulaField, or null if it could not be created
     */
    private static final FormulaField copyFormulaField(Engine engine, FormulaField field) {
        if (field != null) {
            // References of the source field are reset before the copy is added to the engine.
            field.resetReferences();
            try {
                FormulaField newField = null;
                if (engine == null) {
                    EditorComponent comp = ActiveViews.getActiveTab(false);
                    // With no engine and no active tab there is nowhere to add the field, so the
                    // caller's setter receives null.
                    if (comp == null) {
                        return null;
                    }
                    engine = comp.getSelectedEngine();
                }
                newField = engine.getFields().addFormulaField(field.getName(), field.getFormula(),
                    3);
                return newField;
            } catch (ReportException e1) {
                // The error is shown to the user here, and null is returned instead of throwing.
                DesignerMessages.showError(e1);
                return null;
            }
        }
        return null;
    }
}
