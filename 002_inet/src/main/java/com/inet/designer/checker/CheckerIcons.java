package com.inet.designer.checker;

import com.inet.designer.DesignerIcons;
import com.inet.problemfinder.ProblemFinderWarning.Sources;
import com.inet.report.Area;
import com.inet.report.Element;
import com.inet.report.Field;
import com.inet.report.FormulaField;
import com.inet.report.Section;

import javax.swing.Icon;

/**
 * A Utility Class to create icons for objects related to the ReportChecker.
 */
public class CheckerIcons {

  /**
   * Creates and returns an icon for the given section.
   *
   * @param sec Some section to create the icon for.
   * @return A new icon depending on the {@code section}.
   */
  public static Icon sectionIcon(Section sec) {
    // The cast assumes the section's parent is an Area; any other parent throws
    // ClassCastException.
    return areaIcon((Area) sec.getParent());
  }

  /**
   * Creates and returns an icon for the given area.
   *
   * @param area Some area to create the icon for.
   * @return A new icon depending on the {@code area}.
   */
  public static Icon areaIcon(Area area) {
    return DesignerIcons.getAreaIcon(area);
  }

  /**
   * Creates and returns an icon for the given elemet.
   *
   * @param el Some element to create the icon for.
   * @return A new icon depending on the {@code element}.
   */
  public static Icon elementIcon(Element el) {
    // A null element yields no icon. An element with a field gets the field's icon rather than the
    // element icon.
    if (el != null) {
      if (el.getField() != null) {
        return DesignerIcons.getFieldIcon(el.getField());
      }
      return DesignerIcons.getElementIcon(el);
    }
    return null;
  }

  /**
   * Creates and returns an icon for a given field.
   *
   * @param field Some field to create the icon for.
   * @return A new icon depending on the {@code field}.
   */
  public static Icon fieldIcon(Field field) {
    if (field instanceof FormulaField) {
      // Formula types 2 and 1 get their own icons; any other formula type falls through to the
      // generic field icon.
      if (((FormulaField) field).getFormulaType() == 2) {
        return DesignerIcons.getIcon("gsf_16.png");
      } else if (((FormulaField) field).getFormulaType() == 1) {
        return DesignerIcons.getIcon("rsf_16.png");
      }
    }
    return DesignerIcons.getFieldIcon(field);
  }

  /**
   * Creates an icon for the given source type.
   *
   * @param source Sub-system who caused the warning
   * @return Icon belonging to the given {@code source}
   */
  public static Icon sourceIcon(Sources source) {
    // Sources other than the three listed give no icon, and a null source throws
    // NullPointerException in the switch.
    switch (source) {
      case DATATABLE:
        return DesignerIcons.getIcon("f_table_16.png");
      case DATABASE:
        return DesignerIcons.getIcon("db_16.png");
      case FACTURX:
        return DesignerIcons.getIcon("facturx_16.png");
    }
    return null;
  }

  /**
   * Creates an icon for the given object
   * @param obj Object to create Icon for.
   * @return A icon that represents the object
   */
  public static Icon iconFor(Object obj) {
    // The first matching type wins, so the order of these checks decides the icon for objects that
    // match several. Null or unknown objects give null.
    if (obj instanceof Section) {
      return sectionIcon((Section) obj);
    } else if (obj instanceof Element) {
      return elementIcon((Element) obj);
    } else if (obj instanceof Field) {
      return fieldIcon((Field) obj);
    } else if (obj instanceof Area) {
      return areaIcon((Area) obj);
    } else if(obj instanceof Sources){
      return sourceIcon((Sources) obj);
    }
    return null;
  }
}
