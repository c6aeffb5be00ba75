package com.inet.designer.editor.text;

import com.inet.report.AbstractFontElement;
import com.inet.report.FieldPart;
import com.inet.report.FontProperties;
import com.inet.report.FormulaField;
import com.inet.report.Paragraph;
import com.inet.report.Text;
import com.inet.report.TextPart;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Element;

/**
 * Common functions to handle Text and Document model.
 *
 */
class TextUtils
{

    static final Element[] EMPTY_ELEMENTS = new Element[0];

    /**
     * Map a hierarchical document model to a flat list of part elements. Each
     * paragraph follows its parts.
     *
     * @param text root of the document model
     * @return list of part and paragraph elements
     */
    static final List<com.inet.report.Element> flattenParts( Text text )
    {
        // Each paragraph entry comes right after its parts and acts as that paragraph's line
        // break. For example, [a,b] and [c] become a, b, P0, c, P1.
        ArrayList<com.inet.report.Element> parts = new ArrayList<com.inet.report.Element>();
        for( int iPar = 0; iPar < text.getParagraphCount(); iPar++ )
        {
            Paragraph paragraph = text.getParagraph( iPar );
            for( int iPrt = 0; iPrt < paragraph.getPartCount(); iPrt++ )
            {
                parts.add( paragraph.getPart( iPrt ) );
            }
            parts.add( paragraph );
        }
        return parts;
    }

    /**
     * Text of an element. Fields and paragraphs are represented by a single character.
     *
     * @param element the element
     * @return the text of the element
     */
    static String textOf( com.inet.report.Element element )
    {
        if( element instanceof TextPart )
        {
            return ((TextPart)element).getText();
        }
        else if( element instanceof FieldPart )
        {
            // A field occupies one character, matching lengthOf.
            return ".";
        }
        // Anything that is neither a text part nor a field part, that is a paragraph, counts as
        // one newline.
        return "\n";
    }

    /**
     * Length of an element. Elements other than text parts have the length 1.
     *
     * @param element the element
     * @return the length of the element
     */
    static int lengthOf( AbstractFontElement element )
    {
        if( element instanceof TextPart )
        {
            return ((TextPart)element).getText().length();
        }
        return 1;
    }

    /**
     * Find the text part following the given part. If the next part is not a text
     * part, then null.
     *
     * @param parts a list of flattened part elements
     * @param index the element index found in the list for the part
     * @return the text part directly behind the given part or null
     */
    static TextPart textPartAfter( List<com.inet.report.Element> parts, int index )
    {
        // The last entry has no successor.
        if( index + 1 >= parts.size() )
        {
            return null;
        }
        com.inet.report.Element fp = parts.get( index + 1 );
        // A following field part or paragraph entry also yields null.
        return fp instanceof TextPart ? (TextPart)fp : null;
    }

    /**
     * Get the parent paragraph for the part element.
     *
     * @param part the TextPart or FieldPart
     * @return the parent Paragraph
     */
    static Paragraph parentParagraphOf( AbstractFontElement part )
    {
        if( part instanceof TextPart )
        {
            return ((TextPart)part).getParentParagraph();
        }
        // Every non-TextPart is cast to FieldPart, so any other type throws ClassCastException.
        return ((FieldPart)part).getParentParagraph();
    }

    /**
     * Create a detached paragraph that can hold a snapshot of paragraph properties.
     *
     * @param paragraph a paragraph of the text
     * @return the detached paragraph
     */
    static Paragraph createEmptyParagraph( Paragraph paragraph )
    {
        Text text = paragraph.getText();
        // Adding and then removing the last paragraph leaves a detached paragraph with default
        // properties. This relies on addParagraph appending at the end.
        Paragraph attrPar = text.addParagraph();
        text.removeParagraph( text.getParagraphCount() - 1 );
        return attrPar;
    }

    /**
     * Create a detached empty part of the same kind as the given part, so that it
     * can be used as a dummy for undo.
     *
     * @param part the part element to "clone"
     * @return the "cloned" part element
     */
    static AbstractFontElement cloneEmpty( AbstractFontElement part )
    {
        if( part instanceof TextPart )
        {
            Paragraph paragraph = ((TextPart)part).getParentParagraph();
            // Same add-and-remove pattern as for paragraphs. The field version reuses the
            // original's field so the dummy is of the same kind.
            TextPart dummyLT = paragraph.addTextPart( "" );
            paragraph.removePart( paragraph.getPartCount() - 1 );
            return dummyLT;
        }
        FieldPart fieldPart = (FieldPart)part;
        Paragraph paragraph = fieldPart.getParentParagraph();
        FieldPart dummyFP = paragraph.addFieldPart( fieldPart.getField() );
        paragraph.removePart( paragraph.getPartCount() - 1 );
        return dummyFP;
    }

    /**
     * Check if the fonts of two parts are identical.
     *
     * @param part1 one of the parts
     * @param part2 other part
     * @return true, if both parts have the identical font properties
     */
    static boolean sameFontProperties( FontProperties part1, FontProperties part2 )
    {
        if( part1.getFontColor() != part2.getFontColor() )
        {
            return false;
        }
        if( !sameFormula( part1.getFontColorFormula(), part2.getFontColorFormula() ) )
        {
            return false;
        }
        // Two null font names count as equal. A null name never equals a non-null one.
        if( part1.getFontName() == null )
        {
            if( part2.getFontName() != null )
            {
                return false;
            }
        }
        else
        {
            if( part2.getFontName() == null || !part1.getFontName().equals( part2.getFontName() ) )
            {
                return false;
            }
        }
        if( !sameFormula( part1.getFontNameFormula(), part2.getFontNameFormula() ) )
        {
            return false;
        }
        if( part1.getFontSizeTwips() != part2.getFontSizeTwips() )
        {
            return false;
        }
        if( !sameFormula( part1.getFontSizeFormula(), part2.getFontSizeFormula() ) )
        {
            return false;
        }
        // Compared as one value, so every style flag it holds must match. Strikeout and underline
        // are checked separately below.
        if( part1.getFontStyle() != part2.getFontStyle() )
        {
            return false;
        }
        if( !sameFormula( part1.getFontStyleFormula(), part2.getFontStyleFormula() ) )
        {
            return false;
        }
        if( !sameFormula( part1.getStrikeoutFormula(), part2.getStrikeoutFormula() ) )
        {
            return false;
        }
        if( !sameFormula( part1.getUnderlineFormula(), part2.getUnderlineFormula() ) )
        {
            return false;
        }

        if( part1.isStrikeout() != part2.isStrikeout() )
        {
            return false;
        }
        if( part1.isUnderline() != part2.isUnderline() )
        {
            return false;
        }
        return true;
    }

    /**
     * Check if the two formula fields have the identical formula.
     *
     * @param formula1 one formula
     * @param formula2 other formula
     * @return true if the formulas are identical
     */
    private static boolean sameFormula( FormulaField formula1, FormulaField formula2 )
    {
        if( formula1 == null )
        {
            // Formulas are compared by their text, not by identity. Two nulls are equal.
            return formula2 == null;
        }
        return formula2 != null && formula1.getFormula().equals( formula2.getFormula() );
    }

}
