/*
 * Builds a small sample report from the page layout settings and renders its first page to an
 * image for the preview. renderPage checks the settings with controller.verify and
 * computePreviewSize, then creates an empty PNG engine sized to the preview. It adds shaded page
 * header and footer bars, a boxed detail cell with an alternating background and a group on the
 * data column. It fills the report with enough A/B rows to cover a page, executes it through a
 * SwingReportViewer, and decodes page 1 into pageImage. renderPage runs on the preview thread
 * while PreviewImagePanel reads pageImage and calls computePreviewSize when painting.
 */
package com.inet.designer.dialog.pagelayout;

import com.inet.designer.DesignerRenderData;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.util.DesignerLog;
import com.inet.report.Box;
import com.inet.report.DatabaseField;
import com.inet.report.Engine;
import com.inet.report.FieldElement;
import com.inet.report.FieldPart;
import com.inet.report.Fields;
import com.inet.report.FormulaField;
import com.inet.report.Group;
import com.inet.report.Line;
import com.inet.report.Paragraph;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.TableSource;
import com.inet.report.TextPart;
import com.inet.viewer.ReportView;
import com.inet.viewer.SwingReportViewer;
import com.inet.viewer.SwingViewerContext;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.imageio.ImageIO;

public class PreviewRenderer {

    private PageLayoutSettings model;

    /**
     * Result of the last render: null when the settings fail verification, the preview area is
     * empty or the bytes could not be decoded; left unchanged when rendering throws.
     */
    private Image pageImage;
    private PageLayoutDialog controller;


    /**
     * Create a new renderer.
     * 
     * @param model The model
     */
    public PreviewRenderer(PageLayoutSettings model, PageLayoutDialog controller) {
        this.model = model;
        this.controller = controller;
    }


    public void renderPage(Rectangle panelSize) throws InterruptedException, ReportException {
        try {
            // Any non-null result from verify means the settings are not valid, and the preview is
            // cleared.
            if (controller.verify(false) != null) {
                pageImage = null;
                return;
            }

            Dimension imageSize = computePreviewSize(panelSize);
            if (imageSize.height <= 0 || imageSize.width <= 0) {
                pageImage = null;
                return;
            }

            // Width and height available inside the margins; the header and footer bars are a
            // twentieth of that height.
            int textWidth = model.getPaperWidth() - model.getLeftMargin() - model.getRightMargin();
            int paperHeight = model.getPaperHeight() - model.getTopMargin() - model.getBottomMargin();

            /**
             * Define some common variables
             */
            int sectionBarHeight = paperHeight / 20; //The height of the page header/footer

            Engine engine = RDC.createEmptyEngine("png");
            Properties properties = new Properties();
            properties.setProperty("background", "0xFFFFFF");
            // Only the preview size of the longer paper side is passed as an image property:
            // height for tall paper, width otherwise.
            if (model.getPaperHeight() > model.getPaperWidth()) {
                properties.setProperty("height", String.valueOf(imageSize.height));
            } else {
                properties.setProperty("width", String.valueOf(imageSize.width));
            }
            engine.setUserProperties(properties);

            model.configure(engine);

            // Engine with test data
            TableSource ds = engine.getDatabaseTables().getDatasource(0).createTableSource("Query"); //$NON-NLS-1$
            ds.addColumn("data", 11); //$NON-NLS-1$
            ds.addColumn("char", 11); //$NON-NLS-1$

            // Configure fixed areas
            engine.getArea(0).setSuppress(true);
            engine.getArea(3).setSuppress(true);

            // add header and label
            Section captionSection = engine.getArea(1).getSection(0);
            captionSection.setBackColor(0x00F5F5F5);
            captionSection.setHeight(sectionBarHeight);
            addCaption(textWidth, captionSection, LanguageMessages.getMessage("Page_Header")); //$NON-NLS-1$
            
            // Draws a line across the full section width at the top of the header bar, and the
            // footer gets one at its bottom edge.
            Line line = captionSection.addHorizontalLine(0, 0, captionSection.getWidth());
            line.setLineWidth(15);
            line.setLineStyle(1);
            line.setForeColor(0x00777777);

            // add footer and label
            Section footerSection = engine.getArea(4).getSection(0);
            footerSection.setBackColor(0x00F5F5F5);
            footerSection.setHeight(sectionBarHeight);
            addCaption(textWidth, footerSection, LanguageMessages.getMessage("Page_Footer")); //$NON-NLS-1$
            
            line = footerSection.addHorizontalLine(0, footerSection.getHeight() - 1, captionSection.getWidth());
            line.setLineWidth(15);
            line.setLineStyle(1);
            line.setForeColor(0x00777777);

            Section detailSection = engine.getArea(2).getSection(0);
            // Standard layouts use one detail cell across the whole text width; other layouts use
            // one column. The height 750 for non-label layouts matches the record height in
            // computeRecordCount.
            int detailsWidth = model.getLayoutType() == LayoutType.STANDARD ? textWidth : model.getColumnWidth();
            int detailsHeight = model.getLayoutType() == LayoutType.LABEL ? model.getLabelHeight() : 750;
            detailSection.setHeight(detailsHeight);

            Fields fields = engine.getFields();
            DatabaseField data = fields.getDatabaseField("Query.data"); //$NON-NLS-1$
            DatabaseField chars = fields.getDatabaseField("Query.char"); //$NON-NLS-1$
            int charHeight = 560;
            // Caps the character field at the detail height and centers it vertically; for
            // example, detail height 400 gives field height 400 at y = 0.
            if (detailsHeight < charHeight) {
                charHeight = detailsHeight;
            }
            FieldElement detailChars = detailSection.addFieldElement(chars, 0, detailsHeight / 2 - charHeight / 2, detailsWidth, charHeight);
            detailChars.setBold(true);
            detailChars.setFontColor(0x00777777);
            detailChars.setFontSize(28);

            // Shades the detail background white when the Query.char value is even and light gray
            // when it is odd.
            FormulaField isEvenCell = fields.addFormulaField("isEvenCell", "local NumberVar x; if (CDBl( {Query.char} ) mod 2 = 0) then " //$NON-NLS-1$ //$NON-NLS-2$
                    + " x:=Rgb(255,255,255); else x:=Rgb(245,245,245); x; ", 3); //$NON-NLS-1$

            detailChars.setHorAlign(2);
            detailSection.setBackColorFormula(isEvenCell);

            Box box = detailSection.addBox(0, 0, detailsWidth, detailsHeight);
            box.setLineWidth(1);
            box.setLineStyle(1);
            box.setForeColor(0x00777777);

            // add label to header
            Group group = engine.addGroup(data);
            Section groupHeader = group.getHeader().getSection(0);
            groupHeader.setBackColor(0x00E6E6E6);
                groupHeader.setHeight(paperHeight / 20);

            // Side by side, the group label fits the detail width less 200, matching the 200
            // offset in addGroupLabel.
            int groupFieldWidth = model.isSideBySide() ? detailsWidth - 200 : textWidth;

            addGroupLabel(groupFieldWidth, groupHeader, LanguageMessages.format("groupHeader", ""), fields, 0x00AAAAAA);  //$NON-NLS-1$//$NON-NLS-2$

            // add footer
            Section groupFooter = group.getFooter().getSection(0);
            groupFooter.setBackColor(0x00BBBBBB);
            groupFooter.setHeight(paperHeight / 20);
            addGroupLabel(groupFieldWidth, groupFooter, LanguageMessages.format("groupFooter", ""), fields, 0x00F6F6F6);  //$NON-NLS-1$//$NON-NLS-2$

            // A new page follows each group footer only for non-standard layouts that are neither
            // duplexed nor side by side.
            groupFooter.setNewPageAfter(!model.isDuplexed() && !model.isSideBySide() && model.getLayoutType() != LayoutType.STANDARD);

            // generate test data
            String dataA = "A"; //$NON-NLS-1$
            String dataB = "B"; //$NON-NLS-1$
            
            // The record count is held between 1 and 2000.
            int dataCount = computeRecordCount();
            if (dataCount > 2000) {
                dataCount = 2000;
            }

            if (dataCount < 1) {
                dataCount = 1;
            }
            Object[][] details = new Object[dataCount][2];
            int index = 0;

            // Rows alternate between A and B, and each pair shares a number: index 0 gives ("A",
            // "1"), 1 gives ("B", "1"), 2 gives ("A", "2"), 3 gives ("B", "2").
            for (Object[] row : details) {
                row[0] = index % 2 == 0 ? dataA : dataB;
                row[1] = String.valueOf(index / 2 + 1);
                index++;
            }
            engine.setData(new String[] { "Query.data", "Query.char" }, details); //$NON-NLS-1$ //$NON-NLS-2$

            // generate image from engine
            engine.stopAfterPage(1);
            model.configureData(engine);

            executeEngine(engine);

            byte[] imageData = engine.getPageData(1);
            // ImageIO.read returns null when no reader knows the data, which leaves pageImage
            // null.
            pageImage = ImageIO.read(new ByteArrayInputStream(imageData));

        } catch (IOException e) {
            DesignerLog.error(e); // something bad happened
        }

    }

    /**
     * The text box starts 50 below the top and is 100 shorter than the section, clamped at 0. Font
     * size is the section height / 25; for example, height 1000 gives a box of height 900 and font
     * size 40.
     */
    private void addCaption(int textWidth, Section captionSection, String caption1) {
        int textHeight = captionSection.getHeight() - 100;
        if (textHeight < 0) {
            textHeight = 0;
        }
        Paragraph text = captionSection.addText(0, 50, textWidth, textHeight).addParagraph();
        text.setHorAlign(2);
        TextPart part = text.addTextPart(caption1);
        part.setFontSize(captionSection.getHeight() / 25);
        part.setFontColor(0x00777777);
    }

    /**
     * The label starts at x 200 and fills the section height. A special field follows it in the
     * same paragraph, with the same font size and color.
     */
    private void addGroupLabel(int groupFieldWidth, Section section, String caption1, Fields fields, int color) throws ReportException {
        Paragraph text = section.addText(200, 0, groupFieldWidth, section.getHeight()).addParagraph();
        text.setHorAlign(1);
        TextPart part = text.addTextPart(caption1);
        part.setFontSize(section.getHeight() / 25);
        part.setFontColor(color);
        FieldPart groupPart = text.addFieldPart(fields.getSpecialField(8));
        groupPart.setFontSize(part.getFontSize());
        groupPart.setFontColor(part.getFontColor());
    }

    /**
     * Returns 0 by 0 when the paper has a zero side, or when the margins plus one column
     * (non-standard layouts) or plus the label height (label layouts) exceed the paper. Otherwise
     * the paper is fitted into the panel less 4 pixels, keeping its proportions. Example: panel
     * 404 x 304, paper 2000 x 3000 gives width 400 and height 600, which is above 300, so the
     * result is 200 x 300.
     */
    public Dimension computePreviewSize(Rectangle panelSize) { 
        int width = model.getPaperWidth();
        int height = model.getPaperHeight();
        LayoutType layoutType = model.getLayoutType();
        if (width == 0 || height == 0
                || width < model.getLeftMargin() + model.getRightMargin() + (layoutType == LayoutType.STANDARD ? 0 : model.getColumnWidth())
                || height < model.getTopMargin() + model.getBottomMargin() + (layoutType == LayoutType.LABEL ? model.getLabelHeight() : 0)) {
            return new Dimension(0,0);
        }
        
        // leave some space
        int insetX  = panelSize.width - 4;
        int insetY = panelSize.height - 4;

        // scale to the width
        int scaledWidth = insetX; // take all available width
        int scaledHeight = (int) ((double) scaledWidth * height / width); //ensure proportions
        if (scaledHeight>insetY) {
            // scale it to height
            scaledHeight = insetY;
            scaledWidth = scaledHeight * width / height; //ensure proportions
        }

        return new Dimension(scaledWidth, scaledHeight);
    }

    private int computeRecordCount() {

        int pageHeight = model.getPaperHeight()
                - model.getTopMargin()
                - (1) * model.getBottomMargin();
        int pageWidth = model.getPaperWidth()
                - model.getLeftMargin()
                - model.getRightMargin();

        int recordHeight = model.getLayoutType() == LayoutType.LABEL ? model.getLabelHeight() : 750;
        int totalRows = 0;
        if (recordHeight > 0) {
            // Each row takes the record height plus the vertical gap, except the last row, which
            // needs no gap. For example, height 10000, record 750 and gap 250 give 10 rows; height
            // 10750 leaves a remainder of 750, so 11 rows.
            totalRows = (pageHeight) / (recordHeight + model.getVerticalGap());
            if (pageHeight % (recordHeight + model.getVerticalGap()) >= recordHeight) {
                totalRows++;
            }
        }

        int totalColumns = 0;
        // With column width 0, there are no columns and the count becomes 0, which renderPage
        // raises to 1.
        if (model.getColumnWidth() > 0) {
            totalColumns = pageWidth / (model.getColumnWidth() + model.getHorizontalGap());
            if (pageWidth % (model.getColumnWidth() + model.getHorizontalGap()) >= model.getColumnWidth()) {
                totalColumns++;
            }
        }

        int count = totalRows * totalColumns;

        switch (model.getLayoutType()) {
            case STANDARD:
                // Standard layouts ignore columns and gaps: for example, printable height 10000
                // gives 10000 / 750 + 1 = 14 records.
                count = ((pageHeight / recordHeight) + 1) * 1;
                break;
            default:

                // The count is doubled unless the layout is duplexed or side by side.
                count *= (model.isDuplexed() || model.isSideBySide() ? 1 : 2);
                break;
        }
        return count;
    }

    /**
     * Executes the engine through a report view whose checkEngine runs engine.execute once and
     * then sets the finished flag. The caller waits in 10 ms slices until the flag is set; an
     * interrupt during that wait ends the call with InterruptedException. In every case the view
     * is closed afterwards. showError in the viewer context does nothing, so errors are not shown
     * by the viewer.
     */
    private void executeEngine(Engine engine) throws InterruptedException {
        // open a copy of the report in a report viewer
        SwingViewerContext viewerContext = new SwingViewerContext(null) {
            @Override
            public void showError(final Throwable e, Object context) {
                // not supported
            }

        };
        // A one-element array gives the anonymous class a mutable flag, and the same array serves
        // as the monitor for waiting and notifying.
        final boolean[] finished = new boolean[1];
        SwingReportViewer viewer = new SwingReportViewer(viewerContext);
        ReportView view = null;

        try {
            view = viewer.addNewReportView(new DesignerRenderData(engine, "", null) {

                @Override
                protected Engine checkEngine(Properties eventProperties) throws ReportException {
                    // Only the first call runs the engine; later calls return the already executed
                    // engine.
                    if (!finished[0]) {
                        try {
                            engine.execute();
                        } finally {
                            // mark report as executed
                            synchronized (finished) {
                                // Set in a finally block, so the waiting caller is released even
                                // when execute throws.
                                finished[0] = true;
                                finished.notifyAll();
                            }
                        }
                    }
                    return engine;
                }

            });
            synchronized (finished) {
                while (!finished[0]) {
                    // The timed wait and the loop recheck the flag, so an early notify or a
                    // spurious wakeup cannot leave the caller waiting forever.
                    finished.wait(10);
                }
            }
        } finally {
            // When addNewReportView threw, no view reference exists, so all views of the viewer
            // are closed instead.
            if (view != null) {
                viewer.closeReportView(view);
            } else {
                DesignerLog.info("Closed all report-views");
                viewer.closeAllReportViews();
            }
        }
    }

    public Image getPageImage() {
        return pageImage;
    }
}
