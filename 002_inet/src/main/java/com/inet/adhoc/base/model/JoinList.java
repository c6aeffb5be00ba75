package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.model.diff.FieldCollector;
import com.inet.adhoc.base.xml.ElementName;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Contains the list of all table sources along with the joins between them.
 */
public class JoinList extends ModelElement implements FieldCollector, Emptiable {

  private List<TableSource2> tableSources = new ArrayList<TableSource2>();

  private List<TableJoin> joins = new ArrayList<TableJoin>();

  /**
   * Creates an empty join list.
   */
  public JoinList() {
  }

  /**
   * Gets the table sources list.
   * 
   * @return the table sources.
   */
  public List<TableSource2> getTableSources() {
    // The live list is returned; changes made through it bypass the null checks of the add
    // methods.
    return tableSources;
  }

  /**
   * Gets all the joins.
   * 
   * @return the joins.
   */
  public List<TableJoin> getJoins() {
    return joins;
  }

  /**
   * Adds a table source.
   * 
   * @param tableSourceVO a table source vo.
   */
  public void addTableSource(TableSource2 tableSourceVO) {
    if (tableSourceVO == null) {
      throw new IllegalArgumentException("tableSourceVO is null");
    }
    tableSources.add(tableSourceVO);
  }

  /**
   * Adds a join.
   * 
   * @param tableJoin a table join vo.
   */
  public void addJoin(TableJoin tableJoin) {
    if (tableJoin == null) {
      throw new IllegalArgumentException("joinVO is null");
    }
    joins.add(tableJoin);
  }

  /**
   * @return a copy of this join list
   */
  public JoinList copy() {
    JoinList copy = new JoinList();
    // Relies on XmlUtil.copyList so that the copy does not share list instances with this one.
    copy.tableSources = XmlUtil.copyList(this.tableSources);
    copy.joins = XmlUtil.copyList(this.joins);
    return copy;
  }

  /**
   * This method checks to see if this JoinList contains the same table sources as the other one.
   * 
   * @param anotherJoinList the other JoinList to compare with.
   * @return if the tablesources are the same.
   */
  public boolean matches(JoinList anotherJoinList) {
    // The size check short-cuts the comparison; only the table sources are compared, never the
    // joins.
    if (anotherJoinList == null || tableSources.size() != anotherJoinList.getTableSources().size()) {
      return false;
    }
    return TableSource2.sameSources(this.tableSources, anotherJoinList.getTableSources());
  }

  @Override
  public Element toXml(Document document, Locale locale) {
    final Element element = document.createElement(ElementName.JoinList.name());
    for (TableSource2 table : tableSources) {
      // All table sources are written before any join, and fromXml accepts either order.
      element.appendChild(table.toXml(document, locale));
    }
    for (TableJoin join : joins) {
      element.appendChild(join.toXml(document, locale));
    }
    return element;
  }

  @Override
  public void fromXml(Element element) {
    NodeList nodes = element.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      // Other children, such as whitespace text nodes, are skipped.
      if (ElementName.TableSource.name().equals(node.getNodeName())) {
        TableSource2 ts = new TableSource2();
        ts.fromXml((Element)node);
        addTableSource(ts);
      } else if (ElementName.Join.name().equals(node.getNodeName())) {
        TableJoin join = new TableJoin();
        join.fromXml((Element)node);
        addJoin(join);
      }
    }
  }

  /**
   * Looks up a table source by the given alias.
   * 
   * @param alias the tablesource alias to look for.
   * @return TableSource2 or null if not found
   */
  public TableSource2 findTableSourceByAlias(String alias) {
    if (alias == null || alias.length() == 0) {
      throw new IllegalArgumentException("Null or empty alias not allowed.");
    }
    for (TableSource2 tableSource : tableSources) {
      // getEffectiveAlias is compared case-sensitively; the first match wins when aliases repeat.
      if (tableSource.getEffectiveAlias().equals(alias)) {
        return tableSource;
      }
    }

    return null;
  }

  /**
   * @see com.inet.adhoc.base.model.diff.FieldCollector#collectFields(com.inet.adhoc.base.model.ModelElement)
   */
  @Override
  public List<ModelElement> collectFields(ModelElement other) {
    if (!(other instanceof JoinList)) {
      return null;
    }
    JoinList otherJoinList = (JoinList)other;
    if (otherJoinList.tableSources == null || otherJoinList.tableSources.size() == 0) {
      return null;
    }
    List<ModelElement> list = new ArrayList<ModelElement>();
    // Collects each table source of the other list that no source here matches, followed by its
    // fields; null, not an empty list, means nothing is new.
    for (TableSource2 otherSource : otherJoinList.tableSources) {
      boolean isContained = false;
      if (this.tableSources != null) {
        for (TableSource2 thisSource : this.tableSources) {
          if (thisSource.matches((ModelElement)otherSource)) {
            isContained = true;
            break;
          }
        }
      }
      if (!isContained) {
        list.add(otherSource);
        List<ReportField> fields = otherSource.getFields();
        if (fields != null) {
          list.addAll(fields);
        }
      }
    }
    if (list.size() > 0) {
      return list;
    }
    return null;
  }

  @Override
  public boolean equals(Object objectToCompare) {
    if (!(objectToCompare instanceof JoinList)) {
      return false;
    }
    JoinList other = (JoinList)objectToCompare;
    // List equality depends on order, so the same joins or sources in another order are not equal.
    if (!equalsNullSafe(joins, other.joins)) {
      return false;
    }
    if (!equalsNullSafe(tableSources, other.tableSources)) {
      return false;
    }
    return true;
  }

  @Override
  public boolean isEmpty2() {
    return ((joins == null || joins.size() == 0) && (tableSources == null || tableSources.size() == 0));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ModelElement copyModel() {
    return copy();
  }
}
