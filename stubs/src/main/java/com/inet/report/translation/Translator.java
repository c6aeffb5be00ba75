/*
 * Stand-in for the report engine's translator: lists the labels of a report, the texts that can
 * be translated.
 */
package com.inet.report.translation;

import java.util.Set;
import java.util.TreeSet;

import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Paragraph;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.Text;
import com.inet.report.TextPart;

/**
 * Finds the translatable labels of a report.
 */
public class Translator
{
    private final Engine engine;

    /**
     * Creates the translator for a report.
     * @param engine the engine of the report
     */
    public Translator( Engine engine )
    {
        this.engine = engine;
    }

    /**
     * Lists the labels of the report: the texts of the text elements, per paragraph or per text part.
     * @param useParagraph true to list whole paragraphs, false to list the text parts
     * @return the labels, sorted
     * @throws ReportException if the report can not be read
     */
    public Set<String> listLabels( boolean useParagraph ) throws ReportException
    {
        Set<String> labels = new TreeSet<>();
        for( Object section : engine.getSections() )
        {
            for( Element element : ((Section)section).getElements() )
            {
                if( element instanceof Text )
                {
                    addLabels( (Text)element, useParagraph, labels );
                }
            }
        }
        return labels;
    }

    private static void addLabels( Text text, boolean useParagraph, Set<String> labels )
    {
        for( int p = 0; p < text.getParagraphCount(); p++ )
        {
            Paragraph paragraph = text.getParagraph( p );
            StringBuilder whole = new StringBuilder();
            for( int i = 0; i < paragraph.getPartCount(); i++ )
            {
                Object part = paragraph.getPart( i );
                if( part instanceof TextPart )
                {
                    String label = ((TextPart)part).getText();
                    whole.append( label );
                    if( !useParagraph && !label.trim().isEmpty() )
                    {
                        labels.add( label );
                    }
                }
            }
            if( useParagraph && whole.toString().trim().length() > 0 )
            {
                labels.add( whole.toString() );
            }
        }
    }
}
