/*
 * Exposes one report font run, either a text part or a field, to the Swing/HTML text model as a
 * leaf element spanning the run's text length. The constructor registers the element with the
 * TextDocumentAdapter so the document can map the report object back to it. Font, color and
 * decoration values are not stored; getAttribute computes them from the AbstractFontElement on
 * every call, and isDefined reports both the CSS and TemporaryStyle variants of those keys as
 * present.
 */
package com.inet.designer.editor.text;

import com.inet.html.InetHtmlDocument;
import com.inet.html.css.CSS;
import com.inet.html.css.HTML;
import com.inet.html.css.TemporaryStyle;
import com.inet.html.parser.converter.ColorValue;
import com.inet.html.parser.converter.FontFamily;
import com.inet.html.parser.converter.FontStyle;
import com.inet.html.parser.converter.FontWeight;
import com.inet.html.parser.converter.TextDecoration;
import com.inet.lib.util.ColorUtils;
import com.inet.report.AbstractFontElement;
import com.inet.report.TextPart;

import java.awt.Color;
import java.util.HashSet;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

class FontElement extends PartElement {

    /**
     * Attribute set passed to super for TextPart runs: it marks the element as HTML content and
     * carries the init flag.
     */
    private static final SimpleAttributeSet contentAttributes;

    /**
     * Attribute set for every run that is not a TextPart; it stores only the name "field".
     */
    private static final SimpleAttributeSet fieldAttributes;

    /**
     * Keys that isDefined reports as present even though they are not stored, because getAttribute
     * computes them.
     */
    private static final HashSet definedAttributes;
    static {
        contentAttributes = new SimpleAttributeSet();
        contentAttributes.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
        contentAttributes.addAttribute(InetHtmlDocument.FLAG_INIT, Boolean.TRUE);

        fieldAttributes = new SimpleAttributeSet();
        fieldAttributes.addAttribute(StyleConstants.NameAttribute, "field");

        definedAttributes = new HashSet();
        definedAttributes.add(StyleConstants.NameAttribute);
        definedAttributes.add(CSS.Attribute.FONT_FAMILY);
        definedAttributes.add(CSS.Attribute.FONT_SIZE);
        definedAttributes.add(CSS.Attribute.FONT_STYLE);
        definedAttributes.add(CSS.Attribute.FONT_WEIGHT);
        definedAttributes.add(CSS.Attribute.COLOR);
        definedAttributes.add(CSS.Attribute.TEXT_DECORATION);

        definedAttributes.add(TemporaryStyle.Attribute.FONT_FAMILY);
        definedAttributes.add(TemporaryStyle.Attribute.FONT_SIZE);
        definedAttributes.add(TemporaryStyle.Attribute.FONT_STYLE);
        definedAttributes.add(TemporaryStyle.Attribute.FONT_WEIGHT);
        definedAttributes.add(TemporaryStyle.Attribute.COLOR);
        definedAttributes.add(TemporaryStyle.Attribute.TEXT_DECORATION);
    }

    private final AbstractFontElement fontElement;

    FontElement(TextDocumentAdapter doc, ParagraphElement parent, AbstractFontElement e, int offset) {
        // The element spans from offset to offset plus the run's text length, and whether the run
        // is a TextPart decides which static set is passed.
        super(doc, parent, e instanceof TextPart ? contentAttributes : fieldAttributes, offset, offset + TextUtils.lengthOf(e));
        setParent(parent);

        this.fontElement = e;
        // Called after fontElement is assigned, so the mapping always refers to a fully set-up
        // element.
        doc.mapFontElement(e, this);
    }

    AbstractFontElement getFontElement() {
        return fontElement;
    }

    @Override
    public boolean isDefined(Object key) {
        return definedAttributes.contains(key) || super.isDefined(key);
    }

    @Override
    public Object getAttribute(Object key) {
        // Each branch reads the current value from fontElement, so edits to the report run show up
        // without updating this element. The TemporaryStyle font size divides twips by 15 and
        // floors the result: 200 twips gives 13.33, floored to 13.
        if (key == StyleConstants.NameAttribute) {
            return fontElement instanceof TextPart ? HTML.Tag.CONTENT : "field";
        } else if (key == TemporaryStyle.Attribute.FONT_SIZE) {
            // twips to pixels
            return new Float(Math.floor(fontElement.getFontSizeTwips() / 15.0));
        } else if (key == CSS.Attribute.FONT_FAMILY || key == TemporaryStyle.Attribute.FONT_FAMILY) {
            return new FontFamily(fontElement.getFontName());
        } else if (key == CSS.Attribute.COLOR || key == TemporaryStyle.Attribute.COLOR) {
            Color color = ColorUtils.toJavaColor(fontElement.getFontColor());
            // A color that toJavaColor cannot convert (null) becomes fully transparent black
            // rather than a null value.
            return new ColorValue(color != null ? color : new Color(0, 0, 0, 0));
        } else if (key == CSS.Attribute.FONT_STYLE || key == TemporaryStyle.Attribute.FONT_STYLE) {
            return new FontStyle(fontElement.isItalic());
        } else if (key == CSS.Attribute.FONT_WEIGHT || key == TemporaryStyle.Attribute.FONT_WEIGHT) {
            return new FontWeight(fontElement.isBold());
        } else if (key == CSS.Attribute.TEXT_DECORATION || key == TemporaryStyle.Attribute.TEXT_DECORATION) {
            // Underline contributes 1 and strikeout contributes 2 << 1, which is 4, so a run with
            // both gives 5.
            int type = (fontElement.isUnderline() ? 1 : 0) | (fontElement.isStrikeout() ? 2 << 1 : 0);
            return new TextDecoration(type);
        } else {
            // Any other key, the CSS font size included, is answered from the attributes stored on
            // the element.
            return super.getAttribute(key);
        }
    }
}
