/*
 * Maps formula names shown in the formula navigator to localized labels. A static table, filled
 * once during class initialization, links each formula name to an ordered list of message keys.
 * getLabel looks a name up, translates each key through Messages and joins the results with single
 * spaces. It then strips one pair of enclosing dollar signs. Names missing from the table, and
 * names registered with no keys, come back unchanged, so an entry can be added without keys to
 * keep its raw name on display.
 */
package com.inet.designer.dialog.formulaeditor2.navigator;

import java.util.HashMap;
import java.util.Map;

import com.inet.designer.i18n.Messages;

public class NavigatorLabels {

    /**
     * Keyed by the exact, case-sensitive formula name; each value is the key array in the order
     * its translations are joined. It is written only during static initialization, and
     * registering the same name twice keeps only the later array.
     */
    private final static Map<String, String[]> labelKeys = new HashMap<String, String[]>();
    static {

        //section properties
        putLabelKeys("drill down", "SectionProperties.Suppress_on_Drill_Down");
        // A single key yields exactly that one translated message, with nothing joined.
        putLabelKeys("print at bottom of page", "SectionProperties.Print_at_Bottom_of_Page");
        putLabelKeys("new page before", "SectionProperties.New_Page_Before");
        putLabelKeys("new page after", "SectionProperties.New_Page_After");
        putLabelKeys("reset pagenumber after", "SectionProperties.Reset_Page_Number_After");
        putLabelKeys("suppress empty section", "SectionProperties.Suppress_Blank_Section");
        putLabelKeys("underlay following section", "SectionProperties.Underlay_Following_Sections");
        // An entry with no message keys stores an empty array, which getLabel treats like a
        // missing entry, so this formula is shown under its raw name "hold minimal pagefooter
        // free".
        putLabelKeys("hold minimal pagefooter free");
        putLabelKeys("suppress", "Suppress");
        putLabelKeys("horizontal align", "DPropertiesGeneral.Horizontal_Alignment_");
        putLabelKeys("keep together", "Keep_Together");
        putLabelKeys("close border on page break", "Close_Border_on_Page");
        putLabelKeys("can grow", "DPropertiesGeneral.Can_Grow");
        putLabelKeys("can grow count", "DPropertiesGeneral.Maximum_Number_of");
        putLabelKeys("quick info text", "DPropertiesGeneral.Tool_Tip_Text");
        putLabelKeys("text rotation", "DPropertiesGeneral.Text_Rotation_");
        putLabelKeys("suppress if duplicated", "DPropertiesGeneral.Suppress_If");
        //borders
        putLabelKeys("left border", "DPropertiesBorder.Border", "DPropertiesBorder.Line_style_", "DPropertiesBorder.Left_");
        putLabelKeys("right border", "DPropertiesBorder.Border", "DPropertiesBorder.Line_style_", "DPropertiesBorder.Right_");
        putLabelKeys("top border", "DPropertiesBorder.Border", "DPropertiesBorder.Line_style_", "DPropertiesBorder.Top_");
        putLabelKeys("bottom border", "DPropertiesBorder.Border", "DPropertiesBorder.Line_style_", "DPropertiesBorder.Bottom_");
        putLabelKeys("drop shadow", "Drop_Shadow");
        // Reuses the first key of the border side entries, so this label equals the opening part
        // of every border side label.
        putLabelKeys("border color", "DPropertiesBorder.Border");
        putLabelKeys("background color", "Background");
        //font options
        putLabelKeys("font name", "Font");
        putLabelKeys("font size", "Size");
        // Shares the Color key with "color" and "ColorFormula", just as "font style" shares Style
        // with "style", so these names show identical labels.
        putLabelKeys("font color", "Color");
        putLabelKeys("font style", "Style");
        putLabelKeys("strikeout", "Strikeout");
        putLabelKeys("underline", "Underline");
        putLabelKeys("font number");

        //text and paragraph options
        putLabelKeys("glyph orientation", "DPropertiesText.Glyph_Orientation");
        putLabelKeys("indent first line", "DPropertiesParagraph.First_line_indent");
        // Left and right indent share the Indentation prefix and differ only in their second key.
        putLabelKeys("left indent", "DPropertiesParagraph.Indentation", "DPropertiesParagraph.Left_indent");
        putLabelKeys("right indent", "DPropertiesParagraph.Indentation", "DPropertiesParagraph.Right_indent");
        putLabelKeys("line spacing absolute", "DPropertiesParagraph.AbsoluteLineSpacing");
        putLabelKeys("line spacing relative", "DPropertiesParagraph.RelativeLineSpacing");
        // The four line distance entries carry no keys and all display their raw names.
        putLabelKeys("line distance");
        putLabelKeys("line distance of");
        putLabelKeys("line distance normal");
        putLabelKeys("line distance pts");
        putLabelKeys("text interpretation", "DPropertiesGeneral.TextInterpretation");
        putLabelKeys("base url", "DPropertiesText.BaseUrl");

        //Number
        putLabelKeys("use system default format", "DPropertiesNumber.line.system_default_format");
        putLabelKeys("numeral language");
        putLabelKeys("suppress if zero", "DPropertiesNumber.Suppress_if_zero");
        putLabelKeys("negative type", "DPropertiesNumber.Negatives");
        putLabelKeys("use thousand separators", "DPropertiesNumber.Use_Thousands_Separator");
        putLabelKeys("use leading zero", "DPropertiesNumber.Use_leading_Zero");
        putLabelKeys("n decimal places", "DPropertiesNumber.Decimals");
        putLabelKeys("rounding type", "Rounding");
        putLabelKeys("rounding mode", "RoundingMode");
        putLabelKeys("currency symbol type", "Currency_Symbol_Type");
        putLabelKeys("use one currency symbol per page", "Use_one_currency");
        putLabelKeys("currency position", "Currency_position");
        // Uses the same key as "use thousand separators", so both names get the same label.
        putLabelKeys("thousand separators symbol", "DPropertiesNumber.Use_Thousands_Separator");
        putLabelKeys("decimal separators symbol", "DPropertiesNumber.Decimal_separator");

        putLabelKeys("currency symbol", "Currency_Symbol");
        putLabelKeys("zero value string", "DPropertiesNumber.Show_zero_values_as");
        putLabelKeys("use reverse sign for display", "DPropertiesNumber.Reverse_Sign_for");
        putLabelKeys("allow field clipping", "DPropertiesNumber.Allow_field_clipping");
        putLabelKeys("currency separator", "DPropertiesNumber.currency_separator");

        //Boolean
        putLabelKeys("boolean output type", "DPropertiesBoolean.Boolean_output_format");

        //Date stuff
        putLabelKeys("date order", "Order", "Date");
        // Year, month and day type all begin with the Format key followed by their own part key,
        // whereas "date order" puts Order before Date.
        putLabelKeys("year type", "Format", "DPropertiesDate.Year");
        putLabelKeys("month type", "Format", "DPropertiesDate.Month");
        putLabelKeys("day type", "Format", "DPropertiesDate.Day");
        putLabelKeys("day of week type", "DPropertiesDate.Day_of_week");
        putLabelKeys("date windows default type", "FormulaEditor.DateFormat");
        putLabelKeys("system default time type", "FormulaEditor.TimeFormat");
        putLabelKeys("system default number type", "FormulaEditor.NumberFormat");
        putLabelKeys("date era type");
        putLabelKeys("date calendar type");
        putLabelKeys("date zero separator", "DPropertiesDate.Prefix");
        // Separator is the shared trailing key of several date, day-of-week and date-time
        // separator entries, always placed after the part it belongs to.
        putLabelKeys("date first separator", "DPropertiesDate.First", "Separator");
        putLabelKeys("date second separator", "DPropertiesDate.Second", "Separator");
        putLabelKeys("date third separator", "DPropertiesDate.Suffix");
        putLabelKeys("day of week separator", "DPropertiesDate.Day_of_week", "Separator");
        putLabelKeys("day of week position", "DPropertiesDate.Day_of_week", "Position");
        putLabelKeys("day of week enclosure", "DPropertiesDate.Day_of_week", "DPropertiesDate.Brackets");

        //Time stuff
        putLabelKeys("time base", "DPropertiesTime.Base");
        // Three keys give three translated parts, in the order AM, PM, Base.
        putLabelKeys("am pm order", "DPropertiesTime.AM", "DPropertiesTime.PM", "DPropertiesTime.Base");
        putLabelKeys("hour type", "DPropertiesTime.Hour");
        putLabelKeys("minute type", "Minute");
        putLabelKeys("second type", "DPropertiesTime.Sec");
        putLabelKeys("hour minute separator", "DPropertiesTime.Hour_Min");
        putLabelKeys("minute second separator", "DPropertiesTime.Min_Sec");
        // The AM and PM keys also open the "am pm order" label, so that label starts with these
        // two texts.
        putLabelKeys("am string", "DPropertiesTime.AM");
        putLabelKeys("pm string", "DPropertiesTime.PM");
        putLabelKeys("date time order", "FormulaEditor.DateTimeorder");
        putLabelKeys("date time separator", "FormulaEditor.Date/Time", "Separator");
        putLabelKeys("link type");
        // "target" is given the URL key while "url" has none, so "target" is translated and "url"
        // shows as it is.
        putLabelKeys("target", "URL");
        putLabelKeys("url");
        putLabelKeys("manual format");
        putLabelKeys("style", "Style");
        putLabelKeys("line width", "Width");
        putLabelKeys("color", "Color");

        putLabelKeys("expand to bottom of page when printing");
        putLabelKeys("corner ellipse");
        putLabelKeys("vertical align", "DPropertiesPicture.AlignmentVer");
        putLabelKeys("can shrink", "DPropertiesPicture.Can_Shrink");
        putLabelKeys("image location", "DPropertiesPicture.Image_Location");
        putLabelKeys("image key", "DPropertiesPicture.Image_Key");

        //for Subreport 
        putLabelKeys("on demand");
        putLabelKeys("on demand link label", "DPropertiesSubreport.On_demand_label");
        putLabelKeys("on demand tab label", "DPropertiesSubreport.On_demand_tab_label");
        putLabelKeys("report id");
        //location
        putLabelKeys("x_position", "Left");
        putLabelKeys("y_position", "Top");
        putLabelKeys("x2_position");
        putLabelKeys("y2_position");
        //dimensions
        putLabelKeys("width", "Width");
        putLabelKeys("height", "Height");
        //for Java beans
        putLabelKeys("classname", "DAddJavaBean.classNameTable");
        putLabelKeys("javaBeanFormula");
        putLabelKeys("scale", "DPropertiesJB.scale");

        // for Chart Definitions       
        putLabelKeys("group name formula", "ChartGroup.groupName");
        putLabelKeys("group oder");
        // Names in this chart block are camel case and must match the formula name exactly, since
        // the map lookup is case-sensitive.
        putLabelKeys("ColorFormula", "Color");
        // The four marker entries share MarkerProperties as first key and differ only in the
        // second.
        putLabelKeys("markerFrom", "ChartDialog.MarkerProperties", "ChartDialog.StartField");
        putLabelKeys("markerTo", "ChartDialog.MarkerProperties", "ChartDialog.EndField");
        putLabelKeys("markerFromDate", "ChartDialog.MarkerProperties", "ChartDialog.StartDate");
        putLabelKeys("markerToDate", "ChartDialog.MarkerProperties", "ChartDialog.EndDate");
        putLabelKeys("chartTitle", "ChartDialog.Header");
        putLabelKeys("chartSubTitle", "ChartDialog.Subtitle");
        putLabelKeys("chartFootnote", "ChartDialog.Footnote");
        putLabelKeys("categoryAxisTitle", "ChartDialog.CategoryAxisTitle");
        putLabelKeys("seriesAxisTitle", "ChartDialog.SeriesAxisTitle");
        putLabelKeys("dataAxisTitle", "ChartDialog.DataAxisTitle");
        putLabelKeys("chartAxisNumberOfDivisions", "ChartDialog.CountOfDivision");
        putLabelKeys("chartAxisStepsize", "ChartDialog.StepWidth");
        putLabelKeys("chartAxisShowNthLabel", "ChartDialog.ShowEachNthLabel");

        // For Crosstab properties suppressGrandTotal
        putLabelKeys("suppressColumnGrandTotals", "crosstab.suppressGrandTotal");

        //sortDirection
        putLabelKeys("SortDirectionFormula", "FormulaEditor.Sorting");

        //defaultvalue
        putLabelKeys("defaultvalueformula", "FormulaEditor.newFormulaDefaultValue");
    }

    /**
     * put the labels for the formula key in the map
     * 
     * @param key the formula
     * @param keys the labels
     */
    private static void putLabelKeys(String key, String... keys) {
        // Varargs lets an entry be registered with zero, one or several keys; the array is stored
        // exactly as passed.
        labelKeys.put(key, keys);
    }

    /**
     * gets the concatenated language-dependent label for the given formula
     * 
     * @param formulaName Name of the formula
     * @return concatenated language dependent label
     */
    public static String getLabel(String formulaName) {

        final String[] keys = labelKeys.get(formulaName);

        // An empty key array fails this test just like a missing entry, so the formula name itself
        // is returned.
        if (keys != null && keys.length > 0) {
            String label;
            if (keys.length == 1) {
                label = Messages.get(keys[0]);
            } else {
                StringBuilder builder = new StringBuilder();
                for (String k : keys) {
                    // A space is added only once the builder holds text, so an empty translation
                    // at the very start adds no leading separator.
                    if (builder.length() > 0) {
                        builder.append(' ');
                    }
                    builder.append(Messages.get(k));
                }
                label = builder.toString();
            }

            // strip enclosing dollar signs
            if (label.length() > 2 && label.indexOf('$') == 0 && label.lastIndexOf('$') == label.length() - 1) {
                return label.substring(1, label.length() - 1);
            }
            return label;
        }
        return formulaName;
    }
}
