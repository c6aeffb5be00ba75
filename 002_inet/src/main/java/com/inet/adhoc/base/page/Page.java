/*
 * Holds one step of the report setup: its page type, an availability flag, the page-level data
 * offered for that step and the choices the user made on it. It writes all of these as a Page XML
 * element and reads them back. A static table fixes, for each type, which model class each of the
 * two slots accepts, and both setters check any non-null value against it. copy, equals and the
 * ordering by enum position let callers duplicate, compare and sort lists of pages. A page built
 * with the no-argument constructor has no type until fromXml reads one.
 */
package com.inet.adhoc.base.page;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.model.ChartModel;
import com.inet.adhoc.base.model.ColumnModel;
import com.inet.adhoc.base.model.CrossTab2;
import com.inet.adhoc.base.model.CsvDataModel;
import com.inet.adhoc.base.model.DataSource;
import com.inet.adhoc.base.model.DataView;
import com.inet.adhoc.base.model.Database2;
import com.inet.adhoc.base.model.JoinList;
import com.inet.adhoc.base.model.MailingLabel;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ModelFactory;
import com.inet.adhoc.base.model.NumberValue;
import com.inet.adhoc.base.model.ReportData;
import com.inet.adhoc.base.model.ReportInfo;
import com.inet.adhoc.base.model.ReportTypeMap;
import com.inet.adhoc.base.model.SumsPageData;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.model.filter.FilterSet;
import com.inet.adhoc.base.xml.ElementName;
import com.inet.adhoc.base.xml.XMLValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Page implements PageEnums, XMLValue, Comparable {

    /** Allowed VO classes per page type: index 0 for the page data, index 1 for the user choices. */
	private static Map<PageType, Class<? extends ModelElement>[]> pageDataClasses = new HashMap<PageType, Class<? extends ModelElement>[]>();

	/**
	 * Never null after either typed constructor; stays null with the no-argument constructor until
	 * fromXml sets it.
	 */
	private PageType type;
	
	/** is the page active or available. */
	private boolean available = true;

	private ModelElement userChoices;

	private ModelElement pageData;
	
	static {
	    // A null class at an index turns the check off for that slot, as for the CSVData and
	    // ReportInfo page data. RemoteVL lists ModelElement, so it takes any model, and Next and
	    // Previous have no entry at all.
	    pageDataClasses.put(PageType.Report, new Class[]{ReportTypeMap.class,NumberValue.class});
	    pageDataClasses.put(PageType.Datasource, new Class[]{ValueObjectList.class, DataSource.class});
	    pageDataClasses.put(PageType.VisualLinking, new Class[]{Database2.class, JoinList.class});
	    pageDataClasses.put(PageType.DataView, new Class[]{ValueObjectList.class, DataView.class});
	    pageDataClasses.put(PageType.Column, new Class[]{ValueObjectList.class, ColumnModel.class});
	    pageDataClasses.put(PageType.Filter, new Class[]{ValueObjectList.class, FilterSet.class});
	    pageDataClasses.put(PageType.Groups, new Class[]{ValueObjectList.class, ValueObjectList.class});
	    pageDataClasses.put(PageType.Summary, new Class[]{SumsPageData.class, ValueObjectList.class});
	    pageDataClasses.put(PageType.Chart, new Class[]{ValueObjectList.class, ChartModel.class});
	    pageDataClasses.put(PageType.Crosstab, new Class[]{ValueObjectList.class, CrossTab2.class});
	    pageDataClasses.put(PageType.MailingLabel, new Class[]{MailingLabel.class,MailingLabel.class});
	    pageDataClasses.put(PageType.Document, new Class[]{ReportInfo.class,ReportInfo.class});
	    pageDataClasses.put(PageType.CSVData, new Class[]{null,CsvDataModel.class});
	    pageDataClasses.put(PageType.ReportInfo, new Class[]{null,ReportData.class});
        pageDataClasses.put(PageType.RemoteVL, new Class[] { ModelElement.class, ModelElement.class });
	}

	/**
	 * @param type
	 *            the type of the page
	 */
	public Page(PageType type) {
		this(type, null, null);
	}

	/**
	 * @param type
	 *            the type of the page
	 * @param userChoices
	 *            the UserChoices
	 * @param pageData
	 *            the PageData
	 */
	public Page(PageType type, ModelElement userChoices, ModelElement pageData) {
		// Unlike the setters, this constructor stores both models without checking them against
		// pageDataClasses.
		if (type == null)
			throw new IllegalArgumentException(
					"illegal argument: type may not be null");
		this.type = type;
		this.userChoices = userChoices;
		this.pageData = pageData;
	}

	/**
	 * Both models and the type stay null; the setters look up the type's entry, so fromXml has to
	 * supply a type before they are called.
	 */
	public Page() {
	}

	/**
	 * @return {@link ModelElement} pageData
	 */
	public ModelElement getPageData() {
		return pageData;
	}

	/**
	 * @param pageData
	 *            The pageData to set
	 */
	public void setPageData(ModelElement pageData) {
		checkVoClass(pageData, true);
		this.pageData = pageData;
	}

	/**
	 * @param userChoices
	 *            The {@link ModelElement} userChoices to set
	 */
	public void setUserChoices(ModelElement userChoices) {
		checkVoClass(userChoices, false);
		this.userChoices = userChoices;
	}

	/**
	 * @param vo - the {@link ModelElement}
	 * @param pageLevel determines whether pageLevel or User choice
	 * 
	 */
	private void checkVoClass(ModelElement vo, boolean pageLevel) {
		if (vo != null) {
			// Example: setUserChoices on a Filter page picks index 1, FilterSet, so a
			// ValueObjectList is rejected with IllegalArgumentException, while a null value always
			// passes.
			int clazzNum = pageLevel ? 0 : 1;
			Class clazz = pageDataClasses.get(getType())[clazzNum];
			if (clazz != null) {
				if (!clazz.isInstance(vo)) {
					throw new IllegalArgumentException( 
					        String.format("class <%s> is illegal VO class"
					                + " for %s data in Page type :%s",
					        vo.getClass().getName(),
					        (pageLevel ? "page" : "user"),
					        getType())  
					        );
				}
			}
		}
	}

	/**
	 * copy the page and its contents
	 * 
	 * @return the copy
	 */
	public Page copy() {
		// Goes through the setters, so the copied models are checked against the type's class
		// table again; a page without a type makes this constructor throw.
		Page copy = new Page(getType());
		copy.setPageData(pageData == null ? null : pageData.copyModel());
		copy.setUserChoices(userChoices == null ? null : userChoices
				.copyModel());
		copy.available = available;
		return copy;
	}

	/**
	 * compare (for sorting ) two pages
	 * 
	 * @param other
	 * @return a negative integer, zero, or a positive integer as this object is
	 *         less than, equal to, or greater than the specified object.
	 */
	public int compareTypes(Page other) {
		// Ranks pages by position in the PageType declaration, which equals the ordinal; e.g.
		// Datasource (1) against Filter (5) gives a negative result, so sorted lists follow the
		// enum's setup order.
		List<PageType> pageTypeList=Arrays.asList(PageType.values());
		return (Integer.valueOf(pageTypeList.indexOf(getType())).compareTo(pageTypeList.indexOf(other.getType())));
	}

	/**
	 * @return type of the page
	 */
	public PageType getType() {
		return type;
	}

	/**
	 * @return {@link ModelElement} userChoices
	 */
	public ModelElement getUserChoices() {
		return userChoices;
	}

    @Override
    public Element toXml(Document target, Locale locale) {
        // Produces a Page element that always contains PageType and PageAvailable; PageData and
        // UserChoices are written only when set, each wrapping the element the model itself
        // produces.
        Element root = target.createElement(ElementName.Page.name());
        Element ptype = target.createElement(ElementName.PageType.name());
        ptype.setTextContent(this.type.name());
        root.appendChild(ptype);
        
        Element paval = target.createElement(ElementName.PageAvailable.name());
        paval.setTextContent(Boolean.toString(this.available));
        root.appendChild(paval);
        
        if (this.pageData != null) {
            Element paData = target.createElement(ElementName.PageData.name());
            paData.appendChild(this.pageData.toXml(target, locale));
            root.appendChild(paData);
        }
        if (this.userChoices != null) {
            Element ucho = target.createElement(ElementName.UserChoices.name());
            ucho.appendChild(this.userChoices.toXml(target, locale));
            root.appendChild(ucho);
        }
        return root;
    }
    
    /**
     * Matches direct children by tag name and ignores all others; a field whose element is missing
     * keeps its current value, and a repeated element overwrites the earlier one.
     */
    public void fromXml(Element root) {
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeName().equals( ElementName.PageType.name() )) {
                // valueOf throws IllegalArgumentException when the text is not exactly a PageType
                // constant name.
                this.type = PageType.valueOf(node.getTextContent());
            } else if (node.getNodeName().equals( ElementName.PageAvailable.name() )) {
                // Any text other than true, ignoring case, reads as false.
                this.available = Boolean.parseBoolean(node.getTextContent());
            } else if (node.getNodeName().equals( ElementName.PageData.name() )) {
                // Takes the first element child; whitespace text in front of it is skipped.
                this.pageData = ModelFactory.create(XmlUtil.firstElement((Element) node));
            } else if (node.getNodeName().equals( ElementName.UserChoices.name() )) {
                // Both models are stored directly, so models read from XML get none of the class
                // checks that setPageData and setUserChoices perform.
                this.userChoices = ModelFactory.create(XmlUtil.firstElement((Element) node));
            } 
        }
    }
    
    @Override
    public boolean equals(Object obj) {
        // Only the type and both models are compared; an available page and an unavailable page
        // with equal contents are equal.
        if (!(obj instanceof Page)) {
            return false;
        }
        
        Page other = (Page)obj;
        if (this.type != other.type) {
            return false;
        }
        if (this.pageData != null) {
            if (!this.pageData.equals(other.pageData)) {
                return false;
            }
        } else if (other.pageData != null) {
            return false;
        }
        if (this.userChoices != null) {
            if (!this.userChoices.equals(other.userChoices)) {
                return false;
            }
        } else if (other.userChoices != null) {
            return false;
        }

        return true;
    }

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}


    /**
     * Natural ordering is the type order from compareTypes, so two different pages of the same
     * type compare as 0.
     */
    @Override
    public int compareTo(Object o) {
        return compareTypes( (Page)o );
    }

}
