package com.inet.adhoc.base.model;

import java.awt.Insets;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;

/**
 * One box corresponds to one mailing label.
 */
public class MailingLabel extends ModelElement {

  /**
   * list of avery presets
   */
  public static final MailingLabel[] presets = {
      /* mailingLabel  width height hgap vgap  margins */
      new MailingLabel("mailingLabels.custom", 0, 0, 0, 0, new Insets(0, 0, 0, 0)), new MailingLabel("mailingLabels.avery5267", 2519, 720, 450, 0, new Insets(720, 404, 720, 404)),
      new MailingLabel("mailingLabels.avery5160", 3780, 1440, 180, 0, new Insets(720, 270, 720, 270)), new MailingLabel("mailingLabels.avery5260", 3780, 1440, 180, 0, new Insets(720, 270, 720, 270)),
      new MailingLabel("mailingLabels.avery5161", 5759, 1440, 270, 0, new Insets(720, 224, 720, 207)), new MailingLabel("mailingLabels.avery5261", 5759, 1440, 270, 0, new Insets(720, 224, 720, 207)),
      new MailingLabel("mailingLabels.avery5162", 5759, 1918, 270, 0, new Insets(1199, 224, 1199, 207)), new MailingLabel("mailingLabels.avery5262", 5759, 1918, 270, 0, new Insets(1199, 224, 1199, 207)),
      new MailingLabel("mailingLabels.avery5163", 5759, 2879, 270, 0, new Insets(720, 224, 720, 207)), new MailingLabel("mailingLabels.avery5164", 5759, 4798, 270, 0, new Insets(720, 224, 720, 207)),
      new MailingLabel("mailingLabels.avery5660", 4078, 1440, 0, 0, new Insets(720, 0, 720, 0)), new MailingLabel("mailingLabels.avery5662", 6119, 1918, 0, 0, new Insets(1202, 0, 1202, 0)),
      new MailingLabel("mailingLabels.avery5663", 6119, 1918, 0, 0, new Insets(720, 0, 720, 0)), new MailingLabel("mailingLabels.avery5165", 12238, 15838, 0, 0, new Insets(0, 0, 0, 0)),
      new MailingLabel("mailingLabels.avery5266", 4949, 960, 809, 0, new Insets(720, 764, 720, 764)), new MailingLabel("mailingLabels.avery5196", 3959, 3959, 0, 360, new Insets(720, 180, 720, 180)),
      new MailingLabel("mailingLabels.avery5096", 3959, 3959, 0, 360, new Insets(720, 180, 720, 180)), new MailingLabel("mailingLabels.avery5896", 3959, 3959, 0, 360, new Insets(720, 180, 720, 180)),
      new MailingLabel("mailingLabels.avery5198", 5039, 2400, 720, 0, new Insets(720, 720, 720, 720)), new MailingLabel("mailingLabels.avery5199", 4410, 2638, 341, 0, new Insets(1320, 1539, 1320, 1539)),
      new MailingLabel("mailingLabels.videoCassetteSpine", 8369, 960, 0, 0, new Insets(720, 1935, 720, 1935)), new MailingLabel("mailingLabels.avery5095", 4859, 3358, 540, 240, new Insets(839, 990, 840, 990)),
                                                                                                                                                                                                         new MailingLabel("mailingLabels.avery5395", 4859, 3358, 540, 240, new Insets(839, 990, 840, 990)),
                                                                                                                                                                                                         new MailingLabel("mailingLabels.avery5895", 4859, 3358, 540, 240, new Insets(839, 990, 840, 990)),
                                                                                                                                                                                                         new MailingLabel("mailingLabels.avery5383", 5039, 3120, 0, 0, new Insets(1680, 1080, 1677, 1080)),
                                                                                                                                                                                                         new MailingLabel("mailingLabels.avery5883", 5039, 3120, 0, 0, new Insets(1680, 1080, 1677, 1080)),
                                                                                                                                                                                                         new MailingLabel("mailingLabels.avery5384", 5759, 4319, 0, 0, new Insets(1620, 360, 1620, 360)),
                                                                                                                                                                                                         new MailingLabel("mailingLabels.avery5385", 5759, 3120, 0, 0, new Insets(1680, 360, 1677, 360)),
                                                                                                                                                                                                         new MailingLabel("mailingLabels.avery5386", 5759, 4319, 0, 0, new Insets(1440, 2519, 1440, 2519)),
                                                                                                                                                                                                         new MailingLabel("mailingLabels.avery5388", 5759, 4319, 0, 0, new Insets(1440, 2519, 1440, 2519)),
                                                                                                                                                                                                         new MailingLabel("mailingLabels.avery5389", 8389, 5759, 0, 0, new Insets(2160, 1800, 2160, 1800)),
                                                                                                                                                                                                         new MailingLabel("mailingLabels.avery5294", 3599, 3599, 360, 0, new Insets(720, 360, 720, 360))

  };

  private String name;

  /**
   * Sizes, gaps and margins are whole numbers in the unit chosen by unitType, and the getters
   * widen them to double. Presets never call setUnitType, so their numbers are in unit type 1.
   */
  private int width, height, hgap, vgap;

  /**
   * This is the default unit type. The constructors never change it.
   */
  private int unitType = 1;

  /**
   * Starts as zero margins, so an instance from the package-private constructor already has an
   * Insets for fromXml to fill in.
   */
  private Insets margins = new Insets(0, 0, 0, 0);

  private boolean isRightDown;

  /**
   * create a new instance
   * 
   * @param name name 
   * @param width width 
   * @param height height 
   * @param hgap hgap 
   * @param vgap vgap 
   * @param margins margins
   */
  public MailingLabel(String name, int width, int height, int hgap, int vgap, Insets margins) {
    // name is rejected before any field is set. The other values get no range check, and zero
    // sizes, as in the custom preset, are accepted.
    if (name == null) {
      throw new IllegalArgumentException("name is null");
    }

    this.name = name;
    this.width = width;
    this.height = height;
    this.hgap = hgap;
    this.vgap = vgap;
    // Goes through setMargins so a null Insets fails here too. The Insets object is kept rather
    // than copied, so later changes made by the caller show through.
    setMargins(margins);
  }

  /**
   * create a new instance with the given name
   * 
   * @param name the name
   */
  public MailingLabel(String name) {
    if (name == null) {
      throw new IllegalArgumentException("name is null");
    }
    // Only the name is set. Sizes and gaps stay 0 and margins stay zero until assigned directly,
    // as duplicate does.
    this.name = name;
  }

  /**
   * create empty uninitialized instance
   */
  MailingLabel() {
    // nothing to do
  }

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the width of the label in item's unit.
   * 
   * @return the label width
   */
  public double getWidth() {
    return width;
  }

  /**
   * Returns the height of the label in item's unit.
   * 
   * @return the label height
   */
  public double getHeight() {
    return height;
  }

  /**
   * Returns the horizontal distance between labels in item's unit.
   * 
   * @return the horizontal distance between labels
   */
  public double getHgap() {
    return hgap;
  }

  /**
   * Returns the vertical distance between labels in item's unit.
   * 
   * @return the vertical distance between labels
   */
  public double getVgap() {
    return vgap;
  }

  /**
   * Returns the currently set unit type.
   * @return the unit type
   */
  public int getUnitType() {
    return unitType;
  }

  /**
   * Sets the unit type.
   * @param unitType the unit type
   */
  public void setUnitType(int unitType) {
    this.unitType = unitType;
  }

  /**
   * Returns the order of the labels on the page.
   * 
   * @return the printing order of the labels
   */
  public boolean isRightDown() {
    return isRightDown;
  }

  /**
   * Sets the printing order of labels on the page.
   * 
   * @param isRightDown the printing order of the labels
   */
  public void setRightDown(boolean isRightDown) {
    this.isRightDown = isRightDown;
  }

  /**
   * Returns the margins of the mailing label page set in unit types. Default is no margin.
   * 
   * @return the margins
   */
  public Insets getMargins() {
    // Returns the stored Insets itself. Changing it changes this label, and for a preset it
    // changes it for every user of presets.
    return margins;
  }

  /**
   * Sets the margins of the mailing label page set in unit types. Default is no margin.
   * @param margins the margins
   */
  public void setMargins(Insets margins) {
    // Rejecting null lets isSameLayout, duplicate and toXml use margins without a check.
    if (margins == null) {
      throw new IllegalArgumentException("Parameter 'margins' is null.");
    }
    this.margins = margins;
  }

  /**
   * creates a duplicate of this instance
   * 
   * @return the new instance
   * @see #equals(Object)
   */
  public MailingLabel duplicate() {
    // Use this on a preset before changing it, because presets are shared static instances.
    // margins is cloned so the copy and the source never share an Insets.
    MailingLabel item = new MailingLabel(name);
    item.width = width;
    item.height = height;
    item.hgap = hgap;
    item.vgap = vgap;
    item.unitType = unitType;
    item.isRightDown = isRightDown;
    item.margins = (Insets)margins.clone();
    return item;
  }

  /**
   * compares the values which have an effect on the layout of the labels
   * 
   * @param other the instance to compare
   * @return true if equals
   */
  public boolean isSameLayout(MailingLabel other) {
    // Only geometry is compared; name, unitType and isRightDown are ignored. So presets with
    // identical numbers under different names count as the same layout. The argument must not be
    // null.
    if (width != other.width) return false;
    if (height != other.height) return false;
    if (hgap != other.hgap) return false;
    if (vgap != other.vgap) return false;
    if (!margins.equals(other.margins)) return false;
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Element toXml(Document document, Locale locale) {
    // Every field is written, including unitType and isRightDown, so fromXml can restore the
    // instance completely.
    Element xml = document.createElement(ElementName.MailingLabel.name());
    AttributeName.setAttributeValue(xml, AttributeName.name, this.name);
    AttributeName.setAttributeValue(xml, AttributeName.width, String.valueOf(this.width));
    AttributeName.setAttributeValue(xml, AttributeName.height, String.valueOf(this.height));
    AttributeName.setAttributeValue(xml, AttributeName.hgap, String.valueOf(this.hgap));
    AttributeName.setAttributeValue(xml, AttributeName.vgap, String.valueOf(this.vgap));
    AttributeName.setAttributeValue(xml, AttributeName.unitType, String.valueOf(this.unitType));
    AttributeName.setAttributeValue(xml, AttributeName.isRightDown, String.valueOf(this.isRightDown));
    AttributeName.setAttributeValue(xml, AttributeName.marginTop, String.valueOf(this.margins.top));
    AttributeName.setAttributeValue(xml, AttributeName.marginBottom, String.valueOf(this.margins.bottom));
    AttributeName.setAttributeValue(xml, AttributeName.marginRight, String.valueOf(this.margins.right));
    AttributeName.setAttributeValue(xml, AttributeName.marginLeft, String.valueOf(this.margins.left));
    return xml;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void fromXml(Element xml) {
    // Every attribute is needed. A value that is not a decimal integer makes Integer.parseInt
    // throw, and fields read before it are already overwritten.
    name = AttributeName.getAttributeValue(xml, AttributeName.name);
    width = Integer.parseInt(AttributeName.getAttributeValue(xml, AttributeName.width));
    height = Integer.parseInt(AttributeName.getAttributeValue(xml, AttributeName.height));
    hgap = Integer.parseInt(AttributeName.getAttributeValue(xml, AttributeName.hgap));
    vgap = Integer.parseInt(AttributeName.getAttributeValue(xml, AttributeName.vgap));
    unitType = Integer.parseInt(AttributeName.getAttributeValue(xml, AttributeName.unitType));
    // Anything other than "true", ignoring case, reads as false.
    isRightDown = Boolean.parseBoolean(AttributeName.getAttributeValue(xml, AttributeName.isRightDown));
    // The margins are written into the existing Insets rather than replaced, so whoever holds the
    // result of getMargins sees the new values.
    margins.top = Integer.parseInt(AttributeName.getAttributeValue(xml, AttributeName.marginTop));
    margins.bottom = Integer.parseInt(AttributeName.getAttributeValue(xml, AttributeName.marginBottom));
    margins.right = Integer.parseInt(AttributeName.getAttributeValue(xml, AttributeName.marginRight));
    margins.left = Integer.parseInt(AttributeName.getAttributeValue(xml, AttributeName.marginLeft));
  }

  @Override
  public boolean equals(Object o) {
    // Unlike isSameLayout, this also compares name, unitType and isRightDown. A null or
    // non-MailingLabel argument gives false.
    if (o instanceof MailingLabel) {
      MailingLabel other = (MailingLabel)o;
      if (isRightDown != other.isRightDown) return false;
      if (height != other.height) return false;
      if (hgap != other.hgap) return false;
      if (unitType != other.unitType) return false;
      if (vgap != other.vgap) return false;
      if (width != other.width) return false;
      if (name != null) {
        if (!name.equals(other.name)) return false;
      } else if (other.name != null) {
        return false;
      }
      if (margins != null) {
        return margins.equals(other.margins);
      }
      return other.margins == null;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isEmpty2() {
    // A label always counts as content, even the all-zero custom preset.
    return false;
  }

  /**
   * @return duplicate
   */
  @Override
  public ModelElement copyModel() {
    // Returns an independent copy with its own Insets.
    return duplicate();
  }

}
