/*
 * Wraps another attribute set so that reads of eight standard StyleConstants keys also find a
 * value the delegate holds only under a TemporaryStyle attribute. getAttribute first asks the
 * delegate directly and, only when that gives null, reads the matching TemporaryStyle attribute
 * and converts it. copyAttributes runs the same eight keys through getAttribute into a new
 * SimpleAttributeSet. Every other method forwards unchanged to the delegate, so counts, names,
 * isDefined and equality see only what the delegate itself holds, not the translated keys.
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
 * Late evaluated style interface that converts TemporaryStyle values to the standard StyleConstants.
 */
public class StyleAttributeSet implements AttributeSet {

    /**
     * The wrapped set is read on each call and never changed here, so every translation is
     * computed at read time rather than stored.
     */
    private final AttributeSet delegate;

    public StyleAttributeSet( AttributeSet delegate ) {
        this.delegate = delegate;
    }

    @Override
    public boolean containsAttribute( Object name, Object value ) {
        return delegate.containsAttribute( name, value );
    }

    @Override
    public boolean containsAttributes( AttributeSet attributes ) {
        return delegate.containsAttributes( attributes );
    }

    @Override
    public AttributeSet copyAttributes() {
        // The copy holds only the eight translated keys that have a non-null value, so any other
        // attributes in the delegate are not carried over.
        SimpleAttributeSet copy = new SimpleAttributeSet();
        copyAttribute( copy, StyleConstants.Foreground );
        copyAttribute( copy, StyleConstants.FontFamily );
        copyAttribute( copy, StyleConstants.FontSize );
        copyAttribute( copy, StyleConstants.Alignment );
        copyAttribute( copy, StyleConstants.Underline );
        copyAttribute( copy, StyleConstants.StrikeThrough );
        copyAttribute( copy, StyleConstants.Italic );
        copyAttribute( copy, StyleConstants.Bold );
        return copy;
    }

    /**
     * Goes through getAttribute rather than the delegate, so a value stored only as a
     * TemporaryStyle attribute is copied under its StyleConstants key; a null result adds nothing.
     */
    private void copyAttribute( SimpleAttributeSet copy, Object key ) {
        Object value = getAttribute( key );
        if( value != null ) {
            copy.addAttribute( key, value );
        }
    }

    @Override
    public Object getAttribute( Object key ) {
        // A value stored directly under the requested key wins over any TemporaryStyle
        // translation.
        Object attribute = delegate.getAttribute( key );
        if( attribute != null ) {
            return attribute;
        }

        if( key == StyleConstants.Foreground ) {
            Object colorValue = delegate.getAttribute( TemporaryStyle.Attribute.COLOR );
            if( colorValue instanceof ColorValue ) {
                return ((ColorValue)colorValue).getValue();
            }
        } else if( key == StyleConstants.FontFamily ) {
            Object fontValue = delegate.getAttribute( TemporaryStyle.Attribute.FONT_FAMILY );
            if( fontValue instanceof FontFamily ) {
                return ((FontFamily)fontValue).getFamily();
            }
        } else if( key == StyleConstants.FontSize ) {
            Object fontValue = delegate.getAttribute( TemporaryStyle.Attribute.FONT_SIZE );
            if( fontValue instanceof Number ) {
                // Scales by 15/20 and adds 0.5 before truncating to int, which rounds half up; for
                // example 20 becomes 15.5 and then 15, and 13 becomes 10.25 and then 10.
                return (int)((((Number)fontValue).floatValue() * 15.0f / 20.0f) + 0.5);
            }
        } else if( key == StyleConstants.Alignment ) {
            Object fontValue = delegate.getAttribute( TemporaryStyle.Attribute.TEXT_ALIGN );
            if( fontValue instanceof TextAlign ) {
                return (int)((TextAlign)fontValue).getJustification();
            }
        } else if( key == StyleConstants.Underline ) {
            Object fontValue = delegate.getAttribute( TemporaryStyle.Attribute.TEXT_DECORATION );
            if( fontValue instanceof TextDecoration ) {
                // Underline and strike-through read the same decoration value as bit flags, mask 1
                // for underline and mask 4 for strike-through, so a decoration of 5 yields true
                // for both.
                return (((TextDecoration)fontValue).getDecoration() & 1) > 0;
            }
        } else if( key == StyleConstants.StrikeThrough ) {
            Object fontValue = delegate.getAttribute( TemporaryStyle.Attribute.TEXT_DECORATION );
            if( fontValue instanceof TextDecoration ) {
                return (((TextDecoration)fontValue).getDecoration() & 4) > 0;
            }
        } else if( key == StyleConstants.Italic ) {
            Object fontValue = delegate.getAttribute( TemporaryStyle.Attribute.FONT_STYLE );
            if( fontValue instanceof FontStyle ) {
                return ((FontStyle)fontValue).isItalic();
            }
        } else if( key == StyleConstants.Bold ) {
            Object fontValue = delegate.getAttribute( TemporaryStyle.Attribute.FONT_WEIGHT );
            if( fontValue instanceof FontWeight ) {
                return ((FontWeight)fontValue).isBold();
            }
        }
        // Null is returned both for keys outside the eight handled ones and when the
        // TemporaryStyle value is absent or of another type.
        return null;
    }

    @Override
    public int getAttributeCount() {
        return delegate.getAttributeCount();
    }

    @Override
    public Enumeration<?> getAttributeNames() {
        return delegate.getAttributeNames();
    }

    @Override
    public AttributeSet getResolveParent() {
        return delegate.getResolveParent();
    }

    @Override
    public boolean isDefined( Object attrName ) {
        return delegate.isDefined( attrName );
    }

    @Override
    public boolean isEqual( AttributeSet attr ) {
        return delegate.isEqual( attr );
    }
}
