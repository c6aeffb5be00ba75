/*
 * Stand-in for the report engine's paper formats: the known paper sizes with their engine id,
 * size in twips, group and the unit that suits them.
 */
package com.inet.report.i18n;

/**
 * A paper format. Sizes are in twips (1/1440 inch).
 */
public class PageFormat
{
    /**
     * The unit in which the sizes of a paper format are usually given.
     */
    public enum Unit
    {
        /** Millimetres. */
        UNIT_MM,
        /** Inches. */
        UNIT_INCH,
        /** Points. */
        UNIT_POINT,
        /** Pixels. */
        UNIT_PIXEL
    }

    private static final int ISO = 0;
    private static final int NORTH_AMERICA = 1;
    private static final int PHOTO = 2;
    private static final int OTHER = 3;
    private static final String[] GROUP_NAMES = { "ISO", "North America", "Photo", "Other" };

    /** Letter, 8.5 x 11 in. */
    private static final PageFormat LETTER = new PageFormat( 1, "Letter", 12240, 15840, NORTH_AMERICA, 0, Unit.UNIT_INCH );
    /** Legal, 8.5 x 14 in. */
    private static final PageFormat LEGAL = new PageFormat( 5, "Legal", 12240, 20160, NORTH_AMERICA, 1, Unit.UNIT_INCH );
    /** Executive, 7.25 x 10.5 in. */
    private static final PageFormat EXECUTIVE = new PageFormat( 7, "Executive", 10440, 15120, NORTH_AMERICA, 2, Unit.UNIT_INCH );
    /** A3, 297 x 420 mm. */
    public static final PageFormat A3 = new PageFormat( 8, "A3", 16838, 23811, ISO, 3, Unit.UNIT_MM );
    /** A4, 210 x 297 mm. */
    public static final PageFormat A4 = new PageFormat( 9, "A4", 11906, 16838, ISO, 4, Unit.UNIT_MM );
    /** A5, 148 x 210 mm. */
    public static final PageFormat A5 = new PageFormat( 11, "A5", 8391, 11906, ISO, 5, Unit.UNIT_MM );
    /** A6, 105 x 148 mm. */
    public static final PageFormat A6 = new PageFormat( 70, "A6", 5953, 8391, ISO, 6, Unit.UNIT_MM );
    /** B4 (JIS), 257 x 364 mm. */
    private static final PageFormat B4 = new PageFormat( 12, "B4 (JIS)", 14570, 20636, ISO, 7, Unit.UNIT_MM );
    /** B5 (JIS), 182 x 257 mm. */
    private static final PageFormat B5 = new PageFormat( 13, "B5 (JIS)", 10318, 14570, ISO, 8, Unit.UNIT_MM );
    /** Photo 100 x 150 mm. */
    public static final PageFormat PHOTO_100X150 = new PageFormat( 257, "Photo 100 x 150 mm", 5669, 8504, PHOTO, 0, Unit.UNIT_MM );
    /** Photo 101 x 152 mm (4 x 6 in). */
    public static final PageFormat PHOTO_101X152 = new PageFormat( 258, "Photo 101 x 152 mm", 5726, 8617, PHOTO, 1, Unit.UNIT_MM );
    /** Photo 140 x 150 mm. */
    public static final PageFormat PHOTO_140X150 = new PageFormat( 259, "Photo 140 x 150 mm", 7937, 8504, PHOTO, 2, Unit.UNIT_MM );
    /** A size that the user sets; A4 until then. */
    private static final PageFormat USER_DEFINED = new PageFormat( 256, "User defined", 11906, 16838, OTHER, 0, Unit.UNIT_MM );

    /** All known paper formats. */
    public static final PageFormat[] FORMATS = { LETTER, LEGAL, EXECUTIVE, A3, A4, A5, A6, B4, B5, PHOTO_100X150, PHOTO_101X152,
                                                 PHOTO_140X150, USER_DEFINED };

    private final int id;

    private final String name;

    private final int width;

    private final int height;

    private final int group;

    private final int sortOrder;

    private final Unit unit;

    private PageFormat( int id, String name, int width, int height, int group, int sortOrder, Unit unit )
    {
        this.id = id;
        this.name = name;
        this.width = width;
        this.height = height;
        this.group = group;
        this.sortOrder = sortOrder;
        this.unit = unit;
    }

    /**
     * Returns the paper format id of the engine's report properties; 256 is user defined.
     * @return the id
     */
    public int getId()
    {
        return id;
    }

    /**
     * Returns the name of the format.
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the width in portrait orientation.
     * @return the width in twips
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * Returns the height in portrait orientation.
     * @return the height in twips
     */
    public int getHeight()
    {
        return height;
    }

    /**
     * Returns the number of the group of formats.
     * @return the group number
     */
    public int getGroupNumber()
    {
        return group;
    }

    /**
     * Returns the name of the group of formats.
     * @return the group name
     */
    public String getGroupName()
    {
        return GROUP_NAMES[group];
    }

    /**
     * Returns the position of the format in its group.
     * @return the sort order
     */
    public int getSortOrder()
    {
        return sortOrder;
    }

    /**
     * Returns the unit in which the sizes of this format are usually given.
     * @return the unit
     */
    public Unit getUnit()
    {
        return unit;
    }

    /**
     * Returns the name of the format.
     * @return the name
     */
    @Override
    public String toString()
    {
        return name;
    }
}
