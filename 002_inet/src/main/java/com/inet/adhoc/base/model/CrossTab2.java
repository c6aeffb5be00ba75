/*
 * Holds a crosstab definition made of column and row grouping fields, summary fields, and three
 * column/row flag pairs keyed by CrosstabTotals constants. toXml writes a CrossTab element with
 * Columns, Rows and Sums lists followed by one element per flag pair, and fromXml reads the same
 * shape back, handing each field element to that field's own fromXml. deepCopy builds an
 * independent copy, getChildren exposes the fields for traversal, and removeFields drops every
 * field whose own removal reports a hit. The flag map always holds the three allowed keys, because
 * the constructor seeds them and setSetting accepts no others.
 */
package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.w3c.dom.NodeList;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.model.diff.FieldRemover;
import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;

public class CrossTab2 extends ModelElement implements FieldRemover, Emptiable {


    /**
     * Grouping fields along the column axis, written under the Columns element and listed first by
     * getChildren.
     */
    private List<GroupingField> columns = new ArrayList<GroupingField>();


    /**
     * Grouping fields along the row axis, written under the Rows element.
     */
    private List<GroupingField> rows = new ArrayList<GroupingField>();


    /**
     * Summary fields for the cells; whether this list is empty decides both isEmpty2 and hasSums.
     */
    private List<SummaryField2> sums = new ArrayList<SummaryField2>();
    

    /**
     * Flag pairs keyed by the three CrosstabTotals key constants; values are never null because
     * setSetting replaces null with a default instance.
     */
    private HashMap<Integer,CrosstabTotals> suppressFlags = new HashMap<Integer,CrosstabTotals>();

    
    /**
     * Seeds all three settings so toXml can read each one without a null check; deepCopy and
     * fromXml later overwrite these defaults.
     */
    public CrossTab2() {
        super();
        setSetting(CrosstabTotals.SUPPRESS_IF_EMPTY, new CrosstabTotals());
        setSetting(CrosstabTotals.SUPPRESS_TOTALS, new CrosstabTotals());
        setSetting(CrosstabTotals.TOTALS_IN_HEADER, new CrosstabTotals());
    }


    public List<GroupingField> getColumns() {
        return columns;
    }


    public void setColumns(List<GroupingField> columns) {
        if (columns == null) {
            throw new IllegalArgumentException("Parameter 'columns' is null");
        }
        this.columns = columns;
    }


    public List<GroupingField> getRows() {
        return rows;
    }


    public void setRows(List<GroupingField> rows) {
        if (rows == null) {
            throw new IllegalArgumentException("Parameter 'rows' is null");
        }
        this.rows = rows;
    }


    public List<SummaryField2> getSums() {
        return sums;
    }


    public void setSums(List<SummaryField2> sums) {
        if (sums == null) {
            throw new IllegalArgumentException("Parameter 'sums' is null");
        }
        this.sums = sums;
    }


    public CrosstabTotals getSetting(Integer key) {
        return suppressFlags.get(key);
    }


    /**
     * Throws IllegalArgumentException for any key other than SUPPRESS_IF_EMPTY, SUPPRESS_TOTALS or
     * TOTALS_IN_HEADER, null included.
     */
    public void setSetting(Integer key, CrosstabTotals flag) {
        if(!CrosstabTotals.SUPPRESS_IF_EMPTY.equals(key) && !CrosstabTotals.SUPPRESS_TOTALS.equals(key) && !CrosstabTotals.TOTALS_IN_HEADER.equals(key))
            throw new IllegalArgumentException("Illegal argument 'key' "+key);
        // A null flag is stored as a fresh default pair, so createSuppressElement can call
        // isColumn and isRow without a null check.
        if(flag==null)
            flag = new CrosstabTotals();
        suppressFlags.put(key, flag);
    }


    /**
     * The new instance starts with default settings from the constructor, and the loop replaces
     * each one with CrosstabTotals.copy of this instance's value; the field lists are copied with
     * XmlUtil.copyList.
     */
    public CrossTab2 deepCopy() {
        CrossTab2 result = new CrossTab2();
        result.columns = XmlUtil.copyList(columns);
        result.rows = XmlUtil.copyList(rows);
        result.sums = XmlUtil.copyList(sums);
        Set<Entry<Integer,CrosstabTotals>> entrySet = suppressFlags.entrySet();
        for (Entry<Integer, CrosstabTotals> entry : entrySet) {
            result.setSetting(entry.getKey(), entry.getValue().copy());
        }
        return result;
    }


    /**
     * Equal when the column, row and summary lists match element by element in the same order and
     * the settings maps hold equal values for the same keys.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CrossTab2)) {
            return false;
        }
        CrossTab2 crosstab = (CrossTab2)obj;
        return columns.equals(crosstab.columns) &&
        rows.equals(crosstab.rows) &&
        sums.equals(crosstab.sums)&&
        suppressFlags.equals(crosstab.suppressFlags);
    }

    
    /**
     * Writes Columns, Rows and Sums in that order, with one child per field from the field's own
     * toXml, then SuppressIfEmpty, SuppressTotals and TotalsInHeader; an empty list still produces
     * its empty container element.
     */
    @Override
    public org.w3c.dom.Element toXml(org.w3c.dom.Document doc, java.util.Locale locale) {
        // <CrossTab>
        org.w3c.dom.Element crossElement = doc.createElement(ElementName.CrossTab.name());
        {
          // <Columns>
          org.w3c.dom.Element columnsElement = doc.createElement(ElementName.Columns.name());
          {
            Iterator<GroupingField> it = columns.iterator();
            while (it.hasNext()) {
              GroupingField f = it.next();
              org.w3c.dom.Element fieldElement = f.toXml(doc, locale);
              columnsElement.appendChild(fieldElement);
            }
          }
          crossElement.appendChild(columnsElement);
          
          org.w3c.dom.Element rowsElement = doc.createElement(ElementName.Rows.name());
          {
            Iterator<GroupingField> it = rows.iterator();
            while (it.hasNext()) {
              GroupingField f = it.next();
              org.w3c.dom.Element fieldElement = f.toXml(doc, locale);
              rowsElement.appendChild(fieldElement);
            }
          }
          crossElement.appendChild(rowsElement);

          org.w3c.dom.Element sumsElement = doc.createElement(ElementName.Sums.name());
          {
            Iterator<SummaryField2> it = sums.iterator();
            while (it.hasNext()) {
              SummaryField2 f = it.next();
              org.w3c.dom.Element fieldElement = f.toXml(doc, locale);
              sumsElement.appendChild(fieldElement);
            }
          }
          crossElement.appendChild(sumsElement);
          
          crossElement.appendChild(createSuppressElement(doc,ElementName.SuppressIfEmpty.name(), getSetting(CrosstabTotals.SUPPRESS_IF_EMPTY)));
          crossElement.appendChild(createSuppressElement(doc,ElementName.SuppressTotals.name(), getSetting(CrosstabTotals.SUPPRESS_TOTALS)));
          crossElement.appendChild(createSuppressElement(doc,ElementName.TotalsInHeader.name(), getSetting(CrosstabTotals.TOTALS_IN_HEADER)));
        }        
        return crossElement;
        // </CrossTab>
    }
    
    /**
     * Writes the pair as column and row attributes holding "true" or "false", the text that
     * readSetting parses back.
     */
    private org.w3c.dom.Element createSuppressElement(org.w3c.dom.Document doc, String name, CrosstabTotals crosstabTotals){
        org.w3c.dom.Element suppressElement = doc.createElement(name);
        suppressElement.setAttribute(AttributeName.column.name(),""+crosstabTotals.isColumn());
        suppressElement.setAttribute(AttributeName.row.name(),""+crosstabTotals.isRow());
        return suppressElement;
    }


    /**
     * Finds children by element name and skips text and other nodes. Fields are appended to the
     * current lists, which are not cleared first. A settings element replaces the stored pair, and
     * a missing element leaves its list or setting as it was.
     */
    @Override
    public void fromXml(org.w3c.dom.Element element) {
        NodeList nl1 = element.getChildNodes();
        for (int k1 = 0; k1 < nl1.getLength(); k1++) {
            if (!(nl1.item(k1) instanceof org.w3c.dom.Element)) {
                continue;
            }
            org.w3c.dom.Element childElement = (org.w3c.dom.Element)nl1.item(k1);
            if (childElement.getNodeName().equals(ElementName.Columns.name())) {
                // <Columns>
                NodeList nl2 = childElement.getChildNodes();
                for (int k2 = 0; k2 < nl2.getLength(); k2++) {
                    org.w3c.dom.Node item = nl2.item(k2);
                    if (!(item instanceof org.w3c.dom.Element)) {
                        continue;
                    }
                    GroupingField groupingField = new GroupingField();
                    groupingField.fromXml((org.w3c.dom.Element)item);
                    columns.add(groupingField);
                }
                // </Columns>
            } else if (childElement.getNodeName().equals(ElementName.Rows.name())) {
                // <Rows>
                NodeList nl2 = childElement.getChildNodes();
                for (int k2 = 0; k2 < nl2.getLength(); k2++) {
                    org.w3c.dom.Node item = nl2.item(k2);
                    if (!(item instanceof org.w3c.dom.Element)) {
                        continue;
                    }
                    GroupingField groupingField = new GroupingField();
                    groupingField.fromXml((org.w3c.dom.Element)item);
                    rows.add(groupingField);
                }
                // </Rows>
            } else if (childElement.getNodeName().equals(ElementName.Sums.name())) {
                // <Sums>
                NodeList nl2 = childElement.getChildNodes();
                for (int k2 = 0; k2 < nl2.getLength(); k2++) {
                    org.w3c.dom.Node item = nl2.item(k2);
                    if (!(item instanceof org.w3c.dom.Element)) {
                        continue;
                    }
                    SummaryField2 summaryField = new SummaryField2();
                    summaryField.fromXml((org.w3c.dom.Element)item);
                    sums.add(summaryField);
                }
                // </Sums>
            } else if(childElement.getNodeName().equals(ElementName.SuppressIfEmpty.name())){
                readSetting(CrosstabTotals.SUPPRESS_IF_EMPTY, childElement);             
            } else if(childElement.getNodeName().equals(ElementName.SuppressTotals.name())){
                readSetting(CrosstabTotals.SUPPRESS_TOTALS, childElement);             
            } else if(childElement.getNodeName().equals(ElementName.TotalsInHeader.name())){
                readSetting(CrosstabTotals.TOTALS_IN_HEADER, childElement);             
            }
        }
    }


    private void readSetting(Integer key, org.w3c.dom.Element flagElement){
        String cb = flagElement.getAttribute(AttributeName.column.name());
        String rb = flagElement.getAttribute(AttributeName.row.name());
        // A missing attribute comes back from getAttribute as an empty string, and
        // Boolean.parseBoolean turns that, or any text other than "true" in any letter case, into
        // false.
        setSetting(key, new CrosstabTotals(Boolean.parseBoolean(cb), Boolean.parseBoolean(rb)));
    }


    /**
     * True when at least one summary field exists; rows and columns play no part.
     */
    public boolean hasSums() {
        return sums.size() != 0;
    }


    /**
     * Builds a new list in the order columns, rows, sums, so changes to the returned list leave
     * this crosstab's lists untouched.
     */
    @Override
    public List<ModelElement> getChildren() {
        List<ModelElement> children = new ArrayList<>();
        children.addAll(columns);
        children.addAll(rows);
        children.addAll(sums);
        return children;
    }


    /**
     * Returns null in every case: at once for a null or empty input, and again after the three
     * passes whether or not anything was removed.
     */
    @Override
    public List<ModelElement> removeFields(List<? extends ModelElement> removedFields) {
        if (removedFields == null || removedFields.size() == 0) {
            return null;
        }
        // first remove sum fields
        if (sums != null && sums.size() > 0) {
            // Walking from the last index down means removing entry i shifts only entries already
            // visited, so none is skipped. For example, with sums [A,B,C] where only B's
            // removeFields returns non-null, i=2 keeps C, i=1 removes B and i=0 keeps A, leaving
            // [A,C].
            for (int i = sums.size() - 1; i >= 0; i--) {
                SummaryField2 summaryField = sums.get(i);
                if (summaryField.removeFields(removedFields) != null) {
                    sums.remove(i);
                }
            }
        }
        // then remove row fields
        if (rows != null && rows.size() > 0) {
            for (int i = rows.size() - 1; i >= 0; i--) {
                GroupingField groupingField = rows.get(i);
                if (groupingField.removeFields(removedFields) != null) {
                    rows.remove(i);
                }
            }
        }
        // then remove col fields
        if (columns != null && columns.size() > 0) {
            for (int i = columns.size() - 1; i >= 0; i--) {
                GroupingField groupingField = columns.get(i);
                if (groupingField.removeFields(removedFields) != null) {
                    columns.remove(i);
                }
            }
        }
        return null;
    }


    /**
     * Counts as empty when there are no summary fields, even if rows or columns are set.
     */
    @Override
    public boolean isEmpty2() {
        return (sums == null || sums.size() == 0);
    }


    @Override
    public ModelElement copyModel() {
        return deepCopy();
    }
}
