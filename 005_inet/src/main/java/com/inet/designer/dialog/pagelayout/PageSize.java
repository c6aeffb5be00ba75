/*
 * Lists the predefined paper sizes as a fixed table. Each entry has a numeric type id, a localized
 * display name, a chooser category and slot, and the unit the paper is natively measured in. Width
 * and height are not stored here: both are read from a flat array of width/height pairs in
 * ReportProperties, indexed by type id. Named constants pick entries by their position in the
 * table, so reordering the table changes what they refer to. Two instances are equal when their
 * type ids are equal.
 */
package com.inet.designer.dialog.pagelayout;

import com.inet.designer.i18n.ResourceLookup;
import com.inet.designer.util.FontSizeConverter;
import com.inet.report.ReportProperties;

/**
 * This class represents a predefined page size.
 */
public class PageSize {

    /**
     * The predefined page sizes.
     */
    public static final PageSize[] PAGE_SIZES = new PageSize[]{
        new PageSize(1, "Paper.Letter_8_1_2_x_11_in", 2, 1, FontSizeConverter.INCH),
        new PageSize(2, "Paper.Letter_Small_8_1_2_x", 2, 2, FontSizeConverter.INCH),
        new PageSize(3, "Paper.Tabloid_11_x_17_in", 2, 3, FontSizeConverter.INCH),
        new PageSize(4, "Paper.Ledger_17_x_11_in", 2, 4, FontSizeConverter.INCH),
        new PageSize(5, "Paper.Legal_8_1_2_x_14_in", 2, 5, FontSizeConverter.INCH),
        new PageSize(6, "Paper.Statement_5_1_2_x_8_1", 2, 6, FontSizeConverter.INCH),
        new PageSize(7, "Paper.Executive_7_1_4_x_10", 2, 7, FontSizeConverter.INCH),
        new PageSize(8, "Paper.A3_297_x_420_mm", 1, 1, FontSizeConverter.MILLIMETER),
        new PageSize(9, "Paper.A4_210_x_297_mm", 1, 2, FontSizeConverter.MILLIMETER),
        new PageSize(10, "Paper.A4_Small_210_x_297_mm", 1, 3, FontSizeConverter.MILLIMETER),
        new PageSize(11, "Paper.A5_148_x_210_mm", 1, 4, FontSizeConverter.MILLIMETER),
        new PageSize(12, "Paper.B4_JIS_257_x_364_mm", 3, 1, FontSizeConverter.MILLIMETER),
        new PageSize(13, "Paper.B5_JIS_182_x_257_mm", 3, 2, FontSizeConverter.MILLIMETER),
        new PageSize(14, "Paper.Folio_8_1_2_x_13_in", 2, 9, FontSizeConverter.INCH),
        new PageSize(15, "Paper.Quarto_215_x_275_mm", 2, 9, FontSizeConverter.MILLIMETER),
        new PageSize(16, "Paper.10_x_14_in", 6, 1, FontSizeConverter.INCH),
        new PageSize(17, "Paper.11_x_17_in", 6, 2, FontSizeConverter.INCH),
        new PageSize(18, "Paper.Note_8_1_2_x_11_in", 6, 3, FontSizeConverter.INCH),
        new PageSize(19, "Paper.Envelope_9_3_7_8_x_8", 6, 4, FontSizeConverter.INCH),
        new PageSize(20, "Paper.Envelope_10_4_1_8_x_9", 6, 5, FontSizeConverter.INCH),
        new PageSize(21, "Paper.Envelope_11_4_1_2_x", 6, 6, FontSizeConverter.INCH),
        new PageSize(22, "Paper.Envelope_12_4_3_4_x", 6, 7, FontSizeConverter.INCH),
        new PageSize(23, "Paper.Envelope_14_5_x_11_1", 6, 8, FontSizeConverter.INCH),
        new PageSize(24, "Paper.Csize_sheet_431_7_x", 6, 9, FontSizeConverter.CENTIMETER),
        new PageSize(25, "Paper.Dsize_sheet_558_7_x", 6, 10, FontSizeConverter.CENTIMETER),
        new PageSize(26, "Paper.Esize_sheet_863_4_x", 6, 11, FontSizeConverter.CENTIMETER),
        new PageSize(27, "Paper.Envelope_DL_110_x_220", 6, 12, FontSizeConverter.MILLIMETER),
        new PageSize(28, "Paper.Envelope_C5_162_x_229", 1, 8, FontSizeConverter.MILLIMETER),
        new PageSize(29, "Paper.Envelope_C3_324_x_458", 1, 6, FontSizeConverter.MILLIMETER),
        new PageSize(30, "Paper.Envelope_C4_229_x_324", 1, 7, FontSizeConverter.MILLIMETER),
        new PageSize(31, "Paper.Envelope_C6_114_x_162", 1, 9, FontSizeConverter.MILLIMETER),
        new PageSize(32, "Paper.Envelope_C65_114_x", 1, 10, FontSizeConverter.MILLIMETER),
        new PageSize(33, "Paper.Envelope_B4_250_x_353", 1, 11, FontSizeConverter.MILLIMETER),
        new PageSize(34, "Paper.Envelope_B5_176_x_250", 1, 12, FontSizeConverter.MILLIMETER),
        new PageSize(35, "Paper.Envelope_B6_176_x_125", 1, 13, FontSizeConverter.MILLIMETER),
        new PageSize(36, "Paper.Envelope_110_x_230_mm", 6, 13, FontSizeConverter.MILLIMETER),
        new PageSize(37, "Paper.Envelope_Monarch_3_7", 2, 10, FontSizeConverter.INCH),
        new PageSize(38, "Paper.63_4_Envelope_3_5_8_x", 6, 14, FontSizeConverter.INCH),
        new PageSize(39, "Paper.US_Standard_Fanfold", 2, 11, FontSizeConverter.INCH),
        new PageSize(40, "Paper.German_Standard", 4, 1, FontSizeConverter.INCH),
        new PageSize(41, "Paper.German_Legal_Fanfold", 4, 2, FontSizeConverter.INCH),
        new PageSize(42, "Paper.A2_420_x_594_mm", 1, 1, FontSizeConverter.MILLIMETER),

        new PageSize(119, "Paper.QVGA", 5, 1, FontSizeConverter.PIXEL),
        new PageSize(120, "Paper.WQVGA400", 5, 2, FontSizeConverter.PIXEL),
        new PageSize(121, "Paper.WQVGA432", 5, 3, FontSizeConverter.PIXEL),
        new PageSize(122, "Paper.HVGA", 5, 4, FontSizeConverter.PIXEL),
        new PageSize(123, "Paper.WVGA800", 5, 5, FontSizeConverter.PIXEL),
        new PageSize(124, "Paper.WVGA854", 5, 6, FontSizeConverter.PIXEL),
        new PageSize(125, "Paper.Retina", 5, 7, FontSizeConverter.PIXEL),
        new PageSize(126, "Paper.XGA", 5, 8, FontSizeConverter.PIXEL),
        new PageSize(127, "Paper.HDTV(720)", 5, 9, FontSizeConverter.PIXEL),
        new PageSize(128, "Paper.HDTV(1080)", 5, 10, FontSizeConverter.PIXEL),

        new PageSize(129, "Paper.photoPaper_100_x_150mm", 6, 15, FontSizeConverter.MILLIMETER),
        new PageSize(130, "Paper.photoPaper_101,6_x_152,4mm", 6, 16, FontSizeConverter.MILLIMETER),
        new PageSize(131, "Paper.A6", 1, 5, FontSizeConverter.MILLIMETER),
        new PageSize(132, "Paper.photoPaper_140_x_150mm", 6, 17, FontSizeConverter.MILLIMETER),

        new PageSize(256, "Paper.userdefined", 6, 9999, null)
    };

    /**
     * The LETTER size.
     */
    public static final PageSize LETTER = PAGE_SIZES[0];
    /**
     * The A4 size
     */
    public static final PageSize A4 = PAGE_SIZES[8];
    /**
     * The A5 size
     */
    public static final PageSize A5 = PAGE_SIZES[10];
    /**
     * The A3 size.
     */
    public static final PageSize A3 = PAGE_SIZES[7];
    /**
     * The PHOTO_100x150 size.
     */
    public static final PageSize PHOTO_100X150 = PAGE_SIZES[52];
    /**
     * The PHOTO_101_6X152_4 size.
     */
    public static final PageSize PHOTO_101_6X152_4 = PAGE_SIZES[53];
    /**
     * The A6 size.
     */
    public static final PageSize A6 = PAGE_SIZES[54];
    /**
     * The PHOTO_140x150 size
     */
    public static final PageSize PHOTO_140X150 = PAGE_SIZES[55];

    /**
     * A 1-based id, which is also the key into ReportProperties.pageSizes and the only field
     * equals compares. Example: A4 has id 9 and sits at table position 8.
     */
    private final int typeId;

    /**
     * Resolved from the resource key once, when the table is built at class initialization.
     */
    private final String name;

    /**
     * Position within the category; the user-defined entry uses 9999. Values are not unique: A3
     * and A2 both use category 1 slot 1, and Folio and Quarto both use category 2 slot 9.
     */
    private final int slot;

    /**
     * Group in the paper chooser; the table uses values 1 to 6.
     */
    private final int category;

    /**
     * Native unit of the paper; it is null for the user-defined entry.
     */
    private final FontSizeConverter sizeSet;

    /**
     * Private, so only the table creates instances. The key is used only to look up the display
     * name and is not kept.
     */
    private PageSize(int typeId, String key, int category, int slot, FontSizeConverter aUnits) {

        this.typeId = typeId;
        this.sizeSet = aUnits;
        this.name = ResourceLookup.getPaperText(key);
        this.category = category;
        this.slot = slot;
    }

    /**
     * @return The width of the paper
     */
    public int getWidth() {

        // Width and height are stored as consecutive pairs, so the width sits at index 2*(id-1).
        // Example: A4 with id 9 reads its width at index 16.
        return ReportProperties.pageSizes[2 * (typeId - 1)];
    }

    /**
     * @return The height of the paper.
     */
    public int getHeight() {

        // The height sits right after the width; for A4 that is index 17.
        return ReportProperties.pageSizes[2 * (typeId - 1) + 1];
    }

    /**
     * @return The ID of the paper.
     */
    public int getTypeId() {

        return typeId;
    }

    /**
     * @return The name of the paper.
     */
    public String getName() {

        return name;
    }

    /**
     * @return a id for the page size slot
     */
    public int getSlot() {

        return slot;
    }

    /**
     * @return the chooser/selection pos id
     */
    public int getCategory() {

        return category;
    }

    public FontSizeConverter getSizeSet() {

        return sizeSet;
    }

    @Override
    public String toString() {

        return name;
    }

    @Override
    public boolean equals(Object aObj) {

        if (this == aObj) {
            return true;
        }
        if (aObj == null) {
            return false;
        }
        // Requires the exact class, so a subclass instance never equals a PageSize.
        if (getClass() != aObj.getClass()) {
            return false;
        }
        PageSize other = (PageSize)aObj;
        // Only the type id is compared, so name, category, slot and unit play no part in equality.
        if (typeId != other.typeId) {
            return false;
        }
        return true;
    }

}
