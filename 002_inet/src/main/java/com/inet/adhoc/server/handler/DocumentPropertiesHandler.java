/*
 * Moves report document properties between a report engine and an ad hoc ReportInfo model.
 * createLabelPage reads the summary info and checks which special fields are placed in the report
 * to build a Document page. applyLabelProperties writes the model back to the engine. For an empty
 * report it writes trimmed, non-blank values and adds one field element per enabled property at
 * fixed positions. Otherwise it writes the values as given and removes the placed elements of each
 * property that is blank or switched off. Special fields are addressed by integer id, and one flag
 * can cover several ids.
 */
package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ReportInfo;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.model.TranslatedReport;
import com.inet.report.BaseUtils;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.FieldElement;
import com.inet.report.FieldPart;
import com.inet.report.Fields;
import com.inet.report.ReferenceHolder;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.SpecialField;
import com.inet.report.translation.Translations;

/**
 * A {@link LabelFormatHandler} implementation for report document properties.
 */
public class DocumentPropertiesHandler implements LabelFormatHandler {

    /**
     * @param engine {@inheritDoc}
     * @param state the current {@link ReportState}, never null
     * @return a new {@link Page} instance, if at least one report document property is present, null otherwise
     */
    @Override
    public Page createLabelPage(Engine engine, ReportState state) {
        Page labelPage = null;
        // Collects the values shown on the page; a property whose special field is not placed
        // keeps whatever default TranslatedReport has.
        TranslatedReport reportInfo = new TranslatedReport();
        Translations translations = null;
        // If this throws, translations stays null, so the title and comment are stored without
        // translation data.
        try {
            translations = engine.getTranslations();
        } catch (ReportException e) {
            //report without translations
        }

        // An empty report has no placed fields to inspect, so every property is set blank or off
        // explicitly.
        if (state.isEmptyReport()) {
            reportInfo.setAuthor("");
            reportInfo.setReportTitle("");
            reportInfo.setComment("");
            reportInfo.setShowExecutionDate(false);
            reportInfo.setShowExecutionTime(false);
            reportInfo.setShowPageNumber(false);
            reportInfo.setShowRecordNumber(false);
        } else {
            try {
                Fields fields = engine.getFields();
                // A property is read only if its special field is placed, and only then is the
                // summary info text fetched; a null text becomes an empty string.
                if (isFieldPlaced(fields.getSpecialField(15))) {
                    String author = engine.getSummaryInfo().getAuthor();
                    reportInfo.setAuthor(author != null ? author : "");
                }
                if (isFieldPlaced(fields.getSpecialField(10))) {
                    String reportTitle = engine.getSummaryInfo().getReportTitle();
                    reportInfo.setReportTitle(reportTitle != null ? reportTitle : "");
                    if (translations != null) {
                        // Translation data for the title, and below for the comment, is attached
                        // only when the report has translations.
                        reportInfo.setTitleTranslation(reportTitle, translations);
                    }
                }
                if (isFieldPlaced(fields.getSpecialField(11))) {
                    String comment = engine.getSummaryInfo().getComments();
                    reportInfo.setComment(comment != null ? comment : "");
                    if (translations != null) {
                        reportInfo.setSubtitleTranslation(comment, translations);
                    }
                }
                // Ids 0, 16, 4 and 2 all map to the single execution date flag, so any one placed
                // field turns it on; nothing here sets it back to false.
                if (isFieldPlaced(fields.getSpecialField(0))) {
                    reportInfo.setShowExecutionDate(true);
                }
                if (isFieldPlaced(fields.getSpecialField(16))) {
                    reportInfo.setShowExecutionDate(true);
                }
                if (isFieldPlaced(fields.getSpecialField(4))) {
                    reportInfo.setShowExecutionDate(true);
                }
                if (isFieldPlaced(fields.getSpecialField(2))) {
                    reportInfo.setShowExecutionDate(true);
                }
                // Likewise ids 1, 5 and 3 share the execution time flag.
                if (isFieldPlaced(fields.getSpecialField(1))) {
                    reportInfo.setShowExecutionTime(true);
                }
                if (isFieldPlaced(fields.getSpecialField(5))) {
                    reportInfo.setShowExecutionTime(true);
                }
                if (isFieldPlaced(fields.getSpecialField(3))) {
                    reportInfo.setShowExecutionTime(true);
                }
                if (isFieldPlaced(fields.getSpecialField(7))) {
                    reportInfo.setShowPageNumber(true);
                }
                if (isFieldPlaced(fields.getSpecialField(6))) {
                    reportInfo.setShowRecordNumber(true);
                }
            } catch (ReportException re) {
                // A ReportException stops the remaining checks; properties read before it keep
                // their values and the page is still built from them.
                if (BaseUtils.isWarning()) {
                    BaseUtils.warning(re);
                }
            }
        }
        // The page is created only when isEmpty2 returns false; otherwise null is returned.
        if (!reportInfo.isEmpty2()) {
            labelPage = new Page(PageType.Document);
            labelPage.setUserChoices(reportInfo);
        }
        return labelPage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Engine applyLabelProperties(Engine engine, ModelElement label, ReportState state, RenderContext context) throws ReportException {
        if (BaseUtils.isDebug()) {
            BaseUtils.debug("[AdHoc] set document properties");
        }
        // An empty report has no placed fields to remove, so the properties are applied by adding
        // elements instead.
        if (state.isEmptyReport()) {
            return applyNonEmptyProperties(engine, label);
        } else {
            ReportInfo reportInfo = (ReportInfo) label;
            String author = reportInfo.getAuthor();
            // Values are written unchanged, without trimming, and a null author is passed on as
            // null.
            engine.getSummaryInfo().setAuthor(author);
            // A null or zero-length value removes every placed element of that field; a value made
            // only of spaces keeps them.
            if (author == null || author.length() == 0) {
                removeSpecialField(engine, 15);
            }
            String reportTitle = reportInfo.getReportTitle(null);
            engine.getSummaryInfo().setReportTitle(reportTitle);
            if (reportTitle == null || reportTitle.length() == 0) {
                removeSpecialField(engine, 10);
            }
            String comment = reportInfo.getComment(null);
            engine.getSummaryInfo().setComments(comment);
            if (comment == null || comment.length() == 0) {
                removeSpecialField(engine, 11);
            }
            // Switching the date flag off removes all four ids that createLabelPage counts for it,
            // and the time block below does the same for its three ids, so reading and writing
            // stay symmetric.
            if (!reportInfo.isShowExecutionDate()) {
                removeSpecialField(engine, 0);
                removeSpecialField(engine, 16);
                removeSpecialField(engine, 4);
                removeSpecialField(engine, 2);
            }
            if (!reportInfo.isShowExecutionTime()) {
                removeSpecialField(engine, 1);
                removeSpecialField(engine, 5);
                removeSpecialField(engine, 3);
            }
            if (!reportInfo.isShowPageNumber()) {
                removeSpecialField(engine, 7);
            }
            if (!reportInfo.isShowRecordNumber()) {
                removeSpecialField(engine, 6);
            }
        }
        return engine;
    }

    /**
     * Applies all non empty values from the {@link ReportInfo} to an empty report by adding the appropriate special fields.
     * @param engine the engine instance which contains the report
     * @param label an appropriate {@link ModelElement} instance
     * @return the engine instance with applied changes
     * @throws ReportException if something went wrong
     */
    private Engine applyNonEmptyProperties(Engine engine, ModelElement label) throws ReportException {
        ReportInfo reportInfo = (ReportInfo) label;
        String author = reportInfo.getAuthor();
        // Only values with non-space content are applied, and the trimmed text is stored; for
        // example "  Sales  " becomes "Sales", while "   " adds neither text nor field.
        if (author != null && author.trim().length() > 0) {
            engine.getSummaryInfo().setAuthor(author.trim());
            addSpecialField(engine, 15);
        }
        String reportTitle = reportInfo.getReportTitle(null);
        if (reportTitle != null && reportTitle.trim().length() > 0) {
            engine.getSummaryInfo().setReportTitle(reportTitle.trim());
            addSpecialField(engine, 10);
        }
        String comment = reportInfo.getComment(null);
        if (comment != null && comment.trim().length() > 0) {
            engine.getSummaryInfo().setComments(comment.trim());
            addSpecialField(engine, 11);
        }
        // Only one id per flag is added, 0 for date and 1 for time, although createLabelPage
        // accepts several ids per flag.
        if (reportInfo.isShowExecutionDate()) {
            addSpecialField(engine, 0);
        }
        if (reportInfo.isShowExecutionTime()) {
            addSpecialField(engine, 1);
        }
        if (reportInfo.isShowPageNumber()) {
            addSpecialField(engine, 7);
        }
        if (reportInfo.isShowRecordNumber()) {
            addSpecialField(engine, 6);
        }
        return engine;
    }

    /**
     * Adds the special field instance with the given id.
     * @param engine the engine instance which contains the report
     * @param id an integer value which specifies the concrete data field
     * @throws ReportException if something went wrong
     */
    private void addSpecialField(Engine engine, int id) throws ReportException {
        SpecialField dataField = engine.getFields().getSpecialField(id);
        FieldElement newElement;
        // New elements go into section 0 of the report header and page footer; the footer height
        // is set to 355 on every call, even when the element lands in the header.
        Section reportHeader = engine.getArea("RH").getSection(0);
        Section pageFooter = engine.getArea("PF").getSection(0);
        pageFooter.setHeight(355);
        // Title and comment take three quarters of the header width, capped at 10000: a width of
        // 11000 gives 8250, while 16000 gives 12000, which is cut to 10000.
        int titleWidth = (int) (reportHeader.getWidth() * .75);
        if (titleWidth > 10000) {
            titleWidth = 10000;
        }
        switch (id) {
            case 15: // author
                // The title spans 300 to 850 and the comment 900 to 1720, so the author at 1900
                // starts below both at their initial heights.
                newElement = reportHeader.addFieldElement(dataField, 0, 1900, 1200, 255);
                break;
            case 10: // report title
                newElement = reportHeader.addFieldElement(dataField, 0, 300, titleWidth, 550);
                newElement.setFontSize(22);
                newElement.setBold(true);
                break;
            case 11: // comments
                newElement = reportHeader.addFieldElement(dataField, 0, 900, titleWidth, 820);
                // Can grow lets a long comment extend beyond its initial 820 height.
                newElement.setCanGrow(true);
                break;
            case 0: // execution date
                // Date and time sit side by side at the left of the footer, at x 0 and 1250, each
                // 1200 wide.
                newElement = pageFooter.addFieldElement(dataField, 0, 50, 1200, 255);
                break;
            case 1: // execution time
                newElement = pageFooter.addFieldElement(dataField, 1250, 50, 1200, 255);
                break;
            case 6: // record number
                // The record number goes into section 0 of the area named D rather than the header
                // or footer.
                Section dataSection = engine.getArea("D").getSection(0);

                newElement = dataSection.addFieldElement(dataField, 0, 50, 600, 255);
                newElement.setNumberFormatType(3);
                newElement.setHorAlign(1);
                break;
            case 7: // page number
                // x is the footer width minus the element width, for example 11000 − 1200 = 9800,
                // so the element ends at the right edge.
                newElement = pageFooter.addFieldElement(dataField, pageFooter.getWidth() - 1200, 50, 1200, 255);
                newElement.setNumberFormatType(3);
                break;
            // Any other id adds no element.
            default:
                break;
        }

    }

    /**
     * Remove a special field from the report.
     * @param engine the report engine
     * @param fieldId the id of the field to remove
     */
    private void removeSpecialField(Engine engine, int fieldId) {
        try {
            // Each reference holder of the field is visited; a FieldElement is removed directly,
            // while a FieldPart causes the whole Text element that contains its paragraph to be
            // removed, along with any other content of that text.
            SpecialField specialField = engine.getFields().getSpecialField(fieldId);
            for (ReferenceHolder holder : specialField.getReferenceHolders()) {
                if (holder instanceof FieldElement) {
                    removeElement((Element) holder);
                } else if (holder instanceof FieldPart) {
                    FieldPart fieldPart = (FieldPart) holder;
                    removeElement(fieldPart.getParentParagraph().getText());
                }
            }
        } catch (ReportException re) {
            // A failure is only logged; callers go on with their next id because each call has its
            // own try.
            if (BaseUtils.isWarning()) {
                BaseUtils.warning(re);
            }
        }

    }

    /**
     * Checks if the given special field is placed in the report.
     * @param dataField the data field to check, not null
     * @return true, if the field is already placed, false otherwise
     */
    private boolean isFieldPlaced(SpecialField dataField) {
        // A field that is used but has no FieldElement or FieldPart among its holders does not
        // count as placed.
        if (dataField.isUsed()) {
            for (ReferenceHolder holder : dataField.getReferenceHolders()) {
                if (holder instanceof FieldElement) {
                    return true;
                }
                if (holder instanceof FieldPart) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the given element from the appropriate Section.
     * @param element the Element to remove
     */
    private void removeElement(Element element) {
        ((Section) element.getParent()).remove(element);
    }
}
