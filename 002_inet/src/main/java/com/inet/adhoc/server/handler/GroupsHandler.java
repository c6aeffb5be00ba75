package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.report.AbstractLineElement;
import com.inet.report.Area;
import com.inet.report.BaseUtils;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.Group;
import com.inet.report.ReportException;
import com.inet.report.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A {@link LabelFormatHandler} implementation for groups.
 */
public class GroupsHandler implements LabelFormatHandler {

    @Override
    public Page createLabelPage(Engine engine, ReportState state) {
        // An empty report always gets a group page, even without groups, so the user can create
        // the first one.
        if (state.isEmptyReport()) {
            return new Page(PageType.Groups);
        }

        Page groupPage = null;
        try {
            // A report without groups gets no group page unless it is empty.
            if (engine.getGroupCount() != 0) {
                groupPage = new Page(PageType.Groups);
                if (state.isReadyReport()) {
                    groupPage.setUserChoices(collectGroupModels(engine));
                    groupPage.setPageData(ReportModelConverter.loadTableFields(engine));
                }
            }
        } catch (ReportException re) {
            //the groups could not be read, no group page
        }
        return groupPage;
    }

    /**
     * Collects all models for included groupings.
     * @param engine the engine to use
     * @return a list of model objects
     */
    private ValueObjectList<com.inet.adhoc.base.model.GroupingField> collectGroupModels(Engine engine) {
        List<com.inet.adhoc.base.model.GroupingField> allGroups = new ArrayList<>();
        try {
            // Group numbers are 1-based, running from 1 to the group count.
            for (int i = 1; i <= engine.getGroupCount(); ++i) {
                com.inet.adhoc.base.model.GroupingField gm = ReportModelConverter.toGroupModel(engine.getGroup(i));
                if (gm != null) {
                    allGroups.add(gm);
                }
            }
        } catch (ReportException re) {
            //the list will contain all previously collected group models
        }
        return new ValueObjectList<>(allGroups);
    }

    /**
     * This method provides possibilities to create or delete all group areas from a {@link Engine} objects based on the
     * specified {@link com.inet.adhoc.base.model.GroupingField} objects in the given {@link ValueObjectList} instance.
     * @param engine the engine instance which contains the report
     * @param label an appropriate {@link ModelElement} instance
     * @param state the current reportState
     * @param context the render context for the current report rendering
     * @return the adapted engine instance
     * @throws ReportException if something went wrong
     */
    @Override
    public Engine applyLabelProperties(Engine engine, ModelElement label, ReportState state, RenderContext context) throws ReportException {
        ValueObjectList<com.inet.adhoc.base.model.GroupingField> objectList = (ValueObjectList<com.inet.adhoc.base.model.GroupingField>) label;
        if (objectList != null && objectList.getSize() > 0) {
            if (BaseUtils.isDebug()) {
                BaseUtils.debug("[AdHoc] set groups properties");
            }

            int groupIndex = 0;
            // Groups are reused by position and only added when the list is longer than the
            // existing ones; the field of a reused group is set in applyGroup.
            for (com.inet.adhoc.base.model.GroupingField gm : objectList.getItems()) {
                ReportModelConverter.applyGroup(engine, getOrAddGroup(engine, ReportModelConverter.findField(engine, gm.getField()), groupIndex++), gm);
            }
            // Surplus groups are merged away from the end; each merge removes the group at
            // groupIndex + 1, so later groups move down into that slot.
            for (int index = engine.getGroupCount(); index > groupIndex; --index) {
                mergeGroup(engine, groupIndex + 1);
            }
        } else {
            //we have to remove all existing groups
            for (int index = engine.getGroupCount(); index > 0; --index) {
                // Removing group 1 repeatedly works because each removal moves the next group into
                // position 1.
                mergeGroup(engine, 1);
            }
        }
        return engine;
    }

    /**
     * Merge the group areas and delete the looked up group from the engine object.
     * @param engine the engine which contains group
     * @param groupNumber a number which specifies the looked up group object
     * @throws ReportException if something went wrong
     */
    private void mergeGroup(Engine engine, int groupNumber) throws ReportException {
        Group group = engine.getGroup(groupNumber);
        boolean pageSections = false;
        Section firstHeader = null;
        Section lastFooter = null;
        // Contents of an inner group move to the last header section and the first footer section
        // of the enclosing group.
        if (groupNumber > 1) {
            Area prevHeader = engine.getGroup(groupNumber - 1).getHeader();
            firstHeader = prevHeader.getSection(prevHeader.getSectionCount() - 1);
            lastFooter = engine.getGroup(groupNumber - 1).getFooter().getSection(0);
        } else {
            Area repeatingHeader = null;
            // A top group that repeats its header on each page merges into the page header and
            // footer, otherwise into the report header and footer.
            if (group.getRepeatGroupHeader()) {
                repeatingHeader = engine.getArea("PH");
                pageSections = true;
            } else {
                repeatingHeader = engine.getArea("RH");
            }
            firstHeader = repeatingHeader.getSection(repeatingHeader.getSectionCount() - 1);
            lastFooter = engine.getArea(pageSections ? "PF" : "RF").getSection(0);
        }

        // Header and footer are copied before the group is removed, since removing it deletes
        // their sections.
        copyElements(group.getHeader(), group.getFooter(), firstHeader, lastFooter, pageSections, engine);
        copyElements(group.getFooter(), group.getHeader(), lastFooter, firstHeader, pageSections, engine);

        engine.removeGroup(groupNumber);
    }

    /**
     * Copy elements from the given sourceArea into the destArea.
     * @param sourceArea the source area, not null
     * @param otherSourceArea the other source area, not null
     * @param destArea the destination section, not null
     * @param otherDestArea the other destination section, not null
     * @param fixedElements true, if the destination sections belong to the page header and footer
     * @param engine the engine instance
     * @throws ReportException if something went wrong
     */
    private void copyElements(Area sourceArea, Area otherSourceArea, Section destArea, Section otherDestArea, boolean fixedElements, Engine engine) throws ReportException {
        for (Element element : collectElementsInArea(engine, sourceArea)) {
            // skip group name fields
            if (element.getType() == 36 && element instanceof FieldElement) {
                Field field = ((FieldElement) element).getField();
                if (field != null && (field.getType() == 11 || field.getType() == 12)) {
                    continue;
                }
            }
            // these element types are not copied into the page header or footer
            if (fixedElements && (element.getType() == 42 || element.getType() == 49)) {
                continue;
            }
            // A line that ends in the source area is re-anchored to the destination instead of
            // copied, so it keeps its start point.
            if (element instanceof AbstractLineElement && spansArea((AbstractLineElement) element, sourceArea)) {
                ((AbstractLineElement) element).setEndSection(destArea);
            } else {
                Object copy = element.copy();
                destArea.pasteElement(copy);
            }
        }
    }

    /**
     * Collects all elements of the given area and all line elements of other areas which end in the given area.
     * @param engine the related engine object
     * @param area the area which is to check
     * @return a list with {@link Element} objects
     * @throws IndexOutOfBoundsException if something went wrong
     * @throws ReportException if something went wrong
     */
    private List<Element> collectElementsInArea(Engine engine, Area area) throws IndexOutOfBoundsException, ReportException {
        List<Element> allElements = new ArrayList<>();
        int areaCount = engine.getAreaCount();
        Area currentArea;
        for (int index = 0; index < areaCount; index++) {
            currentArea = engine.getArea(index);
            if (currentArea != null) { //area might not be found
                for (int j = 0; j < currentArea.getSectionCount(); j++) {
                    // Every area is scanned, because lines starting elsewhere can end inside the
                    // area being checked.
                    for (Element element : (Vector<Element>) (Vector) currentArea.getSection(j).getElementsV()) {
                        if (currentArea == area) {
                            allElements.add(element);
                        } else if (element instanceof AbstractLineElement && spansArea((AbstractLineElement) element, area)) {
                            allElements.add(element);
                        }
                    }
                }
            }
        }
        return allElements;
    }

    /**
     * Checks if the line element spans multiple sections and the end section is of the area that is checked against.
     * @param element the element to check
     * @param area the area to check against
     * @return True if the element ends in the area
     */
    private boolean spansArea(AbstractLineElement element, Area area) {
        if (element.spansMultipleSections()) {
            for (int i = 0; i < area.getSectionCount(); i++) {
                Section section = area.getSection(i);
                if (element.getEndSection() == section) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get a group by field and index. The group is created if not already present.
     * @param engine The report engine
     * @param field The field to use as group
     * @param index the index of the group
     * @return The group found or created
     * @throws ReportException if something went wrong
     */
    private Group getOrAddGroup(Engine engine, Field field, int index) throws ReportException {
        // The index is 0-based while groups are numbered from 1.
        if (index < engine.getGroupCount()) {
            return engine.getGroup(index + 1);
        }

        Group group = null;
        // A new inner group copies the section layout and group name fields of the current
        // innermost group.
        if (engine.getGroupCount() > 0) {
            Group prevGroup = engine.getGroup(engine.getGroupCount());
            group = engine.addGroup(field);
            copyGroupSections(prevGroup.getHeader(), group.getHeader(), group.getGroupNameField());
            copyGroupSections(prevGroup.getFooter(), group.getFooter(), group.getGroupNameField());
        } else {
            group = engine.addGroup(field);
            Section groupHeader = group.getHeader().getSection(0);
            groupHeader.setHeight(355);
            Section groupFooter = group.getFooter().getSection(0);
            groupFooter.setHeight(355);
            FieldElement newElement;
            // A group field of value type 14 is shown as a database picture instead of a text
            // field.
            if (group.getGroupNameField().getValueType() == 14) {
                groupHeader.addDatabasePicture(group.getGroupNameField(), 0, 50, 1575, 1575);
            } else {
                int width = groupHeader.getWidth();
                newElement =
                        groupHeader.addFieldElement(group.getGroupNameField(), 0, 50, width, 255);
                newElement.setHorAlign(1);
                newElement.setBold(true);
            }
        }
        return group;
    }

    /**
     * Copy sections and group fields from the source to the target area.
     * @param source The source area
     * @param target The target area
     * @param groupNameField The group name field of the target group
     * @throws ReportException if something went wrong
     */
    private void copyGroupSections(Area source, Area target, Field groupNameField) throws ReportException {
        for (int i = 0; i < source.getSectionCount(); ++i) {
            Section sourceSection = source.getSection(i);
            Section targetSection = FieldUtils.getOrCreateSection(target, i);
            targetSection.setHeight(sourceSection.getHeight());
            targetSection.copyProperties(sourceSection);
        }
        // Group name fields are pointed at the new group's field; the type 11 copies keep their
        // original field.
        copyFieldElements(source, target, 12, groupNameField);
        copyFieldElements(source, target, 11, null);
    }

    /**
     * Copy elements of the given type from the source section to the target section.
     *
     * @param source The source section
     * @param target The target section
     * @param type The field type to copy
     * @param group The replacement group field
     * @throws ReportException if something went wrong
     */
    private void copyFieldElements(Area source, Area target, int type, Field group) throws ReportException {
        for (FieldElement fieldElement : FieldUtils.filterFieldElements(ReportModelConverter.findElementsInArea(source, FieldElement.class), type)) {
            Object copy = fieldElement.copy();
            // The copy goes to the section of the same index, creating missing sections so the
            // layouts line up.
            Element element = FieldUtils.getOrCreateSection(target, ((Section)fieldElement.getParent()).indexOf()).pasteElement(copy);
            if(group != null){
                element.setField(group);
            }
        }
    }
}
