/*
 * Removes report parts that use database fields depending on an excluded source, then grows
 * sections so that the remaining elements fit. process runs the removal first and the height pass
 * second, so heights are taken from what remains. Report exceptions during removal are logged as
 * warnings; an exception in the height pass stops that pass.
 */
package com.inet.adhoc.server;

import com.inet.adhoc.server.handler.ReportModelConverter;
import com.inet.report.AbstractLineElement;
import com.inet.report.Area;
import com.inet.report.BaseUtils;
import com.inet.report.DatabaseField;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.FieldPart;
import com.inet.report.Fields;
import com.inet.report.ReferenceHolder;
import com.inet.report.ReferencedObject;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.Text;

import java.util.ArrayList;
import java.util.List;

public class TemporaryFieldCleaner {

  public TemporaryFieldCleaner() {
  }

  public void process(Engine engine) {
    removeTemporaryFieldUsers(engine);

    adjustSectionHeights(engine);
  }

  private void removeTemporaryFieldUsers(Engine engine) {
    try {
      Fields allFields = engine.getFields();
      for (int i = 0; i < allFields.getDatabaseFieldsCount(); i++) {
        DatabaseField afield = allFields.getDatabaseField(i);
        // ReportModelConverter decides which fields count; for each of them, all reference holders
        // reached through chains of references are collected.
        if (ReportModelConverter.dependsOnExcludedSource(afield)) {
          List<ReferenceHolder> referenceHolders = collectReferenceHolders(afield, null);
          for (ReferenceHolder referencedElement : referenceHolders) {
            // A field part takes its whole text element out of the section; any other element is
            // removed only while its section still lists it, so an element reached twice is
            // removed once.
            if ((referencedElement instanceof FieldPart)) {
              FieldPart fieldPart = (FieldPart)referencedElement;
              Text txt = fieldPart.getParentParagraph().getText();
              Object p = txt.getParent();
              if (p instanceof Section) {
                BaseUtils.error("[AdHoc] remove the text " + txt.paramString() + " because it use the temporary field");
                ((Section)p).remove(txt);
              }
            } else if ((referencedElement instanceof Element)) {
              Element el = (Element)referencedElement;
              Object p = el.getParent();
              if (p instanceof Section && ((Section)p).getElementsV().contains(el)) {
                BaseUtils.error("[AdHoc] remove the element " + el.paramString() + " because it use the temporary field");
                ((Section)p).remove(el);
              }
            }
          }
        }
      }
    } catch (ReportException e) {
      if (BaseUtils.isWarning()) {
        BaseUtils.warning(e);
      }
    }
  }

  @SuppressWarnings({
      "null"
  })
  private List<ReferenceHolder> collectReferenceHolders(ReferencedObject referencedObject, List<ReferencedObject> visitedObjects)
      throws IllegalStateException {
    if (visitedObjects == null) {
      visitedObjects = new ArrayList<ReferencedObject>();
    }
    Object[] holders;
    if (visitedObjects.contains(referencedObject)) {
      throw new IllegalStateException();
    }

    List<ReferenceHolder> resultHolders = new ArrayList<ReferenceHolder>();

    holders = referencedObject.getReferenceHolders();

    if (holders.length == 0) {

      if (referencedObject instanceof ReferenceHolder) {
        resultHolders.add((ReferenceHolder)referencedObject);
      }
      return resultHolders;
    }

    visitedObjects.add(referencedObject);
    for (Object holder : holders) {
      if (holder instanceof ReferenceHolder) {
        // A holder that is itself referenced is followed further; a plain holder ends the chain.
        // Holders that are not ReferenceHolder are skipped.
        if (holder instanceof ReferencedObject) {
          try {
            resultHolders.addAll(collectReferenceHolders((ReferencedObject)holder, visitedObjects));
          } catch (IllegalStateException cycle) {
            // cyclic reference: the current object is taken as holder
            resultHolders.add((ReferenceHolder)referencedObject);
          }
        } else {
          resultHolders.add((ReferenceHolder)holder);
        }
      }
    }
    return resultHolders;
  }


  /**
   * Raises each section to the bottom edge of its lowest own element; an element at y 100 with
   * height 50 in a section of height 120 sets the height to 150. A line that ends in another
   * section raises that section to the line's y2. Heights only grow here.
   */
  private void adjustSectionHeights(Engine engine) {
    try {
      for (int a = 0; a < engine.getAreaCount(); a++) {
        Area area = engine.getArea(a);
        for (int s = 0; s < area.getSectionCount(); s++) {
          Section section = area.getSection(s);
          for (Element el : section.getElements()) {
            if (el != null) {
              // Only elements whose parent is this section count toward its height.
              if (el.getParent() == section) {
                int yEnd = el.getY() + el.getHeight();
                if (yEnd > section.getHeight()) {
                  section.setHeight(yEnd);
                }
              }
              if (el instanceof AbstractLineElement) {
                AbstractLineElement line = (AbstractLineElement)el;
                Section durchgangsSection = line.getEndSection();
                if (durchgangsSection != null && durchgangsSection != section) {
                  if (line.getY2() > durchgangsSection.getHeight()) {
                    durchgangsSection.setHeight(line.getY2());
                  }
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
    }
  }
}
