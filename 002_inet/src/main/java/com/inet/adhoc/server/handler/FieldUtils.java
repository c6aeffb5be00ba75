package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.FormattedField;
import com.inet.report.Area;
import com.inet.report.BaseUtils;
import com.inet.report.DatabaseField;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.Paragraph;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.Text;
import com.inet.report.TextPart;
import com.inet.report.util.FormatFactory;
import com.inet.report.util.FormatFactory2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Static utility methods for {@link Field} manipulations.
 */
public class FieldUtils {

    /**
     * Getters excluded when copying format properties, so the target keeps its own font, border,
     * background and paragraph settings.
     */
    private static final HashSet<String> ignoredGetters = new HashSet<String>();
    static {
        ignoredGetters.addAll(FormatFactory.EXCLUDED_GETTER);
        // Font
        ignoredGetters.add("getFontColor");
        ignoredGetters.add("getFontName");
        ignoredGetters.add("getBold");
        ignoredGetters.add("getItalic");
        ignoredGetters.add("getUnderline");
        ignoredGetters.add("getStrikeout");
        ignoredGetters.add("getFontSize");
        ignoredGetters.add("getFontStyle");
        ignoredGetters.add("getFontSizeTwips");
        ignoredGetters.add("getFontSizeFormula");
        ignoredGetters.add("getFontNameFormula");
        ignoredGetters.add("getFontStyleFormula");
        ignoredGetters.add("getItalic");
        ignoredGetters.add("getUnderlineFormula");
        ignoredGetters.add("getStrikeout");
        ignoredGetters.add("getStrikeoutFormula");
        ignoredGetters.add("getBold");
        ignoredGetters.add("getFontColorFormula");
        // Border
        ignoredGetters.add("getDropShadow");
        ignoredGetters.add("isDropShadow");
        ignoredGetters.add("getForeColor");
        ignoredGetters.add("getLeftLineStyle");
        ignoredGetters.add("getTopLineStyle");
        ignoredGetters.add("getForeColorFormula");
        ignoredGetters.add("getBottomLineStyle");
        ignoredGetters.add("getBottomLineStyleFormula");
        ignoredGetters.add("getTopLineStyleFormula");
        ignoredGetters.add("getLeftLineStyleFormula");
        ignoredGetters.add("getRightLineStyle");
        ignoredGetters.add("getRightLineStyleFormula");
        ignoredGetters.add("getDropShadowFormula");
        // Background
        ignoredGetters.add("getBackColor");
        ignoredGetters.add("getBackColorFormula");
        // Paragraph
        ignoredGetters.add("getFirstLineIndent");
        ignoredGetters.add("getFirstLineIndentFormula");
        ignoredGetters.add("getLeftIndent");
        ignoredGetters.add("getLeftIndentFormula");
        ignoredGetters.add("getLineSpacing");
        ignoredGetters.add("getLineSpacingAbsolute");
        ignoredGetters.add("getLineSpacingAbsoluteFormula");
        ignoredGetters.add("getLineSpacingRelative");
        ignoredGetters.add("getLineSpacingRelativeFormula");
        ignoredGetters.add("getLineSpacingType");
        ignoredGetters.add("getRightIndent");
        ignoredGetters.add("getRightIndentFormula");
    }

    /**
     * @param engine the report or model containing the field
     * @param field  the field looked up
     * @return TextPart belonging to the given fields if it could be found, else null
     */
    static TextPart findFieldTextPart(Engine engine, Field field) {
        // Database fields are matched by their short name, other fields by their full name.
        String fieldName = getFieldName(field);
        if (fieldName == null || fieldName.trim().length() == 0) {
            throw new IllegalArgumentException("The field name is empty or null");
        }

        // try to find the field as header text in the group headers, innermost group first
        try {
            // Inner groups are searched first, so the innermost matching header text wins.
            for (int i = engine.getGroupCount(); i > 0; --i) {
                TextPart textPart = findTextPartByText(engine.getGroup(i).getHeader(), fieldName);
                if (textPart != null) {
                    return textPart;
                }
            }
        } catch (ReportException re) {
            if (BaseUtils.isWarning()) {
                BaseUtils.warning(re);
            }
        }

        try {
            // Area 1 is searched last, after all group headers.
            TextPart textPart = findTextPartByText(engine.getArea(1), fieldName);
            if (textPart != null) {
                return textPart;
            }
        } catch (ReportException re) {
            return null;
        }

        return null;
    }

    private static TextPart findTextPartByText(Area area, String text) {
        // Sections are searched from the bottom up, so the last matching section wins.
        for (int i = area.getSectionCount() - 1; i >= 0; i--) {
            for (Element element : area.getSection(i).getElements()) {
                if (element instanceof Text) {
                    TextPart textPart = getFirstTextPart((Text) element);
                    if (textPart != null && text.equals(textPart.getText())) {
                        return textPart;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Determine the first text part of a text element.
     * @param text the text
     * @return a TextPart if found else null
     */
    static TextPart getFirstTextPart(Text text) {
        if (text.getParagraphCount() > 0) {
            Paragraph p = text.getParagraph(0);
            if (p != null && p.getPartCount() > 0 && p.getPart(0) instanceof TextPart) {
                return (TextPart) p.getPart(0);
            }
        }
        return null;
    }

    /**
     * map the given field type and format type to a specific number format.
     * @param fieldType the field type
     * @param formatType the format type
     * @return the number format type
     */
    static int mapFormatType(int fieldType, int formatType) {
        switch (fieldType) {
            case 0:
            case 4:
                // Field types 0 and 4 map to number format 3 for format types 6 and 7 and to 1 for
                // all others; every other field type is returned unchanged as the format.
                if (formatType != 6 && formatType != 7) {
                    return 1;
                }
                return 3;
            default:
                return fieldType;
        }
    }

    /**
     * @param field  the field looked up
     * @return name of the field
     */
    static String getFieldName(Field field) {
        return field.getType() == 14 ? ((DatabaseField) field).getShortName() : field.getName();
    }

    /**
     * Filter the given element list based on field type.
     *
     * @param elements The list of elements to check
     * @param fieldType The field type
     * @return The list of filtered elements
     */
    static List<FieldElement> filterFieldElements(List<? extends Element> elements, int fieldType) {
        List<FieldElement> list = new ArrayList<FieldElement>();
        for (Element element : elements) {
            if (element instanceof FieldElement && element.getField() != null && ((FieldElement) element).getField().getType() == fieldType) {
                list.add((FieldElement) element);
            }
        }
        return list;
    }

    /**
     * Get a section from the area or create on demands.
     *
     * @param area The area to use
     * @param index The index of the section to get
     * @return The section found or created
     */
    static Section getOrCreateSection(Area area, int index) {
        // Sections are added one at a time until the index exists; for example index 2 on an area
        // with one section adds two sections.
        while (index >= area.getSectionCount()) {
            area.addSection();
        }
        return area.getSection(index);
    }

    /**
     * Applies a format to field element.
     *
     * @param element the element to set the format for
     * @param format the format value to set (see {@link FormattedField} for all possible values)
     * @param source if possible, the source element to take additional properties (grouping char, decimal chars)
     */
    public static void applyFormat(Element element, int format, Element source) {
        if (FormattedField.isNumberFormat(format)) {
            applyNumberFormat(element, format);
        } else if (FormattedField.isDateFormat(format)) {
            applyDateFormat(element, format);
        }
        // Only format -1 copies the remaining properties from the source, while keeping the
        // getters listed above.
        if (format == -1 && source != null) {
            FormatFactory2.applyPropertiesToElement(source, element, ignoredGetters);
        }
    }

    /**
     * Applies date format properties to a given ReportElement.
     * @param format the format  to use
     * @param element the element to apply to
     */
    private static void applyDateFormat(Element element, int format) {
        if (!(element instanceof FieldElement)) {
            if (BaseUtils.isWarning()) {
                // The warning text says number format although this is the date path.
                BaseUtils.warning("Cannot apply number format to element " + element);
            }
            return;
        }
        FieldElement fe = (FieldElement) element;

        switch (format) {
            case 10:
                fe.setDateFormatType(0);
                fe.setTimeFormatType(0);
                fe.setDateTimeOrder(0);
                break;
            case 11:
                fe.setDateFormatType(3);
                fe.setTimeFormatType(3);
                fe.setDateTimeOrder(0);
                break;
            case 12:
                fe.setDateFormatType(1);
                fe.setTimeFormatType(1);
                fe.setDateTimeOrder(0);
                break;
            case 13:
                // Formats 13 to 15 set only the date type and a different order value, so the time
                // format type is left as it was.
                fe.setDateFormatType(0);
                fe.setDateTimeOrder(2);
                break;
            case 14:
                fe.setDateFormatType(3);
                fe.setDateTimeOrder(2);
                break;
            case 15:
                fe.setDateFormatType(1);
                fe.setDateTimeOrder(2);
                break;
            default:
                break;
        }
    }

    /**
     * Applies format properties to a given field element.
     *
     * @param element the element to apply to
     * @param format the format id to use
     */
    private static void applyNumberFormat(Element element, int format) {
        if (!(element instanceof FieldElement)) {
            if (BaseUtils.isWarning()) {
                BaseUtils.warning("Cannot apply number format to element " + element);
            }
            return;
        }
        FieldElement fe = (FieldElement) element;

        switch (format) {
            case 0:
                fe.setNumberFormatType(3);
                break;
            case 1:
                fe.setNumberFormatType(4);
                break;
            case 2:
                fe.setNumberFormatType(6);
                // Formats 2 and 4 force zero decimal places; 3 and 5 keep the current count.
                fe.setNDecimalPlaces(0);
                break;
            case 3:
                fe.setNumberFormatType(6);
                break;
            case 4:
                fe.setNumberFormatType(5);
                fe.setNDecimalPlaces(0);
                break;
            case 5:
                fe.setNumberFormatType(5);
                break;
            default:
                break;
        }
    }
}
