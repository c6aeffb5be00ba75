/*
 * Presents an editor attribute set as a Swing AttributeSet whose getAttribute also answers eight
 * StyleConstants keys from the matching TemporaryStyle attributes when the wrapped set has no
 * direct value. copyAttributes runs each of those eight keys through getAttribute, so the copy
 * holds plain Swing values (color, family, size, alignment and four boolean flags) and none of the
 * temporary style objects. All other methods pass straight to the wrapped set, so counts, names,
 * parents and equality describe the delegate, not the translated keys.
 */
package com.inet.designer.editor.datatransfer;

import com.inet.html.css.TemporaryStyle;
import com.inet.html.parser.converter.ColorValue;
import com.inet.html.parser.converter.FontFamily;
import com.inet.html.parser.converter.FontStyle;
import com.inet.html.parser.converter.FontWeight;
import com.inet.html.parser.converter.TextAlign;
import com.inet.html.parser.converter.TextDecoration;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Wraps an attribute set of the rich text editor and maps its temporary style attributes to StyleConstants attributes.
 *
 */
public class CopiedAttributes implements AttributeSet {

    /**
     * Every query is answered from this set; the wrapper holds no attributes of its own and calls
     * no method that changes it.
     */
    private final AttributeSet delegate;

    public CopiedAttributes(AttributeSet delegate) {
        this.delegate = delegate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsAttribute(Object name, Object value) {
        // Answers only from the wrapped set, so a value that getAttribute derives from a temporary
        // style attribute is not found here; for example a color stored only as COLOR gives false
        // for Foreground.
        return delegate.containsAttribute(name, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsAttributes(AttributeSet attributes) {
        return delegate.containsAttributes(attributes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AttributeSet copyAttributes() {
        // The result is a new mutable set holding only those of the eight keys whose translated
        // value is non-null; keys of the wrapped set outside these eight are not carried over.
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();

        copyAttribute(simpleAttributeSet, StyleConstants.Foreground);
        copyAttribute(simpleAttributeSet, StyleConstants.FontFamily);
        copyAttribute(simpleAttributeSet, StyleConstants.FontSize);
        copyAttribute(simpleAttributeSet, StyleConstants.Alignment);
        copyAttribute(simpleAttributeSet, StyleConstants.Underline);
        copyAttribute(simpleAttributeSet, StyleConstants.StrikeThrough);
        copyAttribute(simpleAttributeSet, StyleConstants.Italic);
        copyAttribute(simpleAttributeSet, StyleConstants.Bold);

        return simpleAttributeSet;
    }

    private void copyAttribute(SimpleAttributeSet simpleAttributeSet, Object attribute) {
        // Goes through getAttribute so a direct value wins and a temporary style value is
        // converted; a null result leaves the key out rather than storing null.
        Object attrObj = getAttribute(attribute);
        if (attrObj != null) {
            simpleAttributeSet.addAttribute(attribute, attrObj);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getAttribute(Object key) {
        // A value stored under the Swing key itself is returned unchanged and skips all the
        // translation below.
        Object attr = delegate.getAttribute(key);
        if (null != attr) {
            return attr;
        }
        if (key == StyleConstants.Foreground) {
            attr = delegate.getAttribute(TemporaryStyle.Attribute.COLOR);
            if (attr instanceof ColorValue) {
                return ((ColorValue)attr).getValue();
            }
        } else if (key == StyleConstants.FontFamily) {
            attr = delegate.getAttribute(TemporaryStyle.Attribute.FONT_FAMILY);
            if (attr instanceof FontFamily) {
                return ((FontFamily)attr).getFamily();
            }
        } else if (key == StyleConstants.FontSize) {
            attr = delegate.getAttribute(TemporaryStyle.Attribute.FONT_SIZE);
            // Example: a stored size of 16 gives 16 * 15 / 20 = 12, plus 0.5 is 12.5, truncated to
            // 12; a size of 17 gives 12.75 + 0.5 = 13.25, which becomes 13.
            if (attr instanceof Number) {
                // scale the size by 15/20 and round
                return (int)(((Number)attr).floatValue() * 15f / 20f + 0.5);
            }
        } else if (key == StyleConstants.Alignment) {
            attr = delegate.getAttribute(TemporaryStyle.Attribute.TEXT_ALIGN);
            if (attr instanceof TextAlign) {
                // The justification is a double and the cast truncates toward zero, so a value of
                // 2.9 would become 2.
                final double just = ((TextAlign)attr).getJustification();
                return ((int)just);
            }
        } else if (key == StyleConstants.Underline) {
            attr = delegate.getAttribute(TemporaryStyle.Attribute.TEXT_DECORATION);
            if (attr instanceof TextDecoration) {
                // Only the bit with value 1 of the decoration mask is tested here; StrikeThrough
                // below reads the same attribute and tests the bit with value 4, so a mask of 5
                // makes both flags true.
                return ((((TextDecoration)attr).getDecoration() & 1) > 0);
            }
        } else if (key == StyleConstants.StrikeThrough) {
            attr = delegate.getAttribute(TemporaryStyle.Attribute.TEXT_DECORATION);
            if (attr instanceof TextDecoration) {
                return ((((TextDecoration)attr).getDecoration() & 4) > 0);
            }
        } else if (key == StyleConstants.Italic) {
            attr = delegate.getAttribute(TemporaryStyle.Attribute.FONT_STYLE);
            if (attr instanceof FontStyle) {
                return ((FontStyle)attr).isItalic();
            }
        } else if (key == StyleConstants.Bold) {
            attr = delegate.getAttribute(TemporaryStyle.Attribute.FONT_WEIGHT);
            if (attr instanceof FontWeight) {
                return ((FontWeight)attr).isBold();
            }

        }
        // Reached for keys outside these eight and whenever the temporary style attribute is
        // missing or of another type, so a value of the wrong type reads as unset.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getAttributeCount() {
        // Counts only the wrapped set's own entries, so the eight translated keys are not included
        // when they exist only as temporary style attributes.
        return delegate.getAttributeCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Enumeration<?> getAttributeNames() {
        return delegate.getAttributeNames();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AttributeSet getResolveParent() {
        return delegate.getResolveParent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDefined(Object attrName) {
        return delegate.isDefined(attrName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEqual(AttributeSet attr) {
        return delegate.isEqual(attr);
    }

}
