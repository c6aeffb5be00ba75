/*
 * Presents a report Paragraph to the Swing text model as a DIV branch element that holds the
 * paragraph's font runs. Alignment, indents, line height and direction are not stored;
 * getAttribute computes them from the paragraph on each call, converting twips to pixels at 15 per
 * pixel. isDefined lists those keys so they count as present. Each time a paragraph is set, the
 * element registers itself with the TextDocumentAdapter, which keeps the document's paragraph
 * lookup in step with the element.
 */
package com.inet.designer.editor.text;

import com.inet.html.css.CSS;
import com.inet.html.css.HTML;
import com.inet.html.parser.converter.AttributeValue;
import com.inet.html.parser.converter.Direction;
import com.inet.html.parser.converter.LengthUnit;
import com.inet.html.parser.converter.TextAlign;
import com.inet.report.Paragraph;
import com.inet.report.TextPart;

import java.util.HashSet;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

class ParagraphElement extends AbstractDocument.BranchElement {

    /**
     * Attribute set shared by all instances; it holds only the DIV tag name.
     */
    private static final SimpleAttributeSet defaultAttributes;

    /**
     * CSS keys that getAttribute answers from the paragraph instead of from stored attributes.
     */
    private static final HashSet<CSS.Attribute> cssAttributes;

    /**
     * Returned when the first strong character is left-to-right, or when no strong character is
     * found.
     */
    private static final Direction ltrDirection;

    /**
     * Built by running "rtl" through AttributeValue, so it is the same kind of value that the HTML
     * attribute conversion produces for that text.
     */
    private static final Direction rtlDirection;

    static {
        defaultAttributes = new SimpleAttributeSet();

        cssAttributes = new HashSet<CSS.Attribute>();
        ltrDirection = new Direction();
        SimpleAttributeSet dirAtr = new SimpleAttributeSet();
        AttributeValue.addCssAtrributes(dirAtr, CSS.Attribute.DIRECTION, "rtl", false);
        dirAtr.getAttribute(CSS.Attribute.DIRECTION);
        rtlDirection = (Direction)dirAtr.getAttribute(CSS.Attribute.DIRECTION);

        defaultAttributes.addAttribute(StyleConstants.NameAttribute, HTML.Tag.DIV);

        cssAttributes.add(CSS.Attribute.TEXT_ALIGN);
        cssAttributes.add(CSS.Attribute.TEXT_INDENT);
        cssAttributes.add(CSS.Attribute.PADDING_LEFT);
        cssAttributes.add(CSS.Attribute.PADDING_RIGHT);
        cssAttributes.add(CSS.Attribute.LINE_HEIGHT);
        cssAttributes.add(CSS.Attribute.DIRECTION);
    }

    private Paragraph paragraph;

    protected ParagraphElement(TextDocumentAdapter document, Element parent, Paragraph paragraph) {
        // BranchElement is an inner class of AbstractDocument, so the superclass constructor is
        // called on the document instance.
        document.super(parent, defaultAttributes);
        setParagraph(paragraph);
    }

    Paragraph getParagraph() {
        return paragraph;
    }

    /**
     * Maps the new paragraph to this element first, then clears the mapping of the paragraph held
     * before, if there was one.
     */
    void setParagraph(Paragraph p) {
        TextDocumentAdapter doc = (TextDocumentAdapter)getDocument();
        doc.mapParagraph(p, this);
        if (this.paragraph != null) {
            doc.mapParagraph(this.paragraph, null);
        }
        this.paragraph = p;
    }

    @Override
    public boolean isDefined(Object key) {
        return cssAttributes.contains(key) || super.isDefined(key);
    }

    @Override
    public Object getAttribute(Object key) {
        if (key instanceof CSS.Attribute) {
            // values are stored in twips, 15 twips per pixel
            switch ((CSS.Attribute)key) {
                case TEXT_ALIGN:
                    // The report's horizontal alignment is shifted down by one and clamped at
                    // zero: 1 becomes 0, 3 becomes 2, and 0 stays 0.
                    return new TextAlign((byte)Math.max(0, (byte)(paragraph.getHorAlign() - 1)));
                case TEXT_INDENT:
                    // Integer division truncates, so 310 twips become 20 pixels.
                    return new LengthUnit(paragraph.getFirstLineIndent() / 15);
                case PADDING_LEFT:
                    return new LengthUnit(paragraph.getLeftIndent() / 15);
                case PADDING_RIGHT:
                    return new LengthUnit(paragraph.getRightIndent() / 15);
                case LINE_HEIGHT:
                    double lrelative = paragraph.getLineSpacingRelative();

                    // A relative spacing of exactly 1 returns null so the default applies, while
                    // -Double.MAX_VALUE selects the absolute spacing instead.
                    if (lrelative == 1) {
                        // setting null to set default value (1)
                        return null;
                    } else if (lrelative == -Double.MAX_VALUE) {
                        double absolute = paragraph.getLineSpacingAbsolute();
                        // An absolute spacing of 240 twips gives "16.0px"; in the relative branch,
                        // 1.5 gives "150.0%".
                        return new LengthUnit(absolute / 15.0 + "px");
                    } else {
                        return new LengthUnit(lrelative * 100 + "%");
                    }
                case DIRECTION: {
                        // Scans the parts in order. The first character with strong left-to-right
                        // or right-to-left directionality decides the result, and neutral
                        // characters such as digits and spaces are skipped.
                        int size = paragraph.getPartCount();
                        for (int i = 0; i < size; i++) {
                            // Only parts whose type is 59 are cast to TextPart and have their text
                            // read.
                            if (paragraph.getPart(i).getType() == 59) {
                                String text = ((TextPart)paragraph.getPart(i)).getText();
                                for (int charAt = 0, maxChars = text.length(); charAt < maxChars; charAt++) {
                                    switch (Character.getDirectionality(text.charAt(charAt))) {
                                        case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                                        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                                        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                                            return ltrDirection;

                                        case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                                        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                                        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                                        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                                            return rtlDirection;
                                    }
                                }
                            }
                        }

                        // An empty paragraph, or one without any strong character, defaults to
                        // left-to-right.
                        return ltrDirection;
                    }
            }
        }
        // Non-CSS keys, and CSS keys not handled by the switch, use the stored attributes.
        return super.getAttribute(key);
    }

}
