package com.inet.designer.chart.text.model;

import com.inet.designer.i18n.Messages;
import com.inet.lib.util.ColorUtils;
import com.inet.report.Chart2;
import com.inet.report.FormulaField;
import com.inet.report.chart.ChartTitle;
import com.inet.report.chart.Legend;
import com.inet.report.chart.axis.BaseAxis;
import com.inet.report.chart.plot.AbstractPlot;
import com.inet.report.chart.plot.Chart3DStyle;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.MultiplePieStyle;
import com.inet.report.chart.plot.PieStyle;
import com.inet.report.chart.plot.PolarStyle;

import java.awt.Color;
import java.awt.Font;

/**
 * This entry represents one entry of the Chart. It has a type and properties (Font, Color and Content).
 */
public class ChartTextEntry {

    /**
     * Holds the visibility flag, literal text and formula of one text entry; there are no setters,
     * so a value is replaced rather than changed.
     */
    public static class TextValue {
        private boolean visible;
        private String text;
        private FormulaField formula;

        public TextValue(boolean visible, String text, FormulaField formula) {
            this.visible = visible;
            this.text = text;
            this.formula = formula;
        }


        public boolean isVisible() {
            return visible;
        }

        public String getText() {
            return text;
        }

        public FormulaField getFormula() {
            return formula;
        }
    }

    private int type;
    private String name;
    private Font font;
    private Color color;
    private TextValue content;


    /**
     * Create a entry with the specified attributes
     * @param type the type of the entry (0 to 10)
     * @param name the name of the entry
     * @param font the font of the entry
     * @param color the color of the entry
     */
    public ChartTextEntry(int type, String name, Font font, Color color) {
        this.type = type;
        this.name = name;
        this.font = font;
        this.color = color;
        validate();
    }

    /**
     * check if the attributes are valid
     */
    private void validate() {
        // The allowed range 0 to 10 matches the eleven slots filled by createDefaults and the
        // cases handled in isApplicable.
        if (type < 0 || type > 10) {
            throw new IllegalArgumentException("'type' is Illeagal");
        }
        // Name, font and color must never be null; the setters below keep this by ignoring null.
        if (name == null || font == null || color == null) {
            throw new NullPointerException();
        }
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        // A null font is ignored rather than stored, so getFont never returns null.
        if(font != null){
            this.font = font;
        }
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        // A null color is ignored rather than stored, so getColor never returns null.
        if(color != null) {
            this.color = color;
        }
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setContent(TextValue content) {
        this.content = content;
    }

    public TextValue getContent() {
        return content;
    }

    @Override
    public String toString() {
        return getName();
    }

    public Object clone() {
        // The copy goes through the constructor, so validate runs again on it.
        ChartTextEntry copy = new ChartTextEntry(type, name, font, color);
        TextValue content1 = getContent();
        if (content1 != null) {
            // The TextValue is rebuilt, but the FormulaField reference is passed on as is, so
            // original and copy share that formula.
            copy.setContent(new TextValue(content1.isVisible(), content1.getText(), content1.getFormula()));
        }
        return copy;
    }

    /**
     * creates the default entries for ChartTextModel
     *
     * @return defaultEntry arrays which can be used as input for ChartTextModel constructor
     */
    public static ChartTextEntry[] createDefaults() {
        // Each entry is stored at the index equal to its type. The tick, legend and data point
        // entries (4, 6, 8, 9, 10) get no content, so their getContent returns null.
        ChartTextEntry[] defaultEntry = new ChartTextEntry[11];

        ChartTitle defaultTitle = Chart2.DEFAULT_HEADER_TITLE;
        defaultEntry[0] = new ChartTextEntry(0, Messages.getMessage("ChartDialog.Header"), defaultTitle.getFont(), createColor(defaultTitle.getColor()));
        defaultEntry[0].setContent(new TextValue(true, null, null));

        defaultTitle = Chart2.DEFAULT_SUBTITLE_TITLE;
        defaultEntry[1] = new ChartTextEntry(1, Messages.getMessage("ChartDialog.Subtitle"), defaultTitle.getFont(), createColor(defaultTitle.getColor()));
        defaultEntry[1].setContent(new TextValue(true, null, null));

        defaultTitle = Chart2.DEFAULT_FOOTNOTE_TITLE;
        defaultEntry[2] = new ChartTextEntry(2, Messages.getMessage("ChartDialog.Footnote"), defaultTitle.getFont(), createColor(defaultTitle.getColor()));
        defaultEntry[2].setContent(new TextValue(true, null, null));

        // All three axis titles share the font and color of BaseAxis.DEFAULT_TITLE.
        defaultTitle = BaseAxis.DEFAULT_TITLE;

        defaultEntry[3] = new ChartTextEntry(3, Messages.getMessage("ChartDialog.CategoryAxisTitle"), defaultTitle.getFont(), createColor(defaultTitle.getColor()));
        defaultEntry[3].setContent(new TextValue(true, null, null));
        defaultEntry[5] = new ChartTextEntry(5, Messages.getMessage("ChartDialog.SeriesAxisTitle"), defaultTitle.getFont(), createColor(defaultTitle.getColor()));
        defaultEntry[5].setContent(new TextValue(true, null, null));
        defaultEntry[7] = new ChartTextEntry(7, Messages.getMessage("ChartDialog.DataAxisTitle"), defaultTitle.getFont(), createColor(defaultTitle.getColor()));
        defaultEntry[7].setContent(new TextValue(true, null, null));

        defaultEntry[4] = new ChartTextEntry(4, Messages.getMessage("ChartDialog.CategoryAxisTicks"), BaseAxis.DEFAULT_TICK_LABEL_FONT, createColor(0));
        defaultEntry[6] = new ChartTextEntry(6, Messages.getMessage("ChartDialog.SeriesAxisTicks"), BaseAxis.DEFAULT_TICK_LABEL_FONT, createColor(0));
        defaultEntry[8] = new ChartTextEntry(8, Messages.getMessage("ChartDialog.DataAxisTicks"), BaseAxis.DEFAULT_TICK_LABEL_FONT, createColor(0));

        defaultEntry[9] = new ChartTextEntry(9, Messages.getMessage("ChartDialog.Legend"), Legend.DEFAULT_FONT, createColor(0));
        defaultEntry[10] = new ChartTextEntry(10, Messages.getMessage("ChartDialog.DataPoints"), AbstractPlot.DEFAULT_ITEM_LABEL_FONT, createColor(0));
        return defaultEntry;
    }

    /**
     * Converts the RGB value to a java.awt.Color Object
     *
     * @param color the RGB value
     * @return the Color Object, black if the value can not be converted
     */
    public static final Color createColor(int color) {
        Color c = ColorUtils.toJavaColor(color);
        // ColorUtils may give no color; falling back to black keeps the non-null color rule that
        // validate enforces.
        if (c == null) {
            c = Color.black;
        }
        return c;
    }

    /**
     * Check if the entry is applicable for the Chart Style
     *
     * @param entry the entry to check
     * @param chartStyle the style of the chart
     * @return true if entry is applicable to chart style, false else
     */
    public static boolean isApplicable(ChartTextEntry entry, ChartStyle chartStyle) {
        // Axis titles 3 and 7 are hidden for polar and pie styles, ticks 4 and 8 only for pie
        // styles, and series entries 5 and 6 appear only for 3D styles. The legend is hidden for
        // 3D, data points for polar, and any other type is never applicable.
        switch (entry.getType()) {
            // header, subtitle, footnote
            case 0:
            case 1:
            case 2:
                return true;

            // category and data axis title
            case 3:
            case 7:
                return !(chartStyle instanceof PolarStyle || chartStyle instanceof PieStyle || chartStyle instanceof MultiplePieStyle);

            // category and data axis ticks
            case 4:
            case 8:
                return !(chartStyle instanceof PieStyle || chartStyle instanceof MultiplePieStyle);

            // series axis title and ticks
            case 5:
            case 6:
                return (chartStyle instanceof Chart3DStyle);

            // legend
            case 9:
                return !(chartStyle instanceof Chart3DStyle);

            // data points
            case 10:
                return !(chartStyle instanceof PolarStyle);
            default:
                return false;
        }
    }
}
