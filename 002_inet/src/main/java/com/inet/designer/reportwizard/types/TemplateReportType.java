package com.inet.designer.reportwizard.types;

import com.inet.designer.EmbeddedUtils;
import com.inet.designer.ErrorHandler;
import com.inet.designer.ActiveEditorHolder;
import com.inet.designer.i18n.Msg;
import com.inet.designer.reportwizard.AbstractReportType;
import com.inet.designer.reportwizard.pages.DatabaseTablePage;
import com.inet.designer.reportwizard.pages.FieldSelectionPage;
import com.inet.designer.reportwizard.pages.GroupPage;
import com.inet.designer.reportwizard.pages.TableLinkPage;
import com.inet.designer.util.AttributeUtils;
import com.inet.designer.util.ElementUtils;
import com.inet.report.AbstractLineElement;
import com.inet.report.Area;
import com.inet.report.CrossTab;
import com.inet.report.DatabaseField;
import com.inet.report.DatabasePicture;
import com.inet.report.Datasource;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.JavaBean;
import com.inet.report.Line;
import com.inet.report.Picture;
import com.inet.report.RDC;
import com.inet.report.ReportComponent;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.SpecialField;
import com.inet.report.TableSource;
import com.inet.report.Text;
import com.inet.report.TextPart;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.text.MutableAttributeSet;

/**
 * Report creation from a template.
 */
public class TemplateReportType extends AbstractReportType {

    private static final Class[] requiredClasses = new Class[]{Text.class, SpecialField.class,
                                                               AbstractLineElement.class, Picture.class,
        JavaBean.class
                                                               , CrossTab.class};

    private URL                  templateUrl;
    private URL                  previewUrl;

    private Engine               resultEngine;
    private Engine               templateEngine;

    private boolean              templateAnalyzed;


    /**
     * The field selection page. Store a reference to it to resolve the selected fields.
     */
    private FieldSelectionPage   fieldSelectionPage;
    /**
     * The group configuration page. Store a reference to it to resolve the configured groups.
     */
    private GroupPage            groupPage;

    /**
     * paragraph attributes
     */
    private MutableAttributeSet  paragraphAttributes;

    /**
     * field attributes
     */
    private MutableAttributeSet  fieldAttributes;

    /**
     * text attributes
     */
    private MutableAttributeSet  textAttributes;

    /** x position of the text element */
    private int                  textX;

    /** x position of the field element */
    private int                  fieldX;

    /** y position of the text element */
    private int                  textY;

    /** y position of the field element */
    private int                  fieldY;

    /** height of the text element */
    private int                  textHeight;

    /** height of the field element */
    private int                  fieldHeight;

    /**
     * line template attributes
     */
    private MutableAttributeSet  lineAttributes;

    /**
     * horizontal offset of the line from the text element
     */

    private int                  lineOffsetX;


    /**
     * line y
     */
    private int                  lineY;


    /**
     * line y2
     */
    private int                  lineY2;

    /**
     * line height; only set if the line has no end section
     */
    private int                  lineHeight;

    /**
     * line end section
     */
    private Section              lineEndSection;

    /**
     * the parent section of the line
     */
    private Section              lineSection;


    public TemplateReportType (File template)
    {
        this( toUrl(template) );
    }

    /**
     * Converts the template file to a URL.
     */
    private static URL toUrl( File file )
    {
        URL url = null;
        try
        {
            url = file.toURL();
        }
        catch( MalformedURLException e )
        {
            e.printStackTrace();
            throw new RuntimeException( e );
        }
        return url;
    }

    public TemplateReportType (URL template)
    {
        templateUrl = template;
        // The preview is expected next to the template with a .png extension. If the URL has no
        // dot, lastIndexOf returns -1 and substring throws.
        String pngFileUrl = template.toExternalForm();
        int p = pngFileUrl.lastIndexOf('.');
        pngFileUrl = pngFileUrl.substring(0,p) + ".png";
        try
        {
            previewUrl = new URL(pngFileUrl);
        }
        catch( MalformedURLException e )
        {
            ErrorHandler.handle( e );
        }
    }

    public int getPageCount()
    {
        return super.getPageCount();
    }

    public void enter()
    {
        try
        {
            // Each entry loads a fresh template and a fresh empty result engine, so edits from
            // analyzeTemplate never leak into a later run.
            templateEngine = new Engine();
            templateEngine.setReportFile(templateUrl);
            resultEngine = RDC.createEmptyEngine();

            addDataPages();
            addGroupPages();
        } catch (ReportException e)
        {
            ErrorHandler.handle(e);
        }
    }

    protected final void addDataPages()
    {
        // When database changes are not allowed, no data pages are added and the template is never
        // analyzed.
        if (!ActiveEditorHolder.settings.isDatabaseChangeAllowed())
        {
            return;
        }

        try
        {
            Datasource templateDS = templateEngine.getDatabaseTables().getDatasource(0);
            String configName = templateDS.getDataSourceConfigurationName();

            // Only a template whose first datasource is named "TEMPLATE" gets the table, link and
            // field pages; otherwise fieldSelectionPage stays null and templateAnalyzed stays
            // false.
            if ("TEMPLATE".equals(configName))
            {
                // the template has a placeholder database connection,
                // so the user has to choose the tables for the result report.

                analyzeTemplate();

                // add the wizard report type pages used only in this case

                DatabaseTablePage p1 = new DatabaseTablePage( resultEngine );
                addPage( p1 );

                TableLinkPage p2 = new TableLinkPage( resultEngine );
                addPage( p2 );

                fieldSelectionPage = new FieldSelectionPage( resultEngine );
                addPage( fieldSelectionPage );
            }
        } catch (ReportException e)
        {
            ErrorHandler.handle(e);
        }
    }

    protected final void addGroupPages()
    {
        try
        {
            // The group page is offered only when the template defines at least one group.
            if (templateEngine.getGroupCount() > 0)
            {
                groupPage = new GroupPage( templateEngine, resultEngine );
                addPage( groupPage );
            }
        } catch (ReportException e)
        {
            ErrorHandler.handle(e);
        }
    }

    public String getDescription()
    {
        return Msg.getMsg("reportwizard.template.description");
    }

    public String getHelp()
    {
        return "reportwizard_type_template";
    }

    /**
     * Display name is the template file name without its directory or extension.
     */
    public String toString()
    {
        String p =  templateUrl.getPath();
        int p2 = p.lastIndexOf('/');
        if (p2 >= 0) p = p.substring(p2+1);
        int p3 = p.lastIndexOf('.');
        if (p3 >= 0) p = p.substring(0, p3);
        return p;
    }


    /**
     * Returns the first vertical line whose x lies within tolerance of the field's left or right
     * edge; lines with x different from x2 are skipped. The callers pass the element's own x as
     * tolerance, so a text at x=20 matches a line anywhere from x=0 to x=40 near either edge.
     * Returns null for an empty array or no match.
     */
    private static Line findMatchingLine(Element[] lines, Element field, int tolerance)
    {
        int fleft = ((ReportComponent)field).getX();
        int fright = ((ReportComponent)field).getX() + ((ReportComponent)field).getWidth();
        for (int i=0; i<lines.length; i++)
        {
            Line line = (Line)lines[i];
            if (line.getX() != line.getX2())
            {
                continue; // ignore lines that are not vertical
            }
            int dleft = Math.abs(line.getX() - fleft);
            int dright = Math.abs(line.getX() - fright);
            if (dleft <= tolerance || dright <= tolerance)
            {
                return line;
            }
        }
        return null;
    }

    private void analyzeTemplate() throws ReportException
    {
        Section hsec = templateEngine.getArea(1).getSection(0);
        Section fsec = templateEngine.getArea(2).getSection(0);
        Element[] helems = hsec.getElements();
        Element[] felems = fsec.getElements();

        // let's find the main detail text at the left position and the Field Element at the
        // right position. This can be anything, not necessarly a Text above a Field,
        // but whatever the template designer has put here. We just copy what we find.
        // We do not look at vertical position.

        Element[] htexts = ElementUtils.filter(helems, Text.class);
        Element[] ffields = ElementUtils.filter(felems, FieldElement.class);

        // copy the styles and positions of these 2 elements

        if (htexts.length == 1 && ffields.length == 1)
        {
            Text text = (Text)htexts[0];
            textAttributes = AttributeUtils.getAttributes(text);
            paragraphAttributes = AttributeUtils.getAttributes(text.getParagraph(0).getPart(0));
            fieldAttributes = AttributeUtils.getAttributes(ffields[0]);
            textX = ((ReportComponent)htexts[0]).getX();
            fieldX = ((ReportComponent)ffields[0]).getX();
            textY = ((ReportComponent)htexts[0]).getY();
            fieldY = ((ReportComponent)ffields[0]).getY();
            textHeight = ((ReportComponent)htexts[0]).getHeight();
            fieldHeight = ((ReportComponent)ffields[0]).getHeight();


            // now let's see if there is a vertical line somewhere in the report that is aligned
            // with the left or right edge of the text or of the field.
            // It will be the template for the column separator lines of the result report.

            Line foundLine = null;
            Iterator it_sections = templateEngine.getSections().iterator();
            // Stops at the first section that yields a match, so section order decides which line
            // wins when several qualify; the text is tried before the field in each section.
            while (it_sections.hasNext() && foundLine == null)
            {
                Section section = (Section)it_sections.next();
                Element[] lelems = ElementUtils.filter(section.getElements(), Line.class);

                // vertical line with given left or right position found - we need to use it in the result
                foundLine = TemplateReportType.findMatchingLine(lelems, htexts[0], textX);
                if (foundLine == null)
                {
                    foundLine = TemplateReportType.findMatchingLine(lelems, ffields[0], fieldX);
                }
            }
            if (foundLine != null)
            {
                lineAttributes = AttributeUtils.getAttributes(foundLine);
                // Stored relative to the text's x so the sign can later choose the side: negative
                // puts the separator left of each column, zero or positive puts it right.
                lineOffsetX = ((ReportComponent)foundLine).getX() - ((ReportComponent)text).getX();
                lineY = ((ReportComponent)foundLine).getY();
                lineY2 = ((AbstractLineElement)foundLine).getY2();
                lineEndSection = ((AbstractLineElement)foundLine).getEndSection();
                if (((Element)foundLine).getParent() != null)
                {
                    if (((Element)foundLine).getParent() instanceof Section)
                    {
                        lineSection = (Section)((Element)foundLine).getParent();
                    }
                }
                // With no end section the line's height is used instead of y2 when building the
                // separators.
                if(lineEndSection == null) {
                    lineHeight = ((AbstractLineElement)foundLine).getHeight();
                }
            }

            // remove the copied elements from the template to avoid having them in the result

            hsec.remove(htexts[0]);
            fsec.remove(ffields[0]);
            if (foundLine != null)
            {
                Section parent = (Section)((Element)foundLine).getParent();
                parent.remove(foundLine);
            }

            // also remove the table sources from the result engine - the user must define the database tables.

            Datasource ds = ((Datasource)resultEngine.getDatabaseTables().getDatasource(0));
            // Error code 1206 is tolerated and every other ReportException is rethrown. The index
            // advances while removals shrink the list, so consecutive table sources may be
            // skipped.
            for (int i=0; i<ds.getTableSourceCount(); i++)
            {
                TableSource ts = ds.getTableSource(i);
                try
                {
                    ds.removeTableSource(ts);
                } catch (ReportException e)
                {
                    if (e.getErrorCode() != 1206)
                    {
                        throw e;
                    }
                }
            }

            // Only set when exactly one text and one field element were found; otherwise create()
            // builds no columns and only groups and relocation apply.
            templateAnalyzed = true;
        }
    }

    private void copyPageLayout() throws ReportException
    {
        // by default, set the result page layout to the Designer defaults

        EmbeddedUtils.setDefaultPageLayout(resultEngine);

        // additionally, let's check if there's anything set on the page of the template

        Area templateArea1 = templateEngine.getArea(1);
        Area resultArea1 = resultEngine.getArea(1);
        Area templateArea4 = templateEngine.getArea(4);
        Area resultArea4 = resultEngine.getArea(4);
        Area templateArea0 = templateEngine.getArea(0);
        Area resultArea0 = resultEngine.getArea(0);
        Area templateArea3 = templateEngine.getArea(3);
        Area resultArea3 = resultEngine.getArea(3);
        Area templateArea2 = templateEngine.getArea(2);
        Area resultArea2 = resultEngine.getArea(2);
        // Usable row width is paper width minus both margins. It is passed together with the
        // result width so copied elements can be fitted to the result page.
        int tmplRowWidth = templateEngine.getReportProperties().getPaperWidth() -
                           templateEngine.getReportProperties().getMarginLeft() -
                           templateEngine.getReportProperties().getMarginRight();
        int resRowWidth = resultEngine.getReportProperties().getPaperWidth() -
                          resultEngine.getReportProperties().getMarginLeft() -
                          resultEngine.getReportProperties().getMarginRight();

        ElementUtils.copyAreaFormat(templateArea1, resultArea1);
        ElementUtils.copyElements(templateArea1, resultArea1, requiredClasses, tmplRowWidth, resRowWidth);

        ElementUtils.copyAreaFormat(templateArea4, resultArea4);
        ElementUtils.copyElements(templateArea4, resultArea4, requiredClasses, tmplRowWidth, resRowWidth);

        ElementUtils.copyAreaFormat(templateArea0, resultArea0);
        ElementUtils.copyElements(templateArea0, resultArea0, requiredClasses, tmplRowWidth, resRowWidth);

        ElementUtils.copyAreaFormat(templateArea3, resultArea3);
        ElementUtils.copyElements(templateArea3, resultArea3, requiredClasses, tmplRowWidth, resRowWidth);

        ElementUtils.copyAreaFormat(templateArea2, resultArea2);
        ElementUtils.copyElements(templateArea2, resultArea2, requiredClasses, tmplRowWidth, resRowWidth);


        int grpCount = resultEngine.getGroupCount();
        int templateGrpCount = templateEngine.getGroupCount();

        //copy group headers and footers; surplus groups use the last template group
        for (int i=1;i<=grpCount;i++)
        {
            int il = i;
            if (i>templateGrpCount)
            {
                il=templateGrpCount;
            }
            Area ghtmplareaG = templateEngine.getGroup(il).getHeader();
            Area ghfresareaG = resultEngine.getGroup(i).getHeader();

            ElementUtils.copyAreaFormat(ghtmplareaG, ghfresareaG);
            ElementUtils.copyElements(ghtmplareaG, ghfresareaG, requiredClasses, tmplRowWidth, resRowWidth);

            Area gftmplareaG = templateEngine.getGroup(il).getFooter();
            Area gffresareaG = resultEngine.getGroup(i).getFooter();

            ElementUtils.copyAreaFormat(gftmplareaG, gffresareaG);
            ElementUtils.copyElements(gftmplareaG, gffresareaG, requiredClasses, tmplRowWidth, resRowWidth);
        }

    }

    private void buildFieldElements() throws ReportException
    {
        copyPageLayout();

        Section hdsec = resultEngine.getArea(1).getSection(0);
        Section fdsec = resultEngine.getArea(2).getSection(0);

        String[] flds = fieldSelectionPage.getSelectedFields();
        ArrayList    htexts = new ArrayList();
        ArrayList    ffields = new ArrayList();
        ArrayList    hlines = new ArrayList();
        for (int i=0; i<flds.length; i++)
        {
            // Selected fields are expected as "table.field"; the table name is cut at the first
            // dot and the rest is the field name.
            int p = flds[i].indexOf('.');
            String tablename = flds[i].substring(0,p);
            String fieldname = flds[i].substring(p+1);

            TableSource ts = null;
            // All datasources are tried and the last one containing the table wins; lookup
            // failures are ignored so the search can continue.
            for (int j=0; j < resultEngine.getDatabaseTables().getDatasourceCount(); j++)
            {
                Datasource ds = resultEngine.getDatabaseTables().getDatasource(j);

                try {
                    ts = ds.getTableSource(tablename);
                } catch(ReportException e)
                {
                }// ignored, try the next data source
            }
            if(ts == null) {
                throw new ReportException("unexpected exception: table source "+tablename+" could not be found. Please contact Acme technical support for further assistance!",-666);
            }

            DatabaseField df = ts.getDatabaseField(fieldname);

            Text t = hdsec.addText(0, textY, 100, textHeight);
            TextPart sf = t.addParagraph().addTextPart(df.getShortName());
            Element f;

            // Value type 14 gets a DatabasePicture instead of a field element. Its height is later
            // set equal to its column width.
            if(((Field)df).getValueType()==14) {
                // width is set later in processing.
                f = fdsec.addDatabasePicture(df, 0, fieldY, 0, fieldHeight);
            }
            else {
                //width is set 0 because it is later set in the width processing.
                f = fdsec.addFieldElement(df, 0, fieldY, 0, fieldHeight);
            }

            Line l = null;
            //add a separator line after every column but the last
            if (i < flds.length-1 && lineAttributes!=null) {
                Section newSection = hdsec;
                // The line is placed in the result section with the same area type and section
                // index as in the template, falling back to the first section of area 1.
                if(lineSection!=null && lineSection.getParent()!=null) {
                    Area area = resultEngine.getArea(((Area)lineSection.getParent()).getType());
                    if(area!=null) {
                        newSection = area.getSection(lineSection.indexOf());
                    } else {
                        newSection = null;
                    }
                }

                if(newSection!=null) {
                    if(lineEndSection==null) {
                        l = newSection.addVerticalLine(10, lineY, lineHeight);
                    } else {
                        if(lineEndSection.getParent()!=null) {
                            Area area = resultEngine.getArea(((Area)lineEndSection.getParent()).getType());
                            if(area!=null) {
                                l = newSection.addVerticalLine(10, lineY, lineY2, area.getSection(lineEndSection.indexOf()));
                            } else {
                                hlines.add(null);
                            }
                        }
                    }
                    AttributeUtils.applyAttributes((Object)l, lineAttributes);
                    hlines.add(l);
                } else {
                    hlines.add(null);
                }
            } else {
                hlines.add(null);
            }

            AttributeUtils.applyAttributes((Object)f, fieldAttributes);
            AttributeUtils.applyAttributes((Object)sf, paragraphAttributes);
            AttributeUtils.applyAttributes((Object)t, textAttributes);
            htexts.add(t);
            ffields.add(f);

        }
        if (htexts.size() == 0 || ffields.size() == 0)
        {
            return;
        }
        // now that all text/field pairs are created, place them
        // in columns

        int texttot = hdsec.getWidth() - 2 * textX;
        int fieldtot = fdsec.getWidth() - 2 * fieldX;

        int gaptot = (htexts.size()-1)*textX;
        int gaptot2 = (ffields.size()-1)*fieldX;
        texttot = texttot-gaptot;
        fieldtot = fieldtot-gaptot2;

        // calculate initial width
        int textWidth = texttot / htexts.size();
        int fieldWidth = fieldtot / ffields.size();

        int heightField = ((ReportComponent)fdsec).getHeight();
        int heightSection = heightField;

        int xoff = textX;
        int xoff2 = fieldX;
        for (int i=0; i<htexts.size(); i++)
        {
            Text tx = (Text)htexts.get(i);
            Element f = (Element)ffields.get(i);
            Line l = (Line)hlines.get(i);

            tx.setX(xoff);
            tx.setWidth(textWidth);
            f.setX(xoff2);
            f.setWidth(fieldWidth);
            if(f instanceof DatabasePicture) {
                f.setHeight(fieldWidth);
                if(fieldWidth > heightField) {
                    heightSection = fieldWidth;
                }
            }

            // all dimensions set but the position of the line - set it now that the column is placed
            if(l!=null) {
                //limit the horizontal offset of the line to half of the gap between the columns
                int lineXOff = Math.min(Math.abs(lineOffsetX),textX/2);

                if(lineOffsetX < 0) {
                    //the line should be at the left of the field
                    l.setX(xoff-lineXOff);
                } else {
                    //otherwise at the right...
                    l.setX(xoff+textWidth+lineXOff);
                }
                //a vertical line
                l.setX2(l.getX());
            }

            xoff += textWidth+textX;
            xoff2 += (fieldWidth+fieldX);
        }

        //if pictures enlarged the section, extend the lines that reach down to its bottom

        if(heightSection>heightField) {
            for (int i=0; i<hlines.size(); i++)
            {
                AbstractLineElement l = (AbstractLineElement)hlines.get(i);
                if(l==null) {
                    continue;
                }
                // Only lines whose end reaches at least 7/8 of the original section height are
                // treated as running to the bottom and are stretched to the enlarged height.
                if(l.getY2() >= heightField*7/8) {
                    l.setY2(heightSection+fieldY);
                }
            }
        }

    }

    public Engine create()
    {
        try
        {
            // Groups are applied before the field elements are built, because copyPageLayout reads
            // the result engine's group count.
            if (groupPage != null)
            {
                groupPage.applyGroups();
            }

            if (templateAnalyzed)
            {
                buildFieldElements();
            }

            // Relocating to a bare file URL detaches the result from the template location, so
            // saving it does not overwrite the template file.
            resultEngine.relocateFile(new URL("file://"));

        } catch (ReportException e)
        {
            ErrorHandler.handle(e);
            resultEngine = null;
        } catch (MalformedURLException e)
        {
            ErrorHandler.handle(e);
            resultEngine = null;
        }
        return resultEngine;
    }

    public URL getPreview()
    {
        return previewUrl;
    }

 }
