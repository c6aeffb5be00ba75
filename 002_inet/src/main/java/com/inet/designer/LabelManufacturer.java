/*
 * Builds a fixed catalogue of label-sheet formats, grouped by manufacturer, and hands it out on
 * request. Each LabelManufacturer holds a translated display name, a default PageFormat and a
 * sorted set of LabelFormat entries. The first call to getManufacturers fills the shared static
 * list: init adds the user-defined manufacturer and a second manufacturer with its formats, then
 * addAveryLabels adds a third, so the list order is fixed. Both builder methods write into the
 * static list and into each manufacturer's live label set. They only work after getManufacturers
 * has replaced the null list with an empty one.
 */
package com.inet.designer;

import com.inet.designer.i18n.LabelTranslator;
import com.inet.report.i18n.PageFormat;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * A manufacturer can be changed through the set that getLabels returns. The builder methods fill
 * that set after construction, and nothing in this class copies or seals it. The class declares no
 * equals or hashCode, so the ones from Object apply, and two manufacturers with the same
 * translated name are still distinct entries in the list.
 */
public class LabelManufacturer {
    /**
     * Holds the text LabelTranslator returned for the key given to the constructor, not the key
     * itself. toString returns this text, so the key cannot be read back from a manufacturer once
     * it is built.
     */
    private String name;
    /**
     * Only the constructor assigns this field, so getLabels returns the same set for the
     * manufacturer's whole life. Because it is a TreeSet, iteration follows LabelFormat's
     * ordering, not the order in which the builder methods add entries. An add that this ordering
     * finds equal to an element already present leaves the set unchanged.
     */
    private Collection<LabelFormat> labels;
    /**
     * The manufacturer's default page format, returned by getPageFormat. All three manufacturers
     * built in this class pass PageFormat.A4. LabelFormat entries that need a different page size
     * pass their own PageFormat to the LabelFormat constructor instead.
     */
    private PageFormat pageFormat;
    /**
     * Stays null until the first getManufacturers call, and that null is the only sign that the
     * catalogue has not been built. init and addAveryLabels both call add on this list, so calling
     * either of them while it is still null would throw a NullPointerException.
     */
    private static List<LabelManufacturer> manufacturers = null;
    /**
     * Created during class initialization, after manufacturers has been set to null, so its
     * translated name is fixed at that point. Within this class its label set stays empty until
     * init runs during the first getManufacturers call and puts LabelFormat.USER_DEFINED into it.
     */
    public final static LabelManufacturer userDefined = new LabelManufacturer("LabelManufacturer.userdefined", PageFormat.A4);

    /**
     * Called once, from getManufacturers, while manufacturers is a fresh empty list. It registers
     * the user-defined manufacturer, then a second manufacturer, creates the second one's
     * LabelFormat objects and adds each to that manufacturer's set. A second run would append both
     * manufacturers to the list again, because the list is an ArrayList and keeps duplicates.
     */
    private static void init() {
        // Added first, so userDefined sits at index 0 of the list that every caller of
        // getManufacturers receives.
        manufacturers.add(userDefined);
        // getLabels returns the live set, so this add changes the shared userDefined object
        // itself. The set starts empty, so after this call USER_DEFINED is the only entry this
        // class puts into it.
        userDefined.getLabels().add(LabelFormat.USER_DEFINED);

        // The string is a translation key. The constructor passes it to LabelTranslator.getLabel
        // and keeps the result. The new manufacturer starts with an empty label set and A4 as its
        // default page format.
        LabelManufacturer herma = new LabelManufacturer("LabelManufacturer.Herma", PageFormat.A4);
        // Registered before its formats are created. The list stores the reference, so the entries
        // added below are still seen through getManufacturers. This manufacturer sits at index 1.
        manufacturers.add(herma);
        // Herma label sheets, sizes in twips
        Collection<LabelFormat> labels = herma.getLabels();
        // Each call passes a key, four ints, an Insets and the owning manufacturer.
        // java.awt.Insets takes top, left, bottom, right, so top and bottom are 1218 here and both
        // sides are 552. The numbers add up across the sheet: 4 × 2592 + 3 × 144 + 2 × 552 =
        // 11904, one short of the 11905 that the full-sheet entry keyed 4107 passes first. Down
        // the sheet, 12 × 1200 + 2 × 1218 = 16836, against its 16837.
        labels.add(new LabelFormat("Labels.Herma.4097", 2592, 1200, 144, 0, new Insets(1218, 552, 1218, 552), herma));                        //$NON-NLS-1$
        // The same check with three across: 3 × 3600 + 2 × 144 + 2 × 408 = 11904. These exact
        // numbers recur under several later keys, each as a separate LabelFormat object carrying
        // its own key.
        labels.add(new LabelFormat("Labels.Herma.4098", 3600, 1679, 144, 0, new Insets(858, 408, 858, 408), herma));                         //$NON-NLS-1$
        // 5441 + 1 is a constant expression, so the compiler folds it to 5442, the same value the
        // entries keyed 4223 and 4348 write as a literal. The constructor only ever receives the
        // int. Two across: 2 × 5442 + 144 + 2 × 438 = 11904. Five down: 5 × 2880 + 2 × 1218 =
        // 16836.
        labels.add(new LabelFormat("Labels.Herma.4099", 5441 + 1, 2880, 144, 0, new Insets(1218, 438, 1218, 438), herma));                   //$NON-NLS-1$
        // Six across: 6 × 1728 + 5 × 144 + 2 × 408 = 11904, which again lands one short of the
        // full-sheet first number.
        labels.add(new LabelFormat("Labels.Herma.4100", 1728, 959, 144, 0, new Insets(740, 408, 740, 408), herma));                           //$NON-NLS-1$
        // With the third number at 0, the across sum has no gap term: 4 × 2738 + 2 × 476 = 11904.
        // Down the sheet, with the fourth number also 0, 11 × 1440 + 2 × 498 = 16836.
        labels.add(new LabelFormat("Labels.Herma.4102", 2738, 1440, 0, 0, new Insets(498, 476, 498, 476), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4103", 3600, 2160, 144, 0, new Insets(858, 408, 858, 408), herma));                          //$NON-NLS-1$
        // The fourth number is non-zero here, and it enters the down sum the way the third enters
        // the across sum. Across: 3 × 3312 + 2 × 288 + 2 × 696 = 11904. Down: 6 × 2399 + 5 × 239 +
        // 2 × 619 = 16827.
        labels.add(new LabelFormat("Labels.Herma.4106", 3312, 2399, 288, 239, new Insets(619, 696, 619, 696), herma));                        //$NON-NLS-1$
        // The full-sheet form: 11905 and 16837, zero third and fourth numbers, zero insets. Read
        // in twips, as the comment above this block says, at 1440 to the inch these are about 210
        // by 297 mm, the A4 page this manufacturer defaults to. The same six values recur under
        // many keys in both builder methods.
        labels.add(new LabelFormat("Labels.Herma.4107", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        // Four across and nine down: 4 × 2304 + 3 × 288 + 2 × 912 = 11904, and 9 × 1440 + 8 × 239
        // + 2 × 979 = 16830.
        labels.add(new LabelFormat("Labels.Herma.4109", 2304, 1440, 288, 239, new Insets(979, 912, 979, 912), herma));                        //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4110", 1728, 959, 144, 0, new Insets(740, 408, 740, 408), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4113", 3600, 2160, 144, 0, new Insets(858, 408, 858, 408), herma));                          //$NON-NLS-1$
        // Two across with one gap: 2 × 5616 + 144 + 2 × 264 = 11904. Four down with no gap term: 4
        // × 3839 + 2 × 738 = 16832.
        labels.add(new LabelFormat("Labels.Herma.4114", 5616, 3839, 144, 0, new Insets(738, 264, 738, 264), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4116", 3312, 2399, 288, 239, new Insets(619, 696, 619, 696), herma));                        //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4117", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        // Gaps are zero both ways. Across: 4 × 2738 + 2 × 476 = 11904. Down: 8 × 1920 + 2 × 738 =
        // 16836.
        labels.add(new LabelFormat("Labels.Herma.4200", 2738, 1920, 0, 0, new Insets(738, 476, 738, 476), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4201", 2592, 959, 144, 0, new Insets(740, 552, 740, 552), herma));                            //$NON-NLS-1$
        // A small second number: 32 × 480 + 2 × 735 = 16830 down the sheet, while three across
        // gives 3 × 3600 + 2 × 144 + 2 × 408 = 11904.
        labels.add(new LabelFormat("Labels.Herma.4202", 3600, 480, 144, 0, new Insets(735, 408, 735, 408), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4203", 3600, 2639, 144, 0, new Insets(500, 408, 500, 408), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4209", 5442, 959, 144, 0, new Insets(740, 438, 740, 438), herma));                            //$NON-NLS-1$
        // Five across with no gaps: 5 × 2160 + 2 × 552 = 11904. Twenty-two down: 22 × 720 + 2 ×
        // 498 = 16836.
        labels.add(new LabelFormat("Labels.Herma.4210", 2160, 720, 0, 0, new Insets(498, 552, 498, 552), herma));                              //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4211", 1440, 959, 144, 0, new Insets(740, 480, 740, 480), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4212", 2160, 1201, 0, 0, new Insets(606, 552, 606, 552), herma));                             //$NON-NLS-1$
        // Seven across: 7 × 1440 + 6 × 144 + 2 × 480 = 11904. The same numbers return under the
        // keys 4243, 4244, 4333 and 10001.
        labels.add(new LabelFormat("Labels.Herma.4220", 1440, 566, 144, 0, new Insets(765, 480, 765, 480), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4221", 2592, 1200, 144, 0, new Insets(1218, 552, 1218, 552), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4222", 3600, 1679, 144, 0, new Insets(858, 408, 858, 408), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4223", 5442, 2880, 144, 0, new Insets(1218, 438, 1218, 438), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4224", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        // The third number is 0 here, unlike the entry keyed 4100 with a similar second number.
        // The across sum is simply 4 × 2736 + 2 × 480 = 11904.
        labels.add(new LabelFormat("Labels.Herma.4226", 2736, 959, 0, 0, new Insets(740, 480, 740, 480), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4227", 3662, 1920, 0, 0, new Insets(738, 459, 738, 459), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4228", 5472, 2399, 0, 0, new Insets(1219, 480, 1219, 480), herma));                           //$NON-NLS-1$
        // Half of the full sheet in both directions with zero insets: 2 × 5952 = 11904 and 2 ×
        // 8418 = 16836.
        labels.add(new LabelFormat("Labels.Herma.4229", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                    //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4230", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4232", 2592, 1200, 144, 0, new Insets(1218, 552, 1218, 552), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4233", 3600, 1679, 144, 0, new Insets(858, 408, 858, 408), herma));                           //$NON-NLS-1$
        // 2266 + 1 folds to the constant 2267 at compile time, in both the first and second
        // argument. Four across: 4 × 2267 + 3 × 340 + 2 × 907 = 11902. Six down: 6 × 2267 + 5 ×
        // 340 + 2 × 765 = 16832.
        labels.add(new LabelFormat("Labels.Herma.4234", 2266 + 1, 2266 + 1, 340, 340, new Insets(765, 907, 765, 907), herma));                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4236", 2266 + 1, 2266 + 1, 340, 340, new Insets(765, 907, 765, 907), herma));                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4243", 1440, 566, 144, 0, new Insets(765, 480, 765, 480), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4244", 1440, 566, 144, 0, new Insets(765, 480, 765, 480), herma));                            //$NON-NLS-1$
        // One item per row: 11315 + 2 × 294 = 11903. Two per column: 2 × 8135 + 2 × 283 = 16836.
        labels.add(new LabelFormat("Labels.Herma.4249", 11315, 8135, 0, 0, new Insets(283, 294, 283, 294), herma));                            //$NON-NLS-1$
        // An odd gap of 158 across: 2 × 5618 + 158 + 2 × 255 = 11904. Two down with no gap: 2 ×
        // 7880 + 2 × 538 = 16836.
        labels.add(new LabelFormat("Labels.Herma.4250", 5618, 7880, 158, 0, new Insets(538, 255, 538, 255), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4252", 11315, 16389, 0, 0, new Insets(223, 294, 223, 294), herma));                           //$NON-NLS-1$
        // Four keys in a row, 4256 to 4259, carry identical numbers, so only the key tells these
        // LabelFormat objects apart. With zero insets, 2 × 5952 = 11904 and 8 × 2104 = 16832.
        labels.add(new LabelFormat("Labels.Herma.4256", 5952, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4257", 5952, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4258", 5952, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4259", 5952, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4262", 3662, 1920, 0, 0, new Insets(738, 459, 738, 459), herma));                             //$NON-NLS-1$
        // Left and right insets are 0 here, so the across sum is the first number alone: 3 × 3968
        // = 11904. Top and bottom still take 738 each.
        labels.add(new LabelFormat("Labels.Herma.4263", 3968, 1920, 0, 0, new Insets(738, 0, 738, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4264", 5952, 1920, 0, 0, new Insets(738, 0, 738, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4265", 3600, 2639, 144, 0, new Insets(500, 408, 500, 408), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4266", 3600, 4081, 144, 0, new Insets(255, 408, 255, 408), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4267", 5616, 1920, 144, 0, new Insets(738, 264, 738, 264), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4268", 5616, 3231, 144, 0, new Insets(340, 264, 340, 264), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4269", 5616, 3839, 144, 0, new Insets(738, 264, 738, 264), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4270", 2160, 1201, 0, 0, new Insets(606, 552, 606, 552), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4271", 2736, 959, 0, 0, new Insets(740, 480, 740, 480), herma));                              //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4272", 2736, 1440, 0, 0, new Insets(498, 480, 498, 480), herma));                             //$NON-NLS-1$
        // Zero insets and zero gaps: 4 × 2976 = 11904 across and 14 × 1202 = 16828 down.
        labels.add(new LabelFormat("Labels.Herma.4273", 2976, 1202, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4275", 3741, 1440, 0, 0, new Insets(498, 340, 498, 340), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4278", 3968, 2880, 0, 0, new Insets(1218, 0, 1218, 0), herma));                               //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4279", 3968, 3839, 0, 0, new Insets(738, 0, 738, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4280", 5472, 3839, 0, 0, new Insets(738, 480, 738, 480), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4281", 5952, 2880, 0, 0, new Insets(1218, 0, 1218, 0), herma));                               //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4282", 11905, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                    //$NON-NLS-1$
        // One item per row, spanning the sheet: 10885 + 2 × 510 = 11905. Seven down: 7 × 2154 + 2
        // × 878 = 16834. Several later keys reuse these numbers.
        labels.add(new LabelFormat("Labels.Herma.4283", 10885, 2154, 0, 0, new Insets(878, 510, 878, 510), herma));                            //$NON-NLS-1$
        // Same width as the line above, taller items: 4 × 3458 + 2 × 1502 = 16836 down the sheet.
        labels.add(new LabelFormat("Labels.Herma.4284", 10885, 3458, 0, 0, new Insets(1502, 510, 1502, 510), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4290", 10885, 1927, 0, 0, new Insets(708, 510, 708, 510), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4291", 10885, 3344, 0, 0, new Insets(1729, 510, 1729, 510), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4296", 10885, 3458, 0, 0, new Insets(1502, 510, 1502, 510), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4297", 10885, 3458, 0, 0, new Insets(1502, 510, 1502, 510), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4298", 10885, 3458, 0, 0, new Insets(1502, 510, 1502, 510), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4299", 10885, 3458, 0, 0, new Insets(1502, 510, 1502, 510), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4333", 1440, 566, 144, 0, new Insets(765, 480, 765, 480), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4334", 1440, 959, 144, 0, new Insets(740, 480, 740, 480), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4336", 2016, 959, 144, 0, new Insets(740, 624, 740, 624), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4346", 2592, 1200, 144, 0, new Insets(1218, 552, 1218, 552), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4347", 3600, 1679, 144, 0, new Insets(858, 408, 858, 408), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4348", 5442, 2399, 144, 0, new Insets(1218, 438, 1218, 438), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4349", 5442, 2880, 144, 0, new Insets(1218, 438, 1218, 438), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4350", 5442, 3600, 144, 0, new Insets(1218, 438, 1218, 438), herma));                         //$NON-NLS-1$
        // A large third number between two items: 2 × 3968 + 1133 + 2 × 1417 = 11903 across. Five
        // down: 5 × 2880 + 2 × 1218 = 16836.
        labels.add(new LabelFormat("Labels.Herma.4353", 3968, 2880, 1133, 0, new Insets(1218, 1417, 1218, 1417), herma));                      //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4355", 3968, 3839, 1133, 0, new Insets(739, 1417, 739, 1417), herma));                        //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4357", 2749, 1440, 0, 0, new Insets(1218, 453, 1218, 453), herma));                           //$NON-NLS-1$
        // Both gaps are non-zero. Across: 3 × 3600 + 2 × 144 + 2 × 408 = 11904. Down: 6 × 2399 + 5
        // × 239 + 2 × 619 = 16827.
        labels.add(new LabelFormat("Labels.Herma.4358", 3600, 2399, 144, 239, new Insets(619, 408, 619, 408), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4359", 5472, 3839, 0, 0, new Insets(738, 480, 738, 480), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4360", 3968, 2040, 0, 0, new Insets(255, 0, 255, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4361", 3968, 2338, 0, 0, new Insets(233, 0, 233, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4363", 5952, 2721, 0, 0, new Insets(255, 0, 255, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4366", 2592, 1200, 144, 0, new Insets(1218, 552, 1218, 552), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4367", 2592, 1200, 144, 0, new Insets(1218, 552, 1218, 552), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4368", 2592, 1200, 144, 0, new Insets(1218, 552, 1218, 552), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4369", 2592, 1200, 144, 0, new Insets(1218, 552, 1218, 552), herma));                         //$NON-NLS-1$
        // A single item across with wide sides: 6888 + 2 × 2508 = 11904. Two down, with the fourth
        // number between them: 2 × 6661 + 1587 + 2 × 963 = 16835.
        labels.add(new LabelFormat("Labels.Herma.4373", 6888, 6661, 0, 1587, new Insets(963, 2508, 963, 2508), herma));                        //$NON-NLS-1$
        // Equal first and second numbers, one across: 6576 + 2 × 2664 = 11904. Two down: 2 × 6576
        // + 1814 + 2 × 935 = 16836. These numbers recur under many later keys.
        labels.add(new LabelFormat("Labels.Herma.4374", 6576, 6576, 0, 1814, new Insets(935, 2664, 935, 2664), herma));                        //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4375", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4376", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4377", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                    //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4378", 11905, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                   //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4379", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4380", 2304, 1440, 288, 239, new Insets(979, 912, 979, 912), herma));                        //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4385", 566, 566, 153, 153, new Insets(935, 629, 935, 629), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4386", 1133, 1133, 144, 144, new Insets(823, 913, 823, 913), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4387", 1700, 1700, 144, 144, new Insets(1111, 490, 1111, 490), herma));                               //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4388", 2160, 1201, 0, 0, new Insets(606, 552, 606, 552), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4389", 3741, 1920, 0, 0, new Insets(738, 340, 738, 340), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4390", 3968, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4396", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4397", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4398", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4399", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4401", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4402", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4403", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4404", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4406", 3968, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                    //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4407", 3968, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                    //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4408", 3968, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                    //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4409", 3968, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                    //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4414", 3968, 2040, 0, 0, new Insets(255, 0, 255, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4415", 3968, 2338, 0, 0, new Insets(233, 0, 233, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4416", 5952, 2338, 0, 0, new Insets(233, 0, 233, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4417", 5952, 2721, 0, 0, new Insets(255, 0, 255, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4418", 3600, 1679, 144, 0, new Insets(858, 408, 858, 408), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4419", 3600, 1679, 144, 0, new Insets(858, 408, 858, 408), herma));                          //$NON-NLS-1$
        // Two across with a wide gap: 2 × 5040 + 432 + 2 × 696 = 11904.
        labels.add(new LabelFormat("Labels.Herma.4420", 5040, 1920, 432, 0, new Insets(738, 696, 738, 696), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4421", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4422", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4423", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4424", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4425", 5952, 3231, 0, 0, new Insets(340, 0, 340, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4426", 5952, 3968, 0, 0, new Insets(481, 0, 481, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4427", 5952, 1984, 0, 0, new Insets(481, 0, 481, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4428", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4429", 3968, 1984, 0, 0, new Insets(481, 0, 481, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4450", 3968, 1814, 0, 0, new Insets(255, 0, 255, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4451", 3968, 2338, 0, 0, new Insets(233, 0, 233, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4452", 5952, 2338, 0, 0, new Insets(233, 0, 233, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4453", 3968, 2040, 0, 0, new Insets(255, 0, 255, 0), herma));                                 //$NON-NLS-1$
        // Zero side insets, two items stacked: 2 × 8163 + 2 × 255 = 16836 down, and 2 × 5952 =
        // 11904 across.
        labels.add(new LabelFormat("Labels.Herma.4454", 5952, 8163, 0, 0, new Insets(255, 0, 255, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4455", 3968, 1440, 0, 0, new Insets(498, 0, 498, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4456", 3968, 1683, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4457", 5952, 2721, 0, 0, new Insets(255, 0, 255, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4458", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4459", 3968, 959, 0, 0, new Insets(260, 0, 260, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4460", 6576, 6576, 0, 1814, new Insets(935, 2664, 935, 2664), herma));                        //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4461", 2976, 1683, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4462", 5952, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4464", 3968, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4466", 3968, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4467", 3968, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4468", 3968, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4469", 3968, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4470", 5952, 4209, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4471", 6576, 6576, 0, 1814, new Insets(935, 2664, 935, 2664), herma));                        //$NON-NLS-1$
        // Two across with wide sides: 2 × 4464 + 144 + 2 × 1416 = 11904. Two down: 2 × 7919 + 2 ×
        // 498 = 16834.
        labels.add(new LabelFormat("Labels.Herma.4472", 4464, 7919, 144, 0, new Insets(498, 1416, 498, 1416), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4473", 3968, 2324, 0, 0, new Insets(283, 0, 283, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4474", 2749, 1440, 0, 0, new Insets(1218, 453, 1218, 453), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4475", 5952, 2324, 0, 0, new Insets(283, 0, 283, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4476", 2266 + 1, 2266 + 1, 340, 340, new Insets(765, 907, 765, 907), herma));                //$NON-NLS-1$
        // Square items with equal gaps both ways. Across: 3 × 3401 + 2 × 396 + 2 × 453 = 11901.
        // Down: 4 × 3401 + 3 × 396 + 2 × 1020 = 16832.
        labels.add(new LabelFormat("Labels.Herma.4477", 3401, 3401, 396, 396, new Insets(1020, 453, 1020, 453), herma));                       //$NON-NLS-1$
        // A larger square form. Across: 2 × 4818 + 566 + 2 × 850 = 11902. Down: 3 × 4818 + 2 × 566
        // + 2 × 623 = 16832.
        labels.add(new LabelFormat("Labels.Herma.4478", 4818, 4818, 566, 566, new Insets(623, 850, 623, 850), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4479", 5040, 1920, 432, 0, new Insets(738, 696, 738, 696), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4606", 2160, 1201, 0, 0, new Insets(606, 552, 606, 552), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4607", 2736, 959, 0, 0, new Insets(740, 480, 740, 480), herma));                              //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4608", 2736, 1440, 0, 0, new Insets(498, 480, 498, 480), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4609", 2976, 1202, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4610", 2976, 1683, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4611", 3968, 959, 0, 0, new Insets(260, 0, 260, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4612", 3968, 1683, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4613", 3741, 1440, 0, 0, new Insets(498, 340, 498, 340), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4614", 3741, 1920, 0, 0, new Insets(738, 340, 738, 340), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4615", 3968, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4616", 3968, 2405, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4617", 3968, 3839, 0, 0, new Insets(738, 0, 738, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4618", 3968, 2880, 0, 0, new Insets(1218, 0, 1218, 0), herma));                               //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4619", 5472, 1920, 0, 0, new Insets(738, 480, 738, 480), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4620", 5952, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4623", 5472, 2399, 0, 0, new Insets(1219, 480, 1219, 480), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4624", 5472, 3839, 0, 0, new Insets(738, 480, 738, 480), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4625", 5952, 2405, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4626", 5952, 4209, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4627", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4628", 11905, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                    //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4629", 5952, 2880, 0, 0, new Insets(1218, 0, 1218, 0), herma));                               //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4631", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4632", 3662, 1920, 0, 0, new Insets(738, 459, 738, 459), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4633", 3968, 2040, 0, 0, new Insets(255, 0, 255, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4634", 3968, 2324, 0, 0, new Insets(283, 0, 283, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4635", 5952, 2721, 0, 0, new Insets(255, 0, 255, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4654", 5952, 2211, 0, 0, new Insets(680, 0, 680, 0), herma));                                 //$NON-NLS-1$
        // Full-width with zero insets and a second number of 5612; three of these stack to 3 ×
        // 5612 = 16836.
        labels.add(new LabelFormat("Labels.Herma.4664", 11905, 5612, 0, 0, new Insets(0, 0, 0, 0), herma));                                   //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4666", 5040, 2639, 432, 0, new Insets(499, 696, 499, 696), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4667", 5442, 2880, 144, 0, new Insets(1218, 438, 1218, 438), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4668", 3968, 2405, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4669", 5472, 2399, 0, 0, new Insets(1218, 480, 1218, 480), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4670", 3741, 1920, 0, 0, new Insets(738, 340, 738, 340), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4672", 5472, 1920, 0, 0, new Insets(738, 480, 738, 480), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4674", 5952, 2405, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4676", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4677", 3600, 2160, 144, 0, new Insets(858, 408, 858, 408), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4678", 5616, 2160, 144, 0, new Insets(858, 264, 858, 264), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4680", 2736, 1440, 0, 0, new Insets(498, 480, 498, 480), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4681", 3741, 1920, 0, 0, new Insets(738, 340, 738, 340), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4682", 5472, 2399, 0, 0, new Insets(1218, 480, 1218, 480), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4683", 11905, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                    //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4684", 2976, 1683, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4685", 3968, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4686", 2266 + 1, 2266 + 1, 340, 340, new Insets(765, 907, 765, 907), herma));                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4690", 2736, 1440, 0, 0, new Insets(498, 480, 498, 480), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4691", 3741, 1920, 0, 0, new Insets(738, 340, 738, 340), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4692", 5472, 2399, 0, 0, new Insets(1218, 480, 1218, 480), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4693", 11905, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                    //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4695", 3968, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4697", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4698", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                   //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4699", 6576, 6576, 0, 1814, new Insets(935, 2664, 935, 2664), herma));                        //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4810", 2160, 1201, 0, 0, new Insets(606, 552, 606, 552), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4814", 3741, 1920, 0, 0, new Insets(738, 340, 738, 340), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4815", 5472, 1920, 0, 0, new Insets(738, 480, 738, 480), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4816", 5472, 2399, 0, 0, new Insets(1218, 480, 1218, 480), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4819", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                   //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4820", 3741, 1920, 0, 0, new Insets(738, 340, 738, 340), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4823", 5472, 2399, 0, 0, new Insets(1218, 480, 1218, 480), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4824", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                   //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4825", 10885, 2154, 0, 0, new Insets(878, 510, 878, 510), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4826", 10885, 3458, 0, 0, new Insets(1502, 510, 1502, 510), herma));                          //$NON-NLS-1$
        // The numbers of the entry keyed 4283 turned around: 2154 as the first number and the full
        // 16837 as the second. Five across: 5 × 2154 + 2 × 566 = 11902.
        labels.add(new LabelFormat("Labels.Herma.4830", 2154, 16837, 0, 0, new Insets(0, 566, 0, 566), herma));                                //$NON-NLS-1$
        // The turned-around form of the entry keyed 4284: 3 × 3458 + 2 × 765 = 11904 across, with
        // the second number covering the whole 16837.
        labels.add(new LabelFormat("Labels.Herma.4831", 3458, 16837, 0, 0, new Insets(0, 765, 0, 765), herma));                                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4849", 6576, 6576, 0, 1814, new Insets(935, 2664, 935, 2664), herma));                        //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4850", 6576, 6576, 0, 1814, new Insets(935, 2664, 935, 2664), herma));                        //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4864", 3600, 1679, 144, 0, new Insets(858, 408, 858, 408), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4866", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4904", 3600, 2160, 144, 0, new Insets(858, 408, 858, 408), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4906", 5040, 2639, 432, 0, new Insets(499, 696, 499, 696), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4907", 5442, 3600, 144, 0, new Insets(1218, 438, 1218, 438), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4908", 5442, 7919, 144, 0, new Insets(498, 438, 498, 438), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4909", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4914", 6576, 6576, 0, 1814, new Insets(935, 2664, 935, 2664), herma));                        //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5032", 10771, 3061, 0, 0, new Insets(765, 566, 765, 566), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5045", 3600, 1679, 144, 0, new Insets(858, 408, 858, 408), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5046", 5616, 3839, 144, 0, new Insets(738, 264, 738, 264), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5048", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                   //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5051", 2736, 1440, 0, 0, new Insets(498, 480, 498, 480), herma));                              //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5052", 2976, 1202, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5053", 3741, 1920, 0, 0, new Insets(738, 340, 738, 340), herma));                              //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5054", 3968, 2405, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5055", 3968, 2880, 0, 0, new Insets(1218, 0, 1218, 0), herma));                               //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5056", 5472, 2399, 0, 0, new Insets(1218, 480, 1218, 480), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5057", 5952, 2405, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5058", 5952, 2405, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5059", 5952, 2405, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5060", 5952, 2405, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5061", 5952, 2405, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5062", 5952, 4209, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5063", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5064", 11905, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                    //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5065", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                   //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5066", 2266 + 1, 2266 + 1, 340, 340, new Insets(765, 907, 765, 907), herma));                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5067", 3401, 3401, 396, 396, new Insets(1020, 453, 1020, 453), herma));                       //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5068", 4818, 4818, 566, 566, new Insets(623, 850, 623, 850), herma));                         //$NON-NLS-1$
        // One wide item per row: 8352 + 2 × 1776 = 11904.
        labels.add(new LabelFormat("Labels.Herma.5069", 8352, 1133, 0, 0, new Insets(1048, 1776, 1048, 1776), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5070", 4464, 2639, 144, 0, new Insets(500, 1416, 500, 1416), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5071", 2448, 480, 144, 0, new Insets(735, 840, 735, 840), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5074", 3600, 2160, 144, 0, new Insets(858, 408, 858, 408), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5075", 5616, 1920, 144, 0, new Insets(738, 264, 738, 264), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5076", 5616, 2160, 144, 0, new Insets(858, 264, 858, 264), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5077", 5616, 3839, 144, 0, new Insets(738, 264, 738, 264), herma));                           //$NON-NLS-1$
        // A very small second number with wide sides: 6480 + 2 × 2712 = 11904. The same numbers
        // appear under the key 6014 in addAveryLabels.
        labels.add(new LabelFormat("Labels.Herma.5078", 6480, 311, 0, 0, new Insets(935, 2712, 935, 2712), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5079", 6576, 6576, 0, 1814, new Insets(935, 2664, 935, 2664), herma));                        //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5080", 2976, 1202, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5081", 5952, 2405, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5082", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5087", 3344, 2834, 155, 0, new Insets(1332, 779, 1332, 779), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5090", 10885, 2154, 0, 0, new Insets(878, 510, 878, 510), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5091", 10885, 2154, 0, 0, new Insets(878, 510, 878, 510), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5092", 10885, 2154, 0, 0, new Insets(878, 510, 878, 510), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5093", 10885, 2154, 0, 0, new Insets(878, 510, 878, 510), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5094", 10885, 2154, 0, 0, new Insets(878, 510, 878, 510), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5095", 10885, 3458, 0, 0, new Insets(1502, 510, 1502, 510), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5096", 10885, 3458, 0, 0, new Insets(1502, 510, 1502, 510), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5097", 10885, 3458, 0, 0, new Insets(1502, 510, 1502, 510), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5098", 10885, 3458, 0, 0, new Insets(1502, 510, 1502, 510), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5099", 10885, 3458, 0, 0, new Insets(1502, 510, 1502, 510), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5115", 6576, 6576, 0, 1814, new Insets(935, 2664, 935, 2664), herma));                        //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5116", 2777, 566, 566, 226, new Insets(595, 1218, 595, 1218), herma));                         //$NON-NLS-1$
        // Left and right insets match top and bottom here: 8900 + 2 × 1502 = 11904 across.
        labels.add(new LabelFormat("Labels.Herma.5121", 8900, 3458, 0, 0, new Insets(1502, 1502, 1502, 1502), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5122", 10771, 1700, 0, 0, new Insets(765, 566, 765, 566), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5123", 10885, 3344, 0, 0, new Insets(1729, 510, 1729, 510), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5130", 2154, 16837, 0, 0, new Insets(0, 566, 0, 566), herma));                                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5131", 2154, 16837, 0, 0, new Insets(0, 566, 0, 566), herma));                                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5132", 2154, 16837, 0, 0, new Insets(0, 566, 0, 566), herma));                                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5133", 2154, 16837, 0, 0, new Insets(0, 566, 0, 566), herma));                                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5134", 2154, 16837, 0, 0, new Insets(0, 566, 0, 566), herma));                                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5135", 3458, 16837, 0, 0, new Insets(0, 765, 0, 765), herma));                                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5136", 3458, 16837, 0, 0, new Insets(0, 765, 0, 765), herma));                                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5137", 3458, 16837, 0, 0, new Insets(0, 765, 0, 765), herma));                                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5138", 3458, 16837, 0, 0, new Insets(0, 765, 0, 765), herma));                                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5139", 3458, 16837, 0, 0, new Insets(0, 765, 0, 765), herma));                                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5140", 3600, 1679, 144, 0, new Insets(858, 408, 858, 408), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5141", 3600, 1679, 144, 0, new Insets(858, 408, 858, 408), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5143", 3600, 1679, 144, 0, new Insets(858, 408, 858, 408), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5144", 5616, 3839, 144, 0, new Insets(738, 264, 738, 264), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5145", 5616, 3839, 144, 0, new Insets(738, 264, 738, 264), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5147", 5616, 3839, 144, 0, new Insets(738, 264, 738, 264), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5148", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                   //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5149", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                   //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5151", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                   //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5152", 3401, 3401, 396, 396, new Insets(1020, 453, 1020, 453), herma));                       //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5153", 3401, 3401, 396, 396, new Insets(1020, 453, 1020, 453), herma));                       //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5155", 3401, 3401, 396, 396, new Insets(1020, 453, 1020, 453), herma));                       //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5156", 3401, 3401, 396, 396, new Insets(1020, 453, 1020, 453), herma));                       //$NON-NLS-1$
        // Five narrow items across the full height: 5 × 1927 + 2 × 1133 = 11901.
        labels.add(new LabelFormat("Labels.Herma.5158", 1927, 16837, 0, 0, new Insets(0, 1133, 0, 1133), herma));                               //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5159", 3344, 16837, 0, 0, new Insets(0, 935, 0, 935), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5160", 10885, 1927, 0, 0, new Insets(708, 510, 708, 510), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5165", 1927, 16837, 0, 0, new Insets(0, 1133, 0, 1133), herma));                              //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5167", 3571, 16837, 0, 0, new Insets(0, 595, 0, 595), herma));                                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.6871", 2381, 3968, 0, 0, new Insets(963, 0, 963, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.6871", 2976, 5300, 0, 0, new Insets(935, 0, 935, 0), herma));                                 //$NON-NLS-1$
        // Both gaps differ. Across: 2 × 4422 + 793 + 2 × 1133 = 11903. Down: 3 × 4422 + 2 × 651 +
        // 2 × 1133 = 16834.
        labels.add(new LabelFormat("Labels.Herma.8619", 4422, 4422, 793, 651, new Insets(1133, 1133, 1133, 1133), herma));                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8620", 10885, 2154, 0, 0, new Insets(878, 510, 878, 510), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8621", 10885, 3458, 0, 0, new Insets(1502, 510, 1502, 510), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8624", 6576, 6576, 0, 1814, new Insets(935, 2664, 935, 2664), herma));                        //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8628", 5472, 2399, 0, 0, new Insets(1218, 480, 1218, 480), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8629", 2160, 1201, 0, 0, new Insets(606, 552, 606, 552), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8630", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8632", 3600, 2160, 144, 0, new Insets(858, 408, 858, 408), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8633", 3741, 1920, 0, 0, new Insets(738, 340, 738, 340), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8634", 3968, 2405, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8635", 5616, 2160, 144, 0, new Insets(858, 264, 858, 264), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8636", 11905, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                    //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8637", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                   //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8638", 3968, 2040, 0, 0, new Insets(255, 0, 255, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8641", 2154, 16837, 0, 0, new Insets(0, 566, 0, 566), herma));                                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8642", 3458, 16837, 0, 0, new Insets(0, 765, 0, 765), herma));                                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8643", 2738, 1920, 0, 0, new Insets(738, 476, 738, 476), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8644", 3968, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8645", 5952, 4209, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        // The first entry here that passes a PageFormat after the manufacturer. It uses a
        // LabelFormat constructor taking that page format, A5 in this case. 8418 is half of 16837
        // rounded down, and 11905 is the full-sheet first number.
        labels.add(new LabelFormat("Labels.Herma.8690", 8418, 11905, 0, 0, new Insets(0, 0, 0, 0), herma, PageFormat.A5));                     //$NON-NLS-1$
        // Both the extra int 2 and a PageFormat follow the manufacturer, the longest LabelFormat
        // constructor used in this class. 23811 = 2 × 11905 + 1, and it is paired with A3. The
        // next two keys repeat these numbers.
        labels.add(new LabelFormat("Labels.Herma.8692", 23811, 16837, 0, 0, new Insets(0, 0, 0, 0), herma, 2, PageFormat.A3));                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8694", 23811, 16837, 0, 0, new Insets(0, 0, 0, 0), herma, 2, PageFormat.A3));                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8695", 23811, 16837, 0, 0, new Insets(0, 0, 0, 0), herma, 2, PageFormat.A3));                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8805", 5040, 2639, 432, 0, new Insets(500, 696, 500, 696), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8807", 5442, 7919, 144, 0, new Insets(498, 438, 498, 438), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8830", 1440, 480, 144, 0, new Insets(738, 480, 738, 480), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8831", 1440, 1440, 288, 0, new Insets(498, 912, 498, 912), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8832", 1728, 959, 144, 0, new Insets(740, 408, 740, 408), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8837", 3600, 1440, 144, 0, new Insets(498, 408, 498, 408), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8838", 3600, 2160, 144, 0, new Insets(858, 408, 858, 408), herma));                           //$NON-NLS-1$
        // Across: 2 × 4751 + 288 + 2 × 1056 = 11902. Five down: 5 × 2880 + 2 × 1218 = 16836.
        labels.add(new LabelFormat("Labels.Herma.8840", 4751, 2880, 288, 0, new Insets(1218, 1056, 1218, 1056), herma));               //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.8842", 5040, 2639, 432, 0, new Insets(500, 696, 500, 696), herma));
        labels.add(new LabelFormat("Labels.Herma.8864", 2592, 1200, 144, 0, new Insets(1218, 552, 1218, 552), herma));
        labels.add(new LabelFormat("Labels.Herma.8885", 6576, 6576, 0, 1814, new Insets(935, 2664, 935, 2664), herma));
        labels.add(new LabelFormat("Labels.Herma.8895", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));
        labels.add(new LabelFormat("Labels.Herma.8900", 6576, 6576, 0, 1814, new Insets(935, 2664, 935, 2664), herma));
        labels.add(new LabelFormat("Labels.Herma.8964", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));
        labels.add(new LabelFormat("Labels.Herma.9500", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));
        labels.add(new LabelFormat("Labels.Herma.9531", 2592, 1200, 144, 0, new Insets(1218, 552, 1218, 552), herma));
        labels.add(new LabelFormat("Labels.Herma.9532", 3600, 1921, 144, 0, new Insets(731, 408, 731, 408), herma));
        labels.add(new LabelFormat("Labels.Herma.9533", 5618, 2399, 144, 0, new Insets(1219, 262, 1219, 262), herma));
        labels.add(new LabelFormat("Labels.Herma.9534", 5618, 7880, 158, 0, new Insets(538, 255, 538, 255), herma));
        labels.add(new LabelFormat("Labels.Herma.9535", 11905, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));
        labels.add(new LabelFormat("Labels.Herma.10000", 1009, 566, 147, 0, new Insets(765, 241, 765, 241), herma));
        labels.add(new LabelFormat("Labels.Herma.10001", 1440, 566, 144, 0, new Insets(765, 480, 765, 480), herma));
        labels.add(new LabelFormat("Labels.Herma.10003", 2016, 959, 144, 0, new Insets(740, 624, 740, 624), herma));
        labels.add(new LabelFormat("Labels.Herma.10009", 5040, 1920, 432, 0, new Insets(738, 696, 738, 696), herma));
        labels.add(new LabelFormat("Labels.Herma.10010", 5040, 2639, 432, 0, new Insets(499, 696, 499, 696), herma));
        labels.add(new LabelFormat("Labels.Herma.10016", 5616, 2160, 144, 0, new Insets(858, 264, 858, 264), herma));
        labels.add(new LabelFormat("Labels.Herma.10017", 5616, 2399, 144, 0, new Insets(1218, 264, 1218, 264), herma));
        labels.add(new LabelFormat("Labels.Herma.10018", 5616, 3839, 144, 0, new Insets(738, 264, 738, 264), herma));
        labels.add(new LabelFormat("Labels.Herma.10019", 5618, 7880, 158, 0, new Insets(538, 255, 538, 255), herma));
        labels.add(new LabelFormat("Labels.Herma.10020", 11315, 8135, 0, 0, new Insets(283, 294, 283, 294), herma));
        labels.add(new LabelFormat("Labels.Herma.10021", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));
        labels.add(new LabelFormat("Labels.Herma.10140", 10885, 2154, 0, 0, new Insets(878, 510, 878, 510), herma));
        labels.add(new LabelFormat("Labels.Herma.10141", 10885, 3458, 0, 0, new Insets(1502, 510, 1502, 510), herma));
        // 2154 is the second number of the entry keyed 10140 two lines up, and 16837 is the
        // full-sheet height. With side insets of 566, 5 × 2154 + 2 × 566 = 11902.
        labels.add(new LabelFormat("Labels.Herma.10142", 2154, 16837, 0, 0, new Insets(0, 566, 0, 566), herma));
        labels.add(new LabelFormat("Labels.Herma.10143", 3458, 16837, 0, 0, new Insets(0, 765, 0, 765), herma));
        labels.add(new LabelFormat("Labels.Herma.10150", 10885, 1927, 0, 0, new Insets(708, 510, 708, 510), herma));
        labels.add(new LabelFormat("Labels.Herma.10155", 10885, 2154, 0, 0, new Insets(878, 510, 878, 510), herma));
        labels.add(new LabelFormat("Labels.Herma.10160", 10885, 3344, 0, 0, new Insets(1729, 510, 1729, 510), herma));
        labels.add(new LabelFormat("Labels.Herma.10165", 10885, 3458, 0, 0, new Insets(1502, 510, 1502, 510), herma));
        labels.add(new LabelFormat("Labels.Herma.10170", 1927, 16837, 0, 0, new Insets(0, 1133, 0, 1133), herma));
        labels.add(new LabelFormat("Labels.Herma.10175", 2154, 16837, 0, 0, new Insets(0, 566, 0, 566), herma));
        labels.add(new LabelFormat("Labels.Herma.10180", 3344, 16837, 0, 0, new Insets(0, 935, 0, 935), herma));
        labels.add(new LabelFormat("Labels.Herma.10185", 3458, 16837, 0, 0, new Insets(0, 765, 0, 765), herma));
        labels.add(new LabelFormat("Labels.Herma.10300", 3600, 1679, 144, 0, new Insets(858, 408, 858, 408), herma));
        labels.add(new LabelFormat("Labels.Herma.10301", 3600, 2160, 144, 0, new Insets(858, 408, 858, 408), herma));
        labels.add(new LabelFormat("Labels.Herma.10302", 3600, 2639, 144, 0, new Insets(500, 408, 500, 408), herma));
        labels.add(new LabelFormat("Labels.Herma.10303", 5040, 1920, 432, 0, new Insets(738, 696, 738, 696), herma));
        labels.add(new LabelFormat("Labels.Herma.10304", 5040, 2639, 432, 0, new Insets(499, 696, 499, 696), herma));
        labels.add(new LabelFormat("Labels.Herma.10307", 5442, 2880, 144, 0, new Insets(1218, 438, 1218, 438), herma));
        labels.add(new LabelFormat("Labels.Herma.10308", 5442, 3600, 144, 0, new Insets(1218, 438, 1218, 438), herma));
        labels.add(new LabelFormat("Labels.Herma.10310", 5616, 2160, 144, 0, new Insets(858, 264, 858, 264), herma));
        labels.add(new LabelFormat("Labels.Herma.10311", 5616, 2399, 144, 0, new Insets(1218, 264, 1218, 264), herma));
        labels.add(new LabelFormat("Labels.Herma.10312", 5616, 3839, 144, 0, new Insets(738, 264, 738, 264), herma));
        labels.add(new LabelFormat("Labels.Herma.10313", 5618, 7880, 158, 0, new Insets(538, 255, 538, 255), herma));
        labels.add(new LabelFormat("Labels.Herma.10314", 11315, 8135, 0, 0, new Insets(283, 294, 283, 294), herma));
        labels.add(new LabelFormat("Labels.Herma.10315", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));
        labels.add(new LabelFormat("Labels.Herma.10901", 2016, 958, 144, 0, new Insets(740, 624, 740, 624), herma));
        labels.add(new LabelFormat("Labels.Herma.10902", 2592, 1200, 144, 0, new Insets(1218, 552, 1218, 552), herma));
        labels.add(new LabelFormat("Labels.Herma.10903", 3600, 1679, 144, 0, new Insets(858, 408, 858, 408), herma));
        labels.add(new LabelFormat("Labels.Herma.10905", 3968, 2040, 0, 0, new Insets(255, 0, 255, 0), herma));
        labels.add(new LabelFormat("Labels.Herma.10906", 3968, 2405, 0, 0, new Insets(0, 0, 0, 0), herma));
        labels.add(new LabelFormat("Labels.Herma.10907", 5472, 2399, 0, 0, new Insets(1218, 480, 1218, 480), herma));
        labels.add(new LabelFormat("Labels.Herma.10908", 5952, 2721, 0, 0, new Insets(255, 0, 255, 0), herma));
        labels.add(new LabelFormat("Labels.Herma.10909", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));
        labels.add(new LabelFormat("Labels.Herma.10910", 11905, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));
        // The last entry for this manufacturer. When init returns, the list holds two
        // manufacturers, and getManufacturers still has to call addAveryLabels for the third.
        labels.add(new LabelFormat("Labels.Herma.10911", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));
    }

    /**
     * Protected, so outside this class only subclasses and classes in this package can call it. A
     * manufacturer made this way starts with no labels and is not in the static list; within this
     * class only init and addAveryLabels add to that list.
     */
    protected LabelManufacturer(String name, PageFormat pageFormat) {
        // The key is translated once, here. toString returns this stored text, so what a
        // manufacturer shows is whatever LabelTranslator gave at construction time.
        this.name = LabelTranslator.getLabel(name);
        // A TreeSet with natural ordering, which needs LabelFormat elements that are Comparable.
        // An element that is not makes add throw ClassCastException. The diamond takes LabelFormat
        // from the declared field type.
        labels = new TreeSet<>();
        // Stored as passed. The constructor does not check it, so getPageFormat hands back
        // whatever the caller gave, including null.
        this.pageFormat = pageFormat;
    }

    /**
     * Builds the third manufacturer and its formats. getManufacturers calls it right after init,
     * so it runs only while manufacturers is a non-null list, and this manufacturer ends up at
     * index 2.
     */
    private static void addAveryLabels() {
        // The name is a key string; the constructor stores its translation.
        LabelManufacturer avery = new LabelManufacturer("LabelManufacturer.Avery", PageFormat.A4);
        // As in init, registered before its formats exist. The list holds the reference, so the
        // entries added below are seen through it.
        manufacturers.add(avery);
        // Declared as a raw Collection, but it is the same TreeSet object getLabels returns, so
        // every add below goes straight into this manufacturer's set. With the raw type, the
        // compiler does not check the added elements against LabelFormat.
        Collection list = avery.getLabels();

        // Unlike the block in init, the Insets here pass 0 as the right inset; only top, left and
        // bottom carry values. The trailing 2 selects the LabelFormat constructor that takes an
        // extra int after the manufacturer. With it, the sums trade axes: 2 × 7341 + 170 + 2 × 992
        // = 16836 sits against the full-sheet 16837, and 2 × 5102 + 283 + 2 × 708 = 11903 against
        // 11905.
        list.add(new LabelFormat("Labels.Avery.2493", 7341, 5102, 170, 283, new Insets(708, 992, 708, 0), avery,
                2));
        // Counting the left inset on both sides, 8503 + 2 × 1700 = 11903 across. Down: 2 × 5669 +
        // 2749 + 2 × 1374 = 16835. The key C2494 further down passes the same numbers.
        list.add(new LabelFormat("Labels.Avery.2494", 8503, 5669, 0, 2749, new Insets(1374, 1700, 1374, 0), avery));
        // One item across: 10204 + 2 × 850 = 11904, taking the left inset twice. Two down: 2 ×
        // 7341 + 170 + 2 × 992 = 16836.
        list.add(new LabelFormat("Labels.Avery.2495", 10204, 7341, 0, 170, new Insets(992, 850, 992, 0), avery));

        // The start of a run of 27 keys with identical full-sheet numbers, from 2500 to 2828. Each
        // is its own LabelFormat object, told apart only by its key.
        list.add(new LabelFormat("Labels.Avery.2500", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2513", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2554", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2555", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2556", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2558", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2559", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2562", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2570", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2571", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2572", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2573", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2576", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2577", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2579", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2581", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2583", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2584", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2585", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2588", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2590", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2593", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2596", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2597", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2599", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2816", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.2828", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));

        // Writes 2267 as a literal, the value init's entries build as 2266 + 1. The right inset is
        // 0. With the left inset taken on both sides, 4 × 2267 + 3 × 340 + 2 × 907 = 11902.
        list.add(new LabelFormat("Labels.Avery.3415", 2267, 2267, 340, 340, new Insets(761, 907, 761, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3416", 3401, 3401, 396, 396, new Insets(1016, 453, 1016, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3417", 4818, 4818, 566, 566, new Insets(619, 850, 619, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3418", 11338, 16829, 0, 0, new Insets(0, 0, 0, 0), avery));

        // Zero side insets, three across: 3 × 3968 = 11904. The second number, 958, with top and
        // bottom 270: 17 × 958 + 2 × 270 = 16826.
        list.add(new LabelFormat("Labels.Avery.3420", 3968, 958, 0, 0, new Insets(270, 0, 270, 0), avery));

        list.add(new LabelFormat("Labels.Avery.3421", 3968, 1440, 0, 0, new Insets(494, 0, 494, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3422", 3968, 1984, 0, 0, new Insets(477, 0, 477, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3423", 5952, 1984, 0, 0, new Insets(477, 0, 477, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3424", 5952, 2721, 0, 0, new Insets(251, 0, 251, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3425", 5952, 3231, 0, 0, new Insets(336, 0, 336, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3426", 5952, 3968, 0, 0, new Insets(477, 0, 477, 0), avery));
        // Zero insets and four items down: 4 × 4206 = 16824, against the 16837 full-sheet height.
        list.add(new LabelFormat("Labels.Avery.3427", 5952, 4206, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3448", 3968, 2103, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3449", 3968, 2103, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3450", 3968, 2103, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3451", 3968, 2103, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3452", 5952, 2103, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3453", 5952, 2103, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3454", 5952, 2103, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3455", 5952, 2103, 0, 0, new Insets(0, 0, 0, 0), avery));
        // The extra int 2 with zero insets. Here 2 × 5952 = 11904 matches the full-sheet first
        // number through the second argument. This number pair recurs under the keys up to 3459
        // and later ones.
        list.add(new LabelFormat("Labels.Avery.3456", 8414, 5952, 0, 0, new Insets(0, 0, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.3457", 8414, 5952, 0, 0, new Insets(0, 0, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.3458", 8414, 5952, 0, 0, new Insets(0, 0, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.3459", 8414, 5952, 0, 0, new Insets(0, 0, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.3470", 11905, 16829, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3471", 11905, 16829, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3472", 11905, 16829, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3473", 11905, 16829, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3474", 3968, 2103, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3475", 3968, 2040, 0, 0, new Insets(251, 0, 251, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3477", 5952, 2324, 0, 0, new Insets(279, 0, 279, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3478", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3479", 3968, 1814, 0, 0, new Insets(251, 0, 251, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3481", 3968, 2324, 0, 0, new Insets(279, 0, 279, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3483", 8414, 5952, 0, 0, new Insets(0, 0, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.3484", 5952, 2103, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3489", 3968, 1682, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3490", 3968, 2040, 0, 0, new Insets(251, 0, 251, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3491", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3550", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3552", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3555", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3651", 2976, 1682, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3652", 3968, 2404, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3653", 5952, 2404, 0, 0, new Insets(0, 0, 0, 0), avery));
        // Only the left inset is given: 2636. Counting it on both sides, 6633 + 2 × 2636 = 11905,
        // the full-sheet first number. This form recurs under many keys below.
        list.add(new LabelFormat("Labels.Avery.3654", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3655", 11905, 8414, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3657", 2749, 1440, 0, 0, new Insets(1214, 453, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3658", 3662, 1916, 0, 0, new Insets(750, 459, 750, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3659", 5499, 2398, 0, 0, new Insets(1220, 453, 1220, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3660", 5499, 3838, 0, 0, new Insets(738, 453, 738, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3661", 3968, 3838, 0, 0, new Insets(738, 0, 738, 0), avery));

        // These numbers are a turned-around strip, 1927 by 10885, passed with the extra int 2.
        // 10885 + 2 × 510 = 11905. The statement continues on the next line, so the 2 belongs to
        // this call.
        list.add(new LabelFormat("Labels.Avery.3662", 1927, 10885, 0, 0, new Insets(510, 704, 510, 0), avery,
                2));
        list.add(new LabelFormat("Labels.Avery.3663", 3344, 10885, 0, 0, new Insets(510, 1725, 510, 0), avery,
                2));

        list.add(new LabelFormat("Labels.Avery.3664", 3968, 1916, 0, 0, new Insets(750, 0, 750, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3665", 5952, 1916, 0, 0, new Insets(750, 0, 750, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3666", 2160, 1201, 0, 0, new Insets(602, 552, 602, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3667", 2749, 958, 0, 0, new Insets(750, 453, 750, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3668", 2976, 1201, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.3669", 3968, 2880, 0, 0, new Insets(1214, 0, 1214, 0), avery));

        list.add(new LabelFormat("Labels.Avery.3688", 3458, 10885, 0, 0, new Insets(510, 1498, 510, 0), avery,
                2));
        list.add(new LabelFormat("Labels.Avery.3689", 2154, 10885, 0, 0, new Insets(510, 874, 510, 0), avery,
                2));

        list.add(new LabelFormat("Labels.Avery.3691", 3458, 10885, 0, 0, new Insets(510, 1498, 510, 0), avery,
                2));
        list.add(new LabelFormat("Labels.Avery.3692", 3458, 10885, 0, 0, new Insets(510, 1498, 510, 0), avery,
                2));
        list.add(new LabelFormat("Labels.Avery.3693", 3458, 10885, 0, 0, new Insets(510, 1498, 510, 0), avery,
                2));
        list.add(new LabelFormat("Labels.Avery.3694", 3458, 10885, 0, 0, new Insets(510, 1498, 510, 0), avery,
                2));

        list.add(new LabelFormat("Labels.Avery.3696", 2154, 10885, 0, 0, new Insets(510, 874, 510, 0), avery,
                2));
        list.add(new LabelFormat("Labels.Avery.3697", 2154, 10885, 0, 0, new Insets(510, 874, 510, 0), avery,
                2));
        list.add(new LabelFormat("Labels.Avery.3698", 2154, 10885, 0, 0, new Insets(510, 874, 510, 0), avery,
                2));
        list.add(new LabelFormat("Labels.Avery.3699", 2154, 10885, 0, 0, new Insets(510, 874, 510, 0), avery,
                2));

        // The longest constructor form in this method: the extra int 2 and then PageFormat.A5.
        // Across: 4 × 2590 + 3 × 144 + 2 × 555 = 11902. The entries up to the key 4711 use the
        // same form.
        list.add(new LabelFormat("Labels.Avery.4702", 2590, 566, 144, 0, new Insets(806, 555, 806, 0), avery,
                2, PageFormat.A5));
        list.add(new LabelFormat("Labels.Avery.4703", 2590, 958, 144, 0, new Insets(854, 555, 854, 0), avery,
                2, PageFormat.A5));
        list.add(new LabelFormat("Labels.Avery.4704", 3401, 3401, 396, 396, new Insets(607, 453, 607, 0), avery,
                2, PageFormat.A5));
        list.add(new LabelFormat("Labels.Avery.4705", 3600, 1678, 144, 0, new Insets(851, 408, 851, 0), avery,
                2, PageFormat.A5));

        list.add(new LabelFormat("Labels.Avery.4706", 3968, 3838, 1133, 0, new Insets(369, 1417, 369, 0), avery,
                2, PageFormat.A5));

        list.add(new LabelFormat("Labels.Avery.4707", 4461, 2641, 144, 0, new Insets(1565, 1419, 1565, 0), avery,
                2, PageFormat.A5));
        list.add(new LabelFormat("Labels.Avery.4708", 5045, 2398, 144, 0, new Insets(610, 835, 610, 0), avery,
                2, PageFormat.A5));
        list.add(new LabelFormat("Labels.Avery.4709", 5442, 2398, 144, 0, new Insets(610, 438, 610, 0), avery,
                2, PageFormat.A5));
        list.add(new LabelFormat("Labels.Avery.4710", 5442, 3600, 144, 0, new Insets(607, 438, 607, 0), avery,
                2, PageFormat.A5));
        list.add(new LabelFormat("Labels.Avery.4711", 8350, 958, 0, 0, new Insets(854, 1777, 854, 0), avery,
                2, PageFormat.A5));

        // A PageFormat without the extra int, so a different overload than the lines above. 10885
        // + 2 × 510 = 11905 against A5's long side.
        list.add(new LabelFormat("Labels.Avery.4712", 2154, 10885, 0, 0, new Insets(510, 976, 510, 0), avery,
                PageFormat.A5));
        list.add(new LabelFormat("Labels.Avery.4713", 3458, 10885, 0, 0, new Insets(510, 749, 510, 0), avery, PageFormat.A5));

        // The first four numbers match the entry keyed 4097 in init. The top and bottom insets are
        // 1213 instead of 1218, and the right inset is 0.
        list.add(new LabelFormat("Labels.Avery.4720", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4721", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4722", 5442, 2880, 144, 0, new Insets(1214, 438, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4723", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4730", 1008, 566, 144, 0, new Insets(761, 264, 761, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4731", 1440, 566, 144, 0, new Insets(761, 480, 761, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4732", 2016, 959, 144, 0, new Insets(736, 624, 736, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4733", 8414, 5952, 0, 0, new Insets(0, 0, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.4734", 11905, 8414, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4735", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4736", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4737", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));
        // The same first four numbers as the entry keyed 4353 in init. The left inset is 1417 and
        // the right is 0.
        list.add(new LabelFormat("Labels.Avery.4738", 3968, 2880, 1133, 0, new Insets(1214, 1417, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4739", 3968, 2880, 1133, 0, new Insets(1214, 1417, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4740", 3968, 3839, 1133, 0, new Insets(735, 1417, 735, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4741", 3968, 3839, 1133, 0, new Insets(735, 1417, 735, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4742", 4464, 2640, 144, 0, new Insets(494, 1416, 494, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4743", 5442, 2399, 144, 0, new Insets(1215, 438, 1215, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4744", 5442, 2880, 144, 0, new Insets(1214, 438, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4745", 5442, 3600, 144, 0, new Insets(1214, 438, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4746", 8352, 1133, 0, 0, new Insets(1044, 1776, 1044, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4747", 3344, 2834, 144, 0, new Insets(1328, 791, 1328, 0), avery));

        // Tall narrow items using 16829 as the second number. Only the left inset is set. Counting
        // it twice, 5 × 2154 + 2 × 566 = 11902.
        list.add(new LabelFormat("Labels.Avery.4748", 2154, 16829, 0, 0, new Insets(0, 566, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4749", 2154, 16829, 0, 0, new Insets(0, 566, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4750", 2154, 16829, 0, 0, new Insets(0, 566, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4751", 2154, 16829, 0, 0, new Insets(0, 566, 0, 0), avery));

        list.add(new LabelFormat("Labels.Avery.4752", 3458, 16829, 0, 0, new Insets(0, 765, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4753", 3458, 16829, 0, 0, new Insets(0, 765, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4754", 3458, 16829, 0, 0, new Insets(0, 765, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4755", 3458, 16829, 0, 0, new Insets(0, 765, 0, 0), avery));

        list.add(new LabelFormat("Labels.Avery.4756", 1927, 16829, 0, 0, new Insets(0, 1133, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4757", 3571, 16829, 0, 0, new Insets(0, 595, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4758", 2154, 16829, 0, 0, new Insets(0, 566, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4759", 3458, 16829, 0, 0, new Insets(0, 765, 0, 0), avery));

        // The strip form with the extra int 2. 10885 + 2 × 510 = 11905, and taking the left inset
        // twice, 7 × 2154 + 2 × 874 = 16826.
        list.add(new LabelFormat("Labels.Avery.4760", 2154, 10885, 0, 0, new Insets(510, 874, 510, 0), avery,
                2));

        list.add(new LabelFormat("Labels.Avery.4761", 3458, 10885, 0, 0, new Insets(510, 1498, 510, 0), avery,
                2));
        list.add(new LabelFormat("Labels.Avery.4762", 2154, 10885, 0, 0, new Insets(510, 874, 510, 0), avery,
                2));
        list.add(new LabelFormat("Labels.Avery.4763", 2154, 10885, 0, 0, new Insets(510, 874, 510, 0), avery,
                2));
        list.add(new LabelFormat("Labels.Avery.4764", 2154, 10885, 0, 0, new Insets(510, 874, 510, 0), avery,
                2));
        list.add(new LabelFormat("Labels.Avery.4765", 2154, 10885, 0, 0, new Insets(510, 874, 510, 0), avery,
                2));
        list.add(new LabelFormat("Labels.Avery.4766", 3458, 10885, 0, 0, new Insets(510, 1498, 510, 0), avery,
                2));
        list.add(new LabelFormat("Labels.Avery.4767", 3458, 10885, 0, 0, new Insets(510, 1498, 510, 0), avery,
                2));
        list.add(new LabelFormat("Labels.Avery.4768", 3458, 10885, 0, 0, new Insets(510, 1498, 510, 0), avery,
                2));
        list.add(new LabelFormat("Labels.Avery.4769", 3458, 10885, 0, 0, new Insets(510, 1498, 510, 0), avery,
                2));

        list.add(new LabelFormat("Labels.Avery.4770", 2749, 1440, 0, 0, new Insets(1214, 453, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4771", 3968, 2103, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4772", 5499, 2398, 0, 0, new Insets(1220, 453, 1220, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4773", 3662, 1916, 0, 0, new Insets(750, 459, 750, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4774", 8414, 5952, 0, 0, new Insets(0, 0, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.4775", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4776", 5499, 2398, 0, 0, new Insets(1220, 453, 1220, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4777", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4780", 2749, 1440, 0, 0, new Insets(1214, 453, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4781", 5499, 2398, 0, 0, new Insets(1220, 453, 1220, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4782", 5499, 3838, 0, 0, new Insets(738, 453, 738, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4783", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4784", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));

        list.add(new LabelFormat("Labels.Avery.4790", 2267, 2267, 340, 340, new Insets(761, 907, 761, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4791", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4792", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4793", 5442, 2399, 144, 0, new Insets(1215, 438, 1215, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4794", 5442, 3600, 144, 0, new Insets(1214, 438, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4795", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4796", 3600, 2399, 144, 239, new Insets(616, 408, 616, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4797", 3600, 2399, 144, 239, new Insets(616, 408, 616, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4798", 3968, 2880, 1133, 0, new Insets(1214, 1417, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4799", 5442, 3600, 144, 239, new Insets(855, 438, 855, 0), avery));

        // The extra int 2 again. The second number with both top and bottom insets: 10839 + 2 ×
        // 532 = 11903.
        list.add(new LabelFormat("Labels.Avery.4800", 3840, 10839, 0, 0, new Insets(532, 623, 532, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.4804", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4805", 4251, 2267, 1133, 0, new Insets(1615, 1133, 1615, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4811", 3840, 10839, 0, 0, new Insets(532, 623, 532, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.4812", 3840, 10839, 0, 0, new Insets(532, 623, 532, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.4815", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));

        list.add(new LabelFormat("Labels.Avery.4817", 4251, 2267, 1133, 0, new Insets(1615, 1133, 1615, 0), avery));
        list.add(new LabelFormat("Labels.Avery.4819", 4251, 2267, 1133, 0, new Insets(1615, 1133, 1615, 0), avery));

        // Same first four numbers as the entry keyed 4477 in init. The top and bottom insets are
        // 1016 instead of 1020, and the right inset is 0.
        list.add(new LabelFormat("Labels.Avery.6002", 3401, 3401, 396, 396, new Insets(1016, 453, 1016, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6003", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6004", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6005", 11905, 16829, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6006", 11905, 16829, 0, 0, new Insets(0, 0, 0, 0), avery));

        list.add(new LabelFormat("Labels.Avery.6008", 1440, 566, 144, 0, new Insets(761, 480, 761, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6009", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6010", 3600, 959, 144, 0, new Insets(736, 408, 736, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6011", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6012", 5442, 2880, 144, 0, new Insets(1214, 438, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6013", 11905, 16829, 0, 0, new Insets(0, 0, 0, 0), avery));
        // The same first four numbers as the entry keyed 5078 in init. Only the left inset, 2712,
        // is set on the sides.
        list.add(new LabelFormat("Labels.Avery.6014", 6480, 311, 0, 0, new Insets(931, 2712, 931, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6015", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));
        // The smallest items in this method, square with equal gaps; they match the entry keyed
        // 4385 in init except for the insets.
        list.add(new LabelFormat("Labels.Avery.6019", 566, 566, 153, 153, new Insets(931, 629, 931, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6020", 2448, 480, 144, 0, new Insets(731, 840, 731, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6021", 2592, 959, 144, 0, new Insets(736, 552, 736, 0), avery));

        list.add(new LabelFormat("Labels.Avery.6022", 3600, 480, 144, 0, new Insets(731, 408, 731, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6023", 3600, 2160, 144, 0, new Insets(854, 408, 854, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6024", 3600, 2399, 144, 239, new Insets(616, 408, 616, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6025", 3600, 2640, 144, 0, new Insets(494, 408, 494, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6026", 3968, 2880, 1133, 0, new Insets(1214, 1417, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6027", 3968, 2880, 1133, 0, new Insets(1214, 1417, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6028", 3968, 2880, 1133, 0, new Insets(1214, 1417, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6029", 3968, 2880, 1133, 0, new Insets(1214, 1417, 1214, 0), avery));

        list.add(new LabelFormat("Labels.Avery.6030", 5045, 2398, 144, 0, new Insets(1220, 835, 1220, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6031", 5442, 959, 144, 0, new Insets(736, 438, 736, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6036", 1440, 566, 144, 0, new Insets(761, 480, 761, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6037", 1440, 566, 144, 0, new Insets(761, 480, 761, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6038", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6039", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));

        list.add(new LabelFormat("Labels.Avery.6040", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6041", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));

        list.add(new LabelFormat("Labels.Avery.6043", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6044", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6045", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6046", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6047", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));

        // Three tall items across: 3 × 3288 + 2 × 1020 = 11904, with the left inset counted on
        // both sides.
        list.add(new LabelFormat("Labels.Avery.6057", 3288, 16829, 0, 0, new Insets(0, 1020, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6058", 1927, 16829, 0, 0, new Insets(0, 1133, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6059", 3344, 16829, 0, 0, new Insets(0, 935, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6060", 1927, 10885, 0, 0, new Insets(510, 704, 510, 0), avery,
                2));
        list.add(new LabelFormat("Labels.Avery.6061", 3344, 10885, 0, 0, new Insets(510, 1725, 510, 0), avery,
                2));

        list.add(new LabelFormat("Labels.Avery.6070", 3600, 2399, 144, 239, new Insets(616, 408, 616, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6071", 3600, 2640, 144, 239, new Insets(1335, 408, 1335, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6072", 5040, 3600, 288, 239, new Insets(855, 768, 855, 0), avery));
        // The extra int 2, with 5040 as the second number: 2 × 5040 + 288 + 2 × 768 = 11904. The
        // keys 6077 and C2541 repeat these numbers.
        list.add(new LabelFormat("Labels.Avery.6073", 7200, 5040, 239, 288, new Insets(768, 1095, 768, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.6074", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));

        // One item across: 10091 + 2 × 907 = 11905. Two down: 2 × 7200 + 340 + 2 × 1044 = 16828.
        list.add(new LabelFormat("Labels.Avery.6075", 10091, 7200, 0, 340, new Insets(1044, 907, 1044, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6076", 11905, 16829, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6077", 7200, 5040, 239, 288, new Insets(768, 1095, 768, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.6078", 10091, 7200, 0, 340, new Insets(1044, 907, 1044, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6079", 3600, 2399, 144, 239, new Insets(616, 408, 616, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6080", 3600, 2640, 144, 239, new Insets(1335, 408, 1335, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6081", 5040, 3600, 288, 239, new Insets(855, 768, 855, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6082", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6083", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));

        list.add(new LabelFormat("Labels.Avery.6090", 2749, 958, 0, 0, new Insets(750, 453, 750, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6091", 3662, 1916, 0, 0, new Insets(750, 459, 750, 0), avery));

        list.add(new LabelFormat("Labels.Avery.6092", 5499, 2398, 0, 0, new Insets(1220, 453, 1220, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6093", 8414, 5952, 0, 0, new Insets(0, 0, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.6094", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6102", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6103", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6104", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6105", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6106", 5442, 2399, 144, 0, new Insets(1215, 438, 1215, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6107", 5442, 2399, 144, 0, new Insets(1215, 438, 1215, 0), avery));
        // Full-width items with zero insets, four down: 4 × 4207 = 16828.
        list.add(new LabelFormat("Labels.Avery.6108", 11905, 4207, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6109", 11905, 4207, 0, 0, new Insets(0, 0, 0, 0), avery));

        list.add(new LabelFormat("Labels.Avery.6110", 11905, 16829, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6111", 11905, 16829, 0, 0, new Insets(0, 0, 0, 0), avery));

        list.add(new LabelFormat("Labels.Avery.6112", 2267, 2267, 340, 340, new Insets(761, 907, 761, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6113", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6114", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6115", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));

        // The key 6116 appears twice. The second call swaps the first and third numbers (2012 and
        // 198) and has a smaller left inset, so the two objects differ. Whether both stay in the
        // set depends on LabelFormat's ordering.
        list.add(new LabelFormat("Labels.Avery.6116", 2012, 2948, 198, 141, new Insets(765, 524, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6116", 198, 2948, 2012, 141, new Insets(765, 325, 765, 0), avery));

        list.add(new LabelFormat("Labels.Avery.6117", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6118", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6119", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.6120", 8414, 5952, 0, 0, new Insets(0, 0, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.6121", 2160, 1201, 0, 0, new Insets(602, 552, 602, 0), avery));

        // Starts a run of 17 keys, from 32010 to 32040, with identical numbers. Across: 2 × 4818 +
        // 566 + 2 × 850 = 11902. Down: 5 × 3061 + 2 × 765 = 16835.
        list.add(new LabelFormat("Labels.Avery.32010", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32011", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32012", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32014", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32020", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32021", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32022", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32023", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32029", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32030", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32031", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32032", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32034", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32036", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32038", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32039", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32040", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));

        // Another run of keys with identical full-sheet numbers; only the key differs between
        // these LabelFormat objects.
        list.add(new LabelFormat("Labels.Avery.32060", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32061", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32062", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32063", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32064", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32065", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32080", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32081", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32082", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32083", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32084", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32085", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32086", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32087", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32098", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32099", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));

        list.add(new LabelFormat("Labels.Avery.32190", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32191", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32192", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32193", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32194", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));

        list.add(new LabelFormat("Labels.Avery.32220", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32221", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32222", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32223", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32224", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));

        // The extra int 2 with a tall second number: 8277 + 2 × 1814 = 11905.
        list.add(new LabelFormat("Labels.Avery.32231", 2834, 8277, 0, 0, new Insets(1814, 1332, 1814, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.32242", 1587, 8107, 0, 0, new Insets(1899, 1275, 1899, 0), avery, 2));

        // Special Labels 32250, 32251

        list.add(new LabelFormat("Labels.Avery.32250", 6859, 6859, 0, 0, new Insets(1360, 3373, 1360, 0), avery, 2));
        // The second call under the key 32250. Its bottom inset is 0 and its top inset is 8787.
        // The first call's top inset plus its second number is 1360 + 6859 = 8219, which is 568
        // less than 8787. The next two lines repeat this pair for the key 32251.
        list.add(new LabelFormat("Labels.Avery.32250", 8560, 6689, 0, 0, new Insets(8787, 1672, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.32251", 6859, 6859, 0, 0, new Insets(1360, 3373, 1360, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.32251", 8560, 6689, 0, 0, new Insets(8787, 1672, 0, 0), avery, 2));

        // Half of the full sheet with the extra int 2: 2 × 8418 = 16836 and 2 × 5952 = 11904.
        list.add(new LabelFormat("Labels.Avery.32252", 8418, 5952, 0, 0, new Insets(0, 0, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.32253", 6236, 4535, 0, 0, new Insets(1417, 2182, 1417, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.32254", 5952, 3968, 0, 0, new Insets(481, 0, 481, 0), avery));

        // The extra int 2 plus PageFormat.A5, split over two lines. 8844 + 2 × 1530 = 11904.
        list.add(new LabelFormat("Labels.Avery.32255", 5725, 8844, 0, 0, new Insets(1530, 1346, 1530, 0), avery, 2,
                PageFormat.A5));
        // With the extra int 2: 14626 + 2 × 1105 = 16836 and 10771 + 2 × 566 = 11903. The first
        // number lines up with the full-sheet second number, and the second with the first.
        list.add(new LabelFormat("Labels.Avery.32256", 14626, 10771, 0, 0, new Insets(566, 1105, 566, 0), avery,
                2));
        list.add(new LabelFormat("Labels.Avery.32257", 11905, 7937, 0, 0, new Insets(481, 0, 481, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32258", 5952, 2154, 0, 0, new Insets(878, 0, 878, 0), avery));

        // The full-sheet numbers in swapped order, 16837 then 11905, passed with the extra int 2.
        // The key C2070 below uses the same form.
        list.add(new LabelFormat("Labels.Avery.32286", 16837, 11905, 0, 0, new Insets(0, 0, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.32287", 11905, 8418, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32288", 12245, 8844, 0, 0, new Insets(1530, 2296, 1530, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.32289", 8418, 11905, 0, 0, new Insets(0, 0, 0, 0), avery, 2));

        list.add(new LabelFormat("Labels.Avery.32356", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32357", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32360", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.32362", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        // Same numbers as the key 32253 above, under another key.
        list.add(new LabelFormat("Labels.Avery.32420", 6236, 4535, 0, 0, new Insets(1417, 2182, 1417, 0), avery, 2));

        // The key's number starts with 0. It is part of a string, so the zero stays as written.
        // The second number across: 2 × 5952 = 11904.
        list.add(new LabelFormat("Labels.Avery.05129061", 13606, 5952, 0, 0, new Insets(0, 0, 0, 0), avery, 2));

        // The key C2050 is used twice. This call copies the numbers of the key 4746, and the next
        // copies those of 4742. Both objects are added to the same set.
        list.add(new LabelFormat("Labels.Avery.C2050", 8352, 1133, 0, 0, new Insets(1044, 1776, 1044, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2050", 4464, 2640, 144, 0, new Insets(494, 1416, 494, 0), avery));

        // The swapped full-sheet pair with the extra int 2. The next key, C2075, passes the
        // unswapped pair without it.
        list.add(new LabelFormat("Labels.Avery.C2070", 16837, 11905, 0, 0, new Insets(0, 0, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.C2075", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2080", 16837, 11905, 0, 0, new Insets(0, 0, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.C2085", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2090", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));

        list.add(new LabelFormat("Labels.Avery.C2160", 3600, 2160, 144, 0, new Insets(858, 408, 858, 0), avery));
        // Both gaps are non-zero and the insets are large. Across: 2 × 3968 + 351 + 2 × 1808 =
        // 11903. Down: 4 × 2948 + 3 × 411 + 2 × 1904 = 16833.
        list.add(new LabelFormat("Labels.Avery.C2166", 3968, 2948, 351, 411, new Insets(1904, 1808, 1904, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2180", 2160, 1201, 432, 477, new Insets(1979, 2280, 1979, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2241", 4320, 1800, 288, 360, new Insets(2118, 1488, 2118, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2242", 2880, 2880, 288, 720, new Insets(1578, 1344, 1578, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2243", 2160, 2160, 255, 720, new Insets(1579, 1250, 1579, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2244", 4079, 4079, 384, 383, new Insets(1916, 1681, 1916, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2246", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));

        list.add(new LabelFormat("Labels.Avery.C2265", 3968, 2880, 1133, 0, new Insets(1214, 1417, 1214, 0), avery));

        list.add(new LabelFormat("Labels.Avery.C2318", 7256, 4648, 283, 283, new Insets(1162, 1020, 1162, 0), avery, 2));

        // The key C2341 is used twice, both times with the extra int 2. This call's left inset of
        // 9552 is larger than its first number. The next call has left 8418 and zero top and
        // bottom.
        list.add(new LabelFormat("Labels.Avery.C2341", 6151, 9637, 0, 0, new Insets(1133, 9552, 1133, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.C2341", 8418, 11905, 0, 0, new Insets(0, 8418, 0, 0), avery, 2));
        // The key C2342 is used twice, without the extra int. The second call is the half-sheet
        // pair 5952 by 8418 with zero insets.
        list.add(new LabelFormat("Labels.Avery.C2342", 4365, 6831, 0, 1587, new Insets(793, 6746, 793, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2342", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2351", 8418, 11905, 0, 0, new Insets(0, 0, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.C2352", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2353", 8305, 6258, 0, 720, new Insets(1800, 1800, 1800, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2354", 4556, 2880, 269, 477, new Insets(1942, 1275, 1942, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2355", 4680, 6843, 0, 269, new Insets(1440, 1272, 1440, 0), avery));

        list.add(new LabelFormat("Labels.Avery.C2356", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2357", 11905, 5612, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2358", 11905, 5612, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2361", 5952, 8390, 0, 0, new Insets(0, 0, 0, 0), avery));

        list.add(new LabelFormat("Labels.Avery.C2364", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2365", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2366", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2367", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));

        list.add(new LabelFormat("Labels.Avery.C2370", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2371", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2374", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2375", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2376", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2377", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2378", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));

        // A single column with a large fourth number. The left inset, 6066, is larger than the
        // first number, 4620.
        list.add(new LabelFormat("Labels.Avery.C2410", 4620, 2834, 0, 2437, new Insets(1729, 6066, 1729, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2411", 4818, 3061, 0, 566, new Insets(1445, 1133, 1445, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2415", 4875, 3061, 850, 850, new Insets(1020, 651, 1020, 0), avery));
        // The third number, 2891, is larger than the first, 2154, and the extra int 2 is passed.
        list.add(new LabelFormat("Labels.Avery.C2420", 2154, 10091, 2891, 0, new Insets(907, 1700, 907, 0), avery, 2));

        // Repeats the numbers of the key 2493 at the top of this method, extra int included.
        list.add(new LabelFormat("Labels.Avery.C2483", 7341, 5102, 170, 283, new Insets(708, 992, 708, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.C2484", 8503, 5669, 0, 2749, new Insets(1374, 1700, 1374, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2485", 10204, 7341, 0, 170, new Insets(992, 850, 992, 0), avery));

        list.add(new LabelFormat("Labels.Avery.C2492", 1984, 2551, 566, 453, new Insets(1133, 1133, 1133, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2493", 7341, 5102, 170, 283, new Insets(708, 992, 708, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.C2494", 8503, 5669, 0, 2749, new Insets(1374, 1700, 1374, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2495", 10204, 7341, 0, 170, new Insets(992, 850, 992, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2496", 9637, 6236, 0, 2182, new Insets(1091, 1133, 1091, 0), avery));
        // 5669 by 8503, paired with PageFormat.PHOTO_100X150. In the same units, 5669 / 1440 ×
        // 25.4 ≈ 100 mm and 8503 / 1440 × 25.4 ≈ 150 mm, so the numbers match the size in the
        // constant's name.
        list.add(new LabelFormat("Labels.Avery.C2497", 5669, 8503, 0, 0, new Insets(0, 0, 0, 0), avery, PageFormat.PHOTO_100X150));

        list.add(new LabelFormat("Labels.Avery.C2540", 1984, 2551, 566, 453, new Insets(1133, 1133, 1133, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2541", 7200, 5040, 239, 288, new Insets(768, 1095, 768, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.C2542", 10091, 7200, 0, 340, new Insets(1044, 907, 1044, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2543", 9637, 6236, 0, 2182, new Insets(1091, 1133, 1091, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2545", 8503, 5669, 0, 2749, new Insets(1374, 1700, 1374, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2546", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2547", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2548", 11905, 16829, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C2550", 5669, 8503, 0, 0, new Insets(0, 0, 0, 0), avery, PageFormat.PHOTO_100X150));

        // The same first two numbers as the photo entries, but paired with A5 and with insets.
        // 5669 + 2 × 1360 = 8389 and 8503 + 2 × 1700 = 11903.
        list.add(new LabelFormat("Labels.Avery.C2551", 5669, 8503, 0, 0, new Insets(1700, 1360, 1700, 0), avery, PageFormat.A5));

        list.add(new LabelFormat("Labels.Avery.C2552", 5669, 8503, 0, 0, new Insets(0, 0, 0, 0), avery, PageFormat.PHOTO_100X150));
        list.add(new LabelFormat("Labels.Avery.C2553", 5669, 8503, 0, 0, new Insets(0, 0, 0, 0), avery, PageFormat.PHOTO_100X150));
        // Small items on the photo page format. Across: 2 × 1984 + 566 + 2 × 566 = 5666. Down: 2 ×
        // 2551 + 1133 + 2 × 1133 = 8501. Both are close to 5669 by 8503.
        list.add(new LabelFormat("Labels.Avery.C2554", 1984, 2551, 566, 1133, new Insets(1133, 566, 1133, 0), avery,
                PageFormat.PHOTO_100X150));

        list.add(new LabelFormat("Labels.Avery.C2651", 2160, 1200, 144, 0, new Insets(617, 264, 617, 0), avery));

        // Equal gaps both ways. Across: 2 × 4818 + 340 + 2 × 963 = 11902. Down: 4 × 3061 + 3 × 340
        // + 2 × 1785 = 16834.
        list.add(new LabelFormat("Labels.Avery.C32006", 4818, 3061, 340, 340, new Insets(1785, 963, 1785, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32010", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32011", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32014", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32015", 4818, 3061, 340, 340, new Insets(1785, 963, 1785, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32016", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32017", 9637, 3061, 0, 0, new Insets(765, 1133, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32018", 4818, 3061, 340, 340, new Insets(1785, 963, 1785, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32020", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32021", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32022", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32023", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32028", 4818, 3061, 340, 340, new Insets(1785, 963, 1785, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32029", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32040", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32094", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32095", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32096", 4818, 3061, 340, 340, new Insets(1785, 963, 1785, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32097", 4818, 3061, 340, 340, new Insets(1785, 963, 1785, 0), avery));

        // Special Labels C32250, C32251
        list.add(new LabelFormat("Labels.Avery.C32250", 6859, 6859, 0, 0, new Insets(1360, 3373, 1360, 0), avery));
        // The same pair of calls as under 32250, repeated for C32250 and then C32251 without the
        // extra int.
        list.add(new LabelFormat("Labels.Avery.C32250", 8560, 6689, 0, 0, new Insets(8787, 1672, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32251", 6859, 6859, 0, 0, new Insets(1360, 3373, 1360, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32251", 8560, 6689, 0, 0, new Insets(8787, 1672, 0, 0), avery));

        list.add(new LabelFormat("Labels.Avery.C32252", 8418, 5952, 0, 0, new Insets(0, 0, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.C32253", 6236, 4535, 0, 0, new Insets(1417, 2182, 1417, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.C32254", 5952, 3968, 0, 0, new Insets(481, 0, 481, 0), avery));

        list.add(new LabelFormat("Labels.Avery.C32258", 5952, 2154, 0, 0, new Insets(878, 0, 878, 0), avery));

        list.add(new LabelFormat("Labels.Avery.C32266", 10771, 1700, 0, 0, new Insets(765, 566, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32267", 10771, 3061, 0, 0, new Insets(765, 566, 765, 0), avery));

        // The key C32271 is used twice. The first call's top inset plus its second number is 566 +
        // 6859 = 7425. The second call starts at a top inset of 7766 and has a bottom inset of 0.
        list.add(new LabelFormat("Labels.Avery.C32271", 10176, 6859, 0, 0, new Insets(566, 864, 566, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32271", 10544, 8107, 0, 0, new Insets(7766, 680, 0, 0), avery));

        // The extra int 2 with 5612, which is a third of 16837 rounded down (3 × 5612 = 16836).
        list.add(new LabelFormat("Labels.Avery.C32286", 5612, 11905, 0, 0, new Insets(0, 0, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.C32287", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C32289", 8418, 11905, 0, 0, new Insets(0, 0, 0, 0), avery, 2));

        // 5760 / 1440 = 4 and 8640 / 1440 = 6. At 25.4 mm to the inch that is 101.6 by 152.4 mm,
        // the size named by PageFormat.PHOTO_101X152.
        list.add(new LabelFormat("Labels.Avery.C44180", 5760, 8640, 0, 0, new Insets(0, 0, 0, 0), avery, PageFormat.PHOTO_101X152));

        list.add(new LabelFormat("Labels.Avery.C44260", 5760, 8640, 0, 0, new Insets(0, 0, 0, 0), avery, PageFormat.PHOTO_101X152));
        // 5952 by 8390 paired with A6. 5952 / 1440 × 25.4 ≈ 105 mm and 8390 / 1440 × 25.4 ≈ 148
        // mm, the ISO A6 size. The key C6430 passes the same values.
        list.add(new LabelFormat("Labels.Avery.C46180", 5952, 8390, 0, 0, new Insets(0, 0, 0, 0), avery, PageFormat.A6));

        list.add(new LabelFormat("Labels.Avery.C6074", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C6079", 3600, 2399, 144, 239, new Insets(616, 408, 616, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C6080", 3600, 2640, 144, 239, new Insets(1335, 408, 1335, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C6081", 5040, 3600, 288, 239, new Insets(855, 768, 855, 0), avery));

        // The photo numbers from the key C44180 in swapped order, with the extra int 2 and the
        // same PageFormat.
        list.add(new LabelFormat("Labels.Avery.C6353", 8640, 5760, 0, 0, new Insets(0, 0, 0, 0), avery, 2,
                PageFormat.PHOTO_101X152));

        list.add(new LabelFormat("Labels.Avery.C6430", 5952, 8390, 0, 0, new Insets(0, 0, 0, 0), avery, PageFormat.A6));

        list.add(new LabelFormat("Labels.Avery.C9146", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C9151", 1700, 2267, 425, 566, new Insets(1615, 850, 1615, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C9169", 7880, 5618, 0, 144, new Insets(262, 538, 262, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.C9269", 5102, 6803, 566, 963, new Insets(1133, 566, 1133, 0), avery));

        list.add(new LabelFormat("Labels.Avery.C9351", 8418, 11905, 0, 0, new Insets(0, 0, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.C9352", 4680, 6843, 0, 269, new Insets(1440, 1272, 1440, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C9353", 8305, 6258, 0, 720, new Insets(1800, 1800, 1800, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C9354", 4558, 2880, 268, 477, new Insets(1942, 1261, 1942, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C9355", 8390, 5952, 0, 850, new Insets(2040, 1757, 2040, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C9355", 8390, 5952, 0, 850, new Insets(2040, 1757, 2040, 0), avery));

        list.add(new LabelFormat("Labels.Avery.C9356", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C9362", 4818, 3061, 566, 0, new Insets(765, 850, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C9373", 8503, 5669, 0, 2749, new Insets(1374, 1700, 1374, 0), avery));

        list.add(new LabelFormat("Labels.Avery.C9404", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C9405", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C9406", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C9407", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C9408", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C9409", 5669, 8503, 0, 0, new Insets(0, 0, 0, 0), avery, PageFormat.PHOTO_100X150));
        list.add(new LabelFormat("Labels.Avery.C9410", 5669, 8503, 0, 0, new Insets(0, 0, 0, 0), avery, PageFormat.PHOTO_100X150));

        list.add(new LabelFormat("Labels.Avery.C9430", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C9431", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C9433", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C9434", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));

        // 8390 by 11905 with A5, about 148 by 210 mm. Compare the key 8690 in init, which passes
        // 8418 by 11905 with A5.
        list.add(new LabelFormat("Labels.Avery.C9505", 8390, 11905, 0, 0, new Insets(0, 0, 0, 0), avery, PageFormat.A5));
        list.add(new LabelFormat("Labels.Avery.C9612", 4762, 3174, 680, 481, new Insets(1346, 850, 1346, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C9660", 6633, 6633, 0, 1133, new Insets(1218, 2636, 1218, 0), avery));
        list.add(new LabelFormat("Labels.Avery.C9780", 6633, 6633, 0, 1133, new Insets(1218, 2636, 1218, 0), avery));

        // The extra int 2 and PageFormat.A5, continued on the next line. The four keys from J400DK
        // to J400VS share this form.
        list.add(new LabelFormat("Labels.Avery.J400DK", 3968, 2948, 0, 0, new Insets(2735, 1984, 2735, 0), avery, 2,
                PageFormat.A5));
        list.add(new LabelFormat("Labels.Avery.J400SL", 2607, 629, 0, 1288, new Insets(1016, 737, 1016, 0), avery, 2,
                PageFormat.A5));
        list.add(new LabelFormat("Labels.Avery.J400VF", 4320, 2630, 0, 1440, new Insets(858, 3792, 858, 0), avery, 2,
                PageFormat.A5));
        list.add(new LabelFormat("Labels.Avery.J400VS", 8220, 963, 0, 720, new Insets(1201, 1842, 1201, 0), avery, 2,
                PageFormat.A5));

        // Same numbers as the key 4720 earlier in this method, under another key.
        list.add(new LabelFormat("Labels.Avery.J4720", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J4721", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J4722", 5442, 2880, 144, 0, new Insets(1214, 438, 1214, 0), avery));

        list.add(new LabelFormat("Labels.Avery.J4773", 3600, 1919, 144, 0, new Insets(740, 408, 740, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J4774", 7880, 5618, 0, 144, new Insets(262, 538, 262, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.J4775", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J4791", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J4792", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J4794", 5618, 3600, 144, 0, new Insets(1214, 262, 1214, 0), avery));

        // The extra int 2 with a non-zero fourth number and no third number.
        list.add(new LabelFormat("Labels.Avery.J5101", 3911, 2154, 0, 144, new Insets(278, 595, 278, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.J5102", 11905, 2154, 0, 0, new Insets(907, 0, 907, 0), avery));

        list.add(new LabelFormat("Labels.Avery.J5103", 7653, 2154, 0, 144, new Insets(278, 765, 278, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.J5201", 3231, 3231, 453, 453, new Insets(1275, 651, 1275, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J5204", 2154, 2154, 453, 453, new Insets(822, 963, 822, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J6115", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));

        // A wide gap between three items: 3 × 3288 + 2 × 654 + 2 × 366 = 11904.
        list.add(new LabelFormat("Labels.Avery.J8156", 3288, 1009, 654, 0, new Insets(799, 366, 799, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8157", 3628, 1377, 144, 0, new Insets(793, 366, 793, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8158", 3628, 1513, 144, 0, new Insets(793, 366, 793, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8159", 3600, 1919, 144, 0, new Insets(740, 408, 740, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8160", 3600, 2160, 144, 0, new Insets(858, 408, 858, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8161", 3600, 2639, 144, 0, new Insets(500, 408, 500, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8162", 5616, 1920, 144, 0, new Insets(738, 264, 738, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8163", 5616, 2160, 144, 0, new Insets(858, 264, 858, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8164", 3600, 4080, 144, 0, new Insets(258, 408, 258, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8165", 5616, 3839, 144, 0, new Insets(739, 264, 739, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8166", 5616, 5279, 144, 0, new Insets(499, 264, 499, 0), avery));
        // One item per sheet with small margins: 11315 + 2 × 294 = 11903 across, and 16387 + 2 ×
        // 225 = 16837 down.
        list.add(new LabelFormat("Labels.Avery.J8167", 11315, 16387, 0, 0, new Insets(225, 294, 225, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8168", 11315, 8137, 0, 0, new Insets(281, 294, 281, 0), avery));

        list.add(new LabelFormat("Labels.Avery.J8169", 7880, 5618, 0, 144, new Insets(262, 538, 262, 0), avery, 2));
        // One item across with wide sides: 7596 + 2 × 2154 = 11904.
        list.add(new LabelFormat("Labels.Avery.J8170", 7596, 623, 0, 0, new Insets(935, 2154, 935, 0), avery));
        // The extra int 2 with a tall second number. Down: 11338 + 2 × 283 = 11904. Across: 4 ×
        // 3401 + 2 × 1615 = 16834.
        list.add(new LabelFormat("Labels.Avery.J8171", 3401, 11338, 0, 0, new Insets(283, 1615, 283, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.J8172", 5669, 1700, 144, 0, new Insets(765, 211, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8173", 5616, 3231, 144, 0, new Insets(340, 264, 340, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8177", 5616, 2399, 144, 0, new Insets(1215, 264, 1215, 0), avery));

        list.add(new LabelFormat("Labels.Avery.J8359", 3600, 1919, 144, 0, new Insets(740, 408, 740, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8360", 3600, 2160, 144, 0, new Insets(858, 408, 858, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8361", 3600, 2639, 144, 0, new Insets(500, 408, 500, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8362", 5616, 1920, 144, 0, new Insets(738, 264, 738, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8363", 5616, 2160, 144, 0, new Insets(858, 264, 858, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8364", 3600, 4080, 144, 0, new Insets(258, 408, 258, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8365", 5616, 3839, 144, 0, new Insets(739, 264, 739, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8366", 5616, 5279, 144, 0, new Insets(499, 264, 499, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8367", 11315, 16387, 0, 0, new Insets(225, 294, 225, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8368", 11315, 8137, 0, 0, new Insets(281, 294, 281, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8369", 7880, 5618, 0, 144, new Insets(262, 538, 262, 0), avery, 2));

        list.add(new LabelFormat("Labels.Avery.J8371", 3401, 11338, 0, 0, new Insets(283, 1615, 283, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.J8413", 5102, 2880, 0, 0, new Insets(1218, 850, 1218, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8414", 4932, 2880, 340, 0, new Insets(1218, 850, 1218, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8415", 6122, 8844, 0, 0, new Insets(1530, 2296, 1530, 0), avery, 2));

        // Only the top inset is set: 850 + 15987 = 16837, the full-sheet second number.
        list.add(new LabelFormat("Labels.Avery.J8416", 11905, 15987, 0, 0, new Insets(850, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8423", 9070, 2480, 0, 1133, new Insets(1757, 1417, 1757, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8431", 6859, 6859, 0, 0, new Insets(2522, 1559, 2522, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.J8432", 8560, 6633, 0, 1020, new Insets(1275, 1672, 1275, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8433", 7029, 7029, 0, 0, new Insets(1388, 2437, 1388, 0), avery));

        list.add(new LabelFormat("Labels.Avery.J8434", 6859, 6859, 0, 0, new Insets(1360, 3373, 1360, 0), avery));
        // The two-call pattern from 32250, here under J8434, then again for J8435.
        list.add(new LabelFormat("Labels.Avery.J8434", 8560, 6689, 0, 0, new Insets(8787, 1672, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8435", 6859, 6859, 0, 0, new Insets(1360, 3373, 1360, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8435", 8560, 6689, 0, 0, new Insets(8787, 1672, 0, 0), avery));

        list.add(new LabelFormat("Labels.Avery.J8436", 6480, 311, 0, 0, new Insets(931, 2712, 931, 0), avery));

        // The key J8437 is used for six calls in a row. They differ in the second number and in
        // top and bottom insets, and some set only the top. The set's ordering decides their
        // iteration order, not the order written here.
        list.add(new LabelFormat("Labels.Avery.J8437", 10374, 7341, 0, 0, new Insets(680, 765, 680, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8437", 10374, 793, 0, 0, new Insets(8022, 765, 8022, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8437", 10374, 7341, 0, 0, new Insets(8815, 765, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8437", 10374, 7341, 0, 0, new Insets(1133, 765, 1133, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8437", 10374, 340, 0, 0, new Insets(8475, 765, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8437", 10374, 7341, 0, 0, new Insets(8815, 765, 0, 0), avery));

        // The key J8440 is used twice. The second call's first number, 396, equals the first
        // call's third number. Its left inset, 8220, equals 2636 + 5584, the first call's left
        // inset plus first number.
        list.add(new LabelFormat("Labels.Avery.J8440", 5584, 5499, 396, 0, new Insets(3203, 2636, 3203, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.J8440", 396, 5499, 0, 0, new Insets(3203, 8220, 3203, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.J8551", 2160, 1200, 144, 0, new Insets(617, 264, 617, 0), avery));

        list.add(new LabelFormat("Labels.Avery.J8560", 3600, 2160, 144, 0, new Insets(858, 408, 858, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8562", 5616, 1920, 144, 0, new Insets(738, 264, 738, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8563", 5616, 2160, 144, 0, new Insets(858, 264, 858, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8565", 5616, 3839, 144, 0, new Insets(739, 264, 739, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8567", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));

        list.add(new LabelFormat("Labels.Avery.J8570", 6633, 6633, 0, 1133, new Insets(1218, 2636, 1218, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8587", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8612", 4762, 3174, 680, 481, new Insets(1346, 850, 1346, 0), avery));

        list.add(new LabelFormat("Labels.Avery.J8651", 2160, 1200, 144, 0, new Insets(617, 264, 617, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8654", 2592, 1440, 144, 0, new Insets(1214, 552, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8655", 5045, 2381, 144, 0, new Insets(1275, 835, 1275, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8656", 2607, 629, 264, 90, new Insets(903, 339, 903, 0), avery));
        // The same first four numbers as J8656 on the line above, with larger top, bottom and left
        // insets.
        list.add(new LabelFormat("Labels.Avery.J8657", 2607, 629, 264, 90, new Insets(3423, 1776, 3423, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8658", 1440, 566, 144, 0, new Insets(761, 480, 761, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8659", 1008, 566, 144, 0, new Insets(761, 264, 761, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8666", 3968, 2948, 1320, 0, new Insets(1048, 1323, 1048, 0), avery));
        // The swapped pair again, as under 6116: the first and third numbers trade places between
        // the two calls under J8667.
        list.add(new LabelFormat("Labels.Avery.J8667", 2012, 2948, 198, 141, new Insets(765, 524, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8667", 198, 2948, 2012, 141, new Insets(765, 325, 765, 0), avery));

        list.add(new LabelFormat("Labels.Avery.J8671", 4320, 2630, 144, 0, new Insets(527, 1560, 527, 0), avery));

        list.add(new LabelFormat("Labels.Avery.J8674", 8208, 959, 0, 0, new Insets(739, 1848, 739, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8676", 6633, 6633, 0, 1133, new Insets(1218, 2636, 1218, 0), avery));

        // The extra int 2 with the strip height 10885. Down: 10885 + 2 × 510 = 11905. Across: 4 ×
        // 3514 + 2 × 1388 = 16832.
        list.add(new LabelFormat("Labels.Avery.J8701", 3514, 10885, 0, 0, new Insets(510, 1388, 510, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.J8702", 2211, 10885, 0, 0, new Insets(510, 680, 510, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.J8743", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));

        list.add(new LabelFormat("Labels.Avery.J8766", 3968, 2948, 1320, 0, new Insets(1048, 1323, 1048, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8770", 6633, 6633, 0, 1133, new Insets(1218, 2636, 1218, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8771", 4320, 2630, 144, 0, new Insets(527, 1560, 527, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8774", 8208, 959, 0, 0, new Insets(739, 1848, 739, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8776", 6633, 6633, 0, 1133, new Insets(1218, 2636, 1218, 0), avery));

        list.add(new LabelFormat("Labels.Avery.J8777", 6633, 6633, 0, 1133, new Insets(1218, 2636, 1218, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8778", 6633, 6633, 0, 1133, new Insets(1218, 2636, 1218, 0), avery));
        // Paired with PageFormat.PHOTO_140X150. 6633 + 2 × 651 = 7935 and 6633 + 2 × 935 = 8503.
        // In the same units these are about 140 and 150 mm.
        list.add(new LabelFormat("Labels.Avery.J8790", 6633, 6633, 0, 0, new Insets(935, 651, 935, 0), avery, PageFormat.PHOTO_140X150));
        list.add(new LabelFormat("Labels.Avery.J8867", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));

        list.add(new LabelFormat("Labels.Avery.J8871", 4422, 1587, 283, 0, new Insets(1275, 1388, 1275, 0), avery));
        list.add(new LabelFormat("Labels.Avery.J8875", 2834, 7937, 0, 0, new Insets(481, 283, 481, 0), avery));

        list.add(new LabelFormat("Labels.Avery.J9124", 10091, 7200, 0, 340, new Insets(1044, 907, 1044, 0), avery));

        // The extra int 2 and A5 again. 5618 + 2 × 3143 = 11904.
        list.add(new LabelFormat("Labels.Avery.L30063", 5618, 2160, 0, 1440, new Insets(1329, 3143, 1329, 0), avery, 2,
                PageFormat.A5));
        list.add(new LabelFormat("Labels.Avery.L30065", 5618, 3838, 0, 0, new Insets(2290, 334, 2290, 0), avery, 2,
                PageFormat.A5));

        list.add(new LabelFormat("Labels.Avery.L300SL", 2607, 629, 0, 1288, new Insets(1016, 737, 1016, 0), avery, 2,
                PageFormat.A5));
        list.add(new LabelFormat("Labels.Avery.L300VF", 4320, 2630, 0, 1440, new Insets(858, 3792, 858, 0), avery, 2,
                PageFormat.A5));

        // Same numbers as the key 3415 earlier in this method.
        list.add(new LabelFormat("Labels.Avery.L3415", 2267, 2267, 340, 340, new Insets(761, 907, 761, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L3416", 3401, 3401, 396, 396, new Insets(1016, 453, 1016, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4730", 1008, 566, 144, 0, new Insets(761, 264, 761, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4731", 1440, 566, 144, 0, new Insets(761, 480, 761, 0), avery));

        list.add(new LabelFormat("Labels.Avery.L4732", 2016, 959, 144, 0, new Insets(736, 624, 736, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4733", 7880, 5618, 0, 144, new Insets(262, 538, 262, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L4734", 11315, 8137, 0, 0, new Insets(281, 294, 281, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4735", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4736", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4737", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4738", 3968, 2880, 1133, 0, new Insets(1214, 1417, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4739", 3968, 2880, 1133, 0, new Insets(1214, 1417, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4740", 3968, 3839, 1133, 0, new Insets(735, 1417, 735, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4741", 3968, 3839, 1133, 0, new Insets(735, 1417, 735, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4742", 4464, 2640, 144, 0, new Insets(494, 1416, 494, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4743", 5616, 2399, 144, 0, new Insets(1215, 264, 1215, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4744", 5442, 2880, 144, 0, new Insets(1214, 438, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4745", 5442, 3600, 144, 0, new Insets(1214, 438, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4746", 8352, 1133, 0, 0, new Insets(1044, 1776, 1044, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4747", 3344, 2834, 144, 0, new Insets(1328, 791, 1328, 0), avery));

        // The run from L4748 to L4759 repeats the numbers of the keys 4748 to 4759.
        list.add(new LabelFormat("Labels.Avery.L4748", 2154, 16829, 0, 0, new Insets(0, 566, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4749", 2154, 16829, 0, 0, new Insets(0, 566, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4750", 2154, 16829, 0, 0, new Insets(0, 566, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4751", 2154, 16829, 0, 0, new Insets(0, 566, 0, 0), avery));

        list.add(new LabelFormat("Labels.Avery.L4752", 3458, 16829, 0, 0, new Insets(0, 765, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4753", 3458, 16829, 0, 0, new Insets(0, 765, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4754", 3458, 16829, 0, 0, new Insets(0, 765, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4755", 3458, 16829, 0, 0, new Insets(0, 765, 0, 0), avery));

        list.add(new LabelFormat("Labels.Avery.L4756", 1927, 16829, 0, 0, new Insets(0, 1133, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4757", 3571, 16829, 0, 0, new Insets(0, 595, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4758", 2154, 16829, 0, 0, new Insets(0, 566, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4759", 3458, 16829, 0, 0, new Insets(0, 765, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4760", 2154, 10885, 0, 0, new Insets(510, 874, 510, 0), avery, 2));

        list.add(new LabelFormat("Labels.Avery.L4761", 3458, 10885, 0, 0, new Insets(510, 1498, 510, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L4762", 2154, 10885, 0, 0, new Insets(510, 874, 510, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L4763", 2154, 10885, 0, 0, new Insets(510, 874, 510, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L4764", 2154, 10885, 0, 0, new Insets(510, 874, 510, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L4765", 2154, 10885, 0, 0, new Insets(510, 874, 510, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L4766", 3458, 10885, 0, 0, new Insets(510, 1498, 510, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L4767", 3458, 10885, 0, 0, new Insets(510, 1498, 510, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L4768", 3458, 10885, 0, 0, new Insets(510, 1498, 510, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L4769", 3458, 10885, 0, 0, new Insets(510, 1498, 510, 0), avery, 2));

        list.add(new LabelFormat("Labels.Avery.L4770", 2592, 1440, 144, 0, new Insets(1214, 552, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4772", 5616, 2399, 144, 0, new Insets(1215, 264, 1215, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4773", 3600, 1919, 144, 0, new Insets(740, 408, 740, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4774", 7880, 5618, 0, 144, new Insets(262, 538, 262, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L4775", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));

        list.add(new LabelFormat("Labels.Avery.L4776", 5616, 2399, 144, 0, new Insets(1215, 264, 1215, 0), avery));

        list.add(new LabelFormat("Labels.Avery.L4778", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L4784", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));
        // The extra int 2 with gaps. 2 × 7653 + 2 × 765 = 16836, and 5 × 2154 + 4 × 144 + 2 × 278
        // = 11902.
        list.add(new LabelFormat("Labels.Avery.L5103", 7653, 2154, 0, 144, new Insets(278, 765, 278, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L5201", 3231, 3231, 453, 453, new Insets(1275, 651, 1275, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L5202", 3231, 3231, 453, 453, new Insets(1275, 651, 1275, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L5203", 3231, 3231, 453, 453, new Insets(1275, 651, 1275, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L5204", 2154, 2154, 453, 453, new Insets(822, 963, 822, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6002", 3401, 3401, 396, 396, new Insets(1016, 453, 1016, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6003", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6004", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6005", 11905, 16829, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6006", 11905, 16829, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6008", 1440, 566, 144, 0, new Insets(761, 480, 761, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6009", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6011", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6012", 5442, 2880, 144, 0, new Insets(1214, 438, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6013", 11905, 16829, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6014", 6480, 311, 0, 0, new Insets(931, 2712, 931, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6015", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6019", 566, 566, 153, 153, new Insets(931, 629, 931, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6020", 2448, 480, 144, 0, new Insets(731, 840, 731, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6021", 2592, 959, 144, 0, new Insets(736, 552, 736, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6022", 3600, 480, 144, 0, new Insets(731, 408, 731, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6023", 3600, 2160, 144, 0, new Insets(854, 408, 854, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6024", 3600, 2399, 144, 239, new Insets(616, 408, 616, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6025", 3600, 2640, 144, 0, new Insets(494, 408, 494, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6030", 5045, 2398, 144, 0, new Insets(1220, 835, 1220, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6031", 5442, 959, 144, 0, new Insets(736, 438, 736, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6032", 3600, 1919, 144, 0, new Insets(740, 408, 740, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6033", 3600, 1919, 144, 0, new Insets(740, 408, 740, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6034", 3600, 1919, 144, 0, new Insets(740, 408, 740, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6035", 3600, 1919, 144, 0, new Insets(740, 408, 740, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6036", 1440, 566, 144, 0, new Insets(761, 480, 761, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6037", 1440, 566, 144, 0, new Insets(761, 480, 761, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6038", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6039", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6040", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6041", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));

        list.add(new LabelFormat("Labels.Avery.L6043", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6044", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6045", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6046", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6047", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));

        list.add(new LabelFormat("Labels.Avery.L6058", 1927, 16829, 0, 0, new Insets(0, 1133, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6059", 3344, 16829, 0, 0, new Insets(0, 935, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6060", 1927, 10885, 0, 0, new Insets(510, 704, 510, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L6061", 3344, 10885, 0, 0, new Insets(510, 1725, 510, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L6103", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6105", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6107", 5442, 2399, 144, 0, new Insets(1215, 438, 1215, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6111", 11905, 16829, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6112", 2267, 2267, 340, 340, new Insets(761, 907, 761, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6113", 2592, 1200, 144, 0, new Insets(1213, 552, 1213, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6114", 3600, 1679, 144, 0, new Insets(856, 408, 856, 0), avery));
        // The two halves of the 6116 pair appear here under separate keys, L6115 and L6116,
        // instead of one shared key.
        list.add(new LabelFormat("Labels.Avery.L6115", 2012, 2948, 198, 141, new Insets(765, 524, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6116", 198, 2948, 2012, 141, new Insets(765, 325, 765, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L6117", 6633, 6633, 0, 1133, new Insets(1214, 2636, 1214, 0), avery));

        list.add(new LabelFormat("Labels.Avery.L7051", 2160, 1200, 144, 0, new Insets(617, 264, 617, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7060", 3600, 2160, 144, 0, new Insets(858, 408, 858, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7063", 5616, 2160, 144, 0, new Insets(858, 264, 858, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7065", 2160, 1200, 144, 0, new Insets(617, 264, 617, 0), avery));

        // Nearly the full sheet with small margins: 11848 + 2 × 28 = 11904 and 16724 + 2 × 56 =
        // 16836.
        list.add(new LabelFormat("Labels.Avery.L7067", 11848, 16724, 0, 0, new Insets(56, 28, 56, 0), avery));

        list.add(new LabelFormat("Labels.Avery.L7068", 11315, 8137, 0, 0, new Insets(281, 294, 281, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7069", 7880, 5618, 0, 144, new Insets(262, 538, 262, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L7084", 2607, 629, 264, 90, new Insets(903, 339, 903, 0), avery));

        // A large third number between two tall items. Across: 2 × 3826 + 1700 + 2 × 1275 = 11902.
        // Down: 14456 + 2 × 1190 = 16836.
        list.add(new LabelFormat("Labels.Avery.L7085", 3826, 14456, 1700, 0, new Insets(1190, 1275, 1190, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7086", 8503, 5669, 0, 2749, new Insets(1374, 1700, 1374, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7087", 9637, 14570, 0, 0, new Insets(1133, 1133, 1133, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7088", 4790, 3061, 1148, 1885, new Insets(1941, 588, 1941, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7159", 3600, 1919, 144, 0, new Insets(740, 408, 740, 0), avery));
        // An X-suffixed key with the same numbers as the key on the line above; the next few lines
        // follow the same pairing.
        list.add(new LabelFormat("Labels.Avery.L7159X", 3600, 1919, 144, 0, new Insets(740, 408, 740, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7160", 3600, 2160, 144, 0, new Insets(858, 408, 858, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7160X", 3600, 2160, 144, 0, new Insets(858, 408, 858, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7161", 3600, 2639, 144, 0, new Insets(500, 408, 500, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7162", 5616, 1920, 144, 0, new Insets(738, 264, 738, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7162X", 5616, 1920, 144, 0, new Insets(738, 264, 738, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7163", 5616, 2160, 144, 0, new Insets(858, 264, 858, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7163X", 5616, 2160, 144, 0, new Insets(858, 264, 858, 0), avery));

        list.add(new LabelFormat("Labels.Avery.L7164", 3600, 4080, 144, 0, new Insets(258, 408, 258, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7165", 5616, 3839, 144, 0, new Insets(739, 264, 739, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7165X", 5616, 3839, 144, 0, new Insets(739, 264, 739, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7166", 5616, 5279, 144, 0, new Insets(499, 264, 499, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7167", 11315, 16387, 0, 0, new Insets(225, 294, 225, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7168", 11315, 8137, 0, 0, new Insets(281, 294, 281, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7169", 7880, 5618, 0, 144, new Insets(262, 538, 262, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L7170", 7596, 623, 0, 0, new Insets(935, 2154, 935, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7171", 3401, 11338, 0, 0, new Insets(283, 1615, 283, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L7172", 5669, 1700, 144, 0, new Insets(765, 211, 765, 0), avery));

        list.add(new LabelFormat("Labels.Avery.L7173", 5616, 3231, 144, 0, new Insets(340, 264, 340, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7173X", 5616, 3231, 144, 0, new Insets(340, 264, 340, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7176", 5669, 2324, 0, 144, new Insets(1085, 283, 1085, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7177", 5616, 2399, 144, 0, new Insets(1215, 264, 1215, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7178", 5725, 1644, 0, 0, new Insets(1020, 3089, 1020, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7179", 6292, 963, 0, 144, new Insets(1290, 2806, 1290, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7250", 4818, 2267, 0, 0, new Insets(481, 1133, 481, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7263", 5616, 2160, 144, 0, new Insets(858, 264, 858, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7363", 5616, 2160, 144, 0, new Insets(858, 264, 858, 0), avery));
        // The extra int 2 with a very small second number and a wide left inset.
        list.add(new LabelFormat("Labels.Avery.L7400", 7851, 357, 0, 0, new Insets(1309, 4492, 1309, 0), avery, 2));
        // The keys L7406-12 and L7406-6 share the first numbers and left inset. They differ in the
        // fourth number, 617 against 2114, and in top and bottom.
        list.add(new LabelFormat("Labels.Avery.L7406-12", 2721, 720, 0, 617, new Insets(685, 7834, 685, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7406-6", 2721, 720, 0, 2114, new Insets(901, 7834, 901, 0), avery));
        // The extra int 2 again: 15703 + 2 × 566 = 16835.
        list.add(new LabelFormat("Labels.Avery.L7408", 15703, 357, 0, 0, new Insets(1309, 566, 1309, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L7409", 3231, 850, 0, 0, new Insets(1190, 1105, 1190, 0), avery));
        // The first of three calls under L7410-10, the other two on the lines after the blank
        // line. The suffixes -12, -5 and -6 follow the same three-call pattern.
        list.add(new LabelFormat("Labels.Avery.L7410-10", 1440, 720, 1296, 479, new Insets(2659, 1128, 2659, 0), avery));

        // The second and third calls of each L7410 group start at left insets 6207 and 5952. 5952
        // is half of 11904, and 6207 + 5669 = 11876.
        list.add(new LabelFormat("Labels.Avery.L7410-10", 5669, 1635, 0, 0, new Insets(240, 6207, 240, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7410-10", 5215, 1635, 0, 0, new Insets(240, 5952, 240, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7410-12", 1247, 720, 1344, 239, new Insets(2779, 1441, 2779, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7410-12", 5669, 1354, 0, 0, new Insets(289, 6207, 289, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7410-12", 5215, 1354, 0, 0, new Insets(289, 5952, 289, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7410-5", 3119, 720, 2787, 480, new Insets(2659, 1440, 2659, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7410-5", 5669, 3259, 0, 0, new Insets(269, 6207, 269, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7410-5", 5215, 3259, 0, 0, new Insets(269, 5952, 269, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7410-6", 2547, 720, 3355, 239, new Insets(2779, 1728, 2779, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7410-6", 5669, 2692, 0, 0, new Insets(283, 6207, 283, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7410-6", 5215, 2692, 0, 0, new Insets(283, 5952, 283, 0), avery));

        // The L7411 keys use one call each at left inset 6207, except L7411-15 and L7411-54.
        list.add(new LabelFormat("Labels.Avery.L7411-10", 5669, 1635, 0, 0, new Insets(240, 6207, 240, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7411-12", 5669, 1354, 0, 0, new Insets(289, 6207, 289, 0), avery));
        // The key L7411-15 is used twice. The calls differ in the second number, 1122 against 986,
        // and in the top and bottom insets.
        list.add(new LabelFormat("Labels.Avery.L7411-15", 5669, 1122, 0, 0, new Insets(0, 6207, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7411-15", 5669, 986, 0, 0, new Insets(1020, 6207, 1020, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7411-20", 5669, 756, 0, 0, new Insets(850, 6207, 850, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7411-31", 5669, 488, 0, 0, new Insets(850, 6207, 850, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7411-5", 5669, 3269, 0, 0, new Insets(245, 6207, 245, 0), avery));
        // The only L7411 entry with non-zero gaps and a left inset of 3004.
        list.add(new LabelFormat("Labels.Avery.L7411-54", 3373, 538, 1644, 49, new Insets(510, 3004, 510, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7411-6", 5669, 2721, 0, 0, new Insets(255, 6207, 255, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7411-AZ", 5669, 756, 0, 0, new Insets(850, 6207, 850, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7411-JD", 5669, 1360, 0, 0, new Insets(255, 6207, 255, 0), avery));

        list.add(new LabelFormat("Labels.Avery.L7412-10", 1440, 720, 1292, 479, new Insets(2681, 1122, 2681, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7412-12", 1440, 720, 1292, 479, new Insets(2681, 1122, 2681, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7412-5", 3118, 720, 2834, 479, new Insets(2681, 1440, 2681, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7412-6", 2664, 720, 3242, 479, new Insets(2681, 1440, 2681, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7412-8", 2437, 720, 3469, 479, new Insets(2681, 1440, 2681, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7413", 5102, 2880, 0, 0, new Insets(1218, 850, 1218, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7416-10", 1440, 720, 1296, 479, new Insets(2659, 1128, 2659, 0), avery));

        list.add(new LabelFormat("Labels.Avery.L7416-10", 5669, 1635, 0, 0, new Insets(240, 6207, 240, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7416-10", 5215, 1635, 0, 0, new Insets(240, 5952, 240, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7416-12", 1247, 720, 1344, 239, new Insets(2779, 1441, 2779, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7416-12", 5669, 1360, 0, 0, new Insets(255, 6207, 255, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7416-12", 5215, 1360, 0, 0, new Insets(255, 5952, 255, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7416-5", 3119, 720, 2787, 479, new Insets(2659, 1440, 2659, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7416-5", 5669, 3269, 0, 0, new Insets(245, 6207, 245, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7416-5", 5215, 3269, 0, 0, new Insets(245, 5952, 245, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7416-6", 2547, 720, 3355, 239, new Insets(2779, 1728, 2779, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7416-6", 5669, 2721, 0, 0, new Insets(255, 6207, 255, 0), avery));

        list.add(new LabelFormat("Labels.Avery.L7418", 4875, 3118, 0, 0, new Insets(2182, 1077, 2182, 0), avery));
        // A left inset of 10885 leaves 11905 − 10885 = 1020 of the full-sheet first number, and
        // the first number here is 737. The keys L7420-6 and L7420-8 keep this inset.
        list.add(new LabelFormat("Labels.Avery.L7420-5", 737, 3140, 0, 0, new Insets(566, 10885, 566, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7420-6", 737, 2620, 0, 0, new Insets(566, 10885, 566, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7420-8", 737, 1963, 0, 0, new Insets(566, 10885, 566, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7421", 7901, 5515, 0, 0, new Insets(437, 517, 437, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L7422", 9807, 340, 0, 340, new Insets(3288, 1077, 3288, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7423", 10601, 3033, 0, 1176, new Insets(588, 651, 588, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7424", 3344, 10885, 0, 0, new Insets(510, 1725, 510, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L7425", 1927, 10885, 0, 0, new Insets(510, 704, 510, 0), avery, 2));
        // Two calls under L7431 that differ only in the top and bottom insets, 1440 against 720.
        list.add(new LabelFormat("Labels.Avery.L7431", 1802, 720, 873, 2046, new Insets(1440, 873, 1440, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L7431", 1802, 720, 873, 2046, new Insets(720, 873, 720, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L7435", 6859, 6859, 0, 0, new Insets(1360, 3373, 1360, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7435", 8560, 6689, 0, 0, new Insets(8787, 1672, 0, 0), avery));
        // These six calls repeat the J8437 group exactly, under the key L7436.
        list.add(new LabelFormat("Labels.Avery.L7436", 10374, 7341, 0, 0, new Insets(680, 765, 680, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7436", 10374, 793, 0, 0, new Insets(8022, 765, 8022, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7436", 10374, 7341, 0, 0, new Insets(8815, 765, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7436", 10374, 7341, 0, 0, new Insets(1133, 765, 1133, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7436", 10374, 340, 0, 0, new Insets(8475, 765, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7436", 10374, 7341, 0, 0, new Insets(8815, 765, 0, 0), avery));

        list.add(new LabelFormat("Labels.Avery.L7451-10", 5669, 1635, 0, 0, new Insets(240, 6207, 240, 0), avery));

        list.add(new LabelFormat("Labels.Avery.L7451-5", 5669, 3269, 0, 0, new Insets(245, 6207, 245, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7551", 2160, 1200, 144, 0, new Insets(617, 264, 617, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7552", 3119, 720, 2787, 479, new Insets(2659, 1440, 2659, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7553", 1247, 720, 1344, 239, new Insets(2779, 1441, 2779, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7556", 2607, 629, 264, 90, new Insets(903, 339, 903, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7560", 3600, 2160, 144, 0, new Insets(858, 408, 858, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7562", 5616, 1920, 144, 0, new Insets(738, 264, 738, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7563", 5616, 2160, 144, 0, new Insets(858, 264, 858, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7565", 5616, 3839, 144, 0, new Insets(739, 264, 739, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7567", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7568", 11315, 8137, 0, 0, new Insets(282, 294, 282, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7587", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), avery));
        // Large gaps both ways around square items, with top and bottom at 3316.
        list.add(new LabelFormat("Labels.Avery.L7620", 4422, 4422, 1303, 1360, new Insets(3316, 878, 3316, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7630", 3600, 3600, 255, 255, new Insets(836, 297, 836, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7650", 3600, 3600, 255, 255, new Insets(836, 297, 836, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7651", 2160, 1200, 144, 0, new Insets(617, 264, 617, 0), avery));
        // The key contains a slash; it is passed to LabelFormat unchanged, like every other key.
        list.add(new LabelFormat("Labels.Avery.L7651/PF", 2160, 1200, 144, 0, new Insets(617, 264, 617, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7651/YF", 2160, 1200, 144, 0, new Insets(617, 264, 617, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7652", 2592, 959, 144, 0, new Insets(736, 552, 736, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7653", 1247, 720, 1344, 239, new Insets(2779, 1441, 2779, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7654", 2592, 1440, 144, 0, new Insets(1214, 552, 1214, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7655", 5045, 2381, 144, 0, new Insets(1275, 835, 1275, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7656", 2607, 629, 264, 90, new Insets(903, 339, 903, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7657", 1008, 566, 144, 0, new Insets(761, 264, 761, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7658", 1440, 566, 144, 0, new Insets(761, 480, 761, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7663", 6768, 1913, 0, 0, new Insets(763, 2568, 763, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7664", 3968, 4080, 1935, 0, new Insets(258, 1016, 258, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7665", 4081, 1199, 1247, 0, new Insets(1224, 1247, 1224, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7666", 3968, 2948, 1320, 0, new Insets(1048, 1323, 1048, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7667", 7540, 1678, 0, 0, new Insets(864, 2182, 864, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7668", 3344, 2891, 141, 0, new Insets(1190, 793, 1190, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7669", 3061, 3458, 1360, 113, new Insets(1332, 2211, 1332, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7670", 3600, 3600, 255, 255, new Insets(836, 297, 836, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7671", 4320, 2630, 144, 0, new Insets(527, 1560, 527, 0), avery));

        list.add(new LabelFormat("Labels.Avery.L7674", 8208, 959, 0, 0, new Insets(739, 1848, 739, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7675", 3486, 1984, 141, 0, new Insets(1474, 581, 1474, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7676", 6633, 6633, 0, 1133, new Insets(1218, 2636, 1218, 0), avery));
        // Small square items with large gaps.
        list.add(new LabelFormat("Labels.Avery.L7677", 1870, 1870, 1530, 963, new Insets(1814, 1615, 1814, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7678", 6633, 6633, 0, 1133, new Insets(1218, 2636, 1218, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7680", 2160, 1200, 144, 0, new Insets(617, 264, 617, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7690", 2160, 1200, 144, 0, new Insets(617, 264, 617, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7701", 3514, 10885, 0, 0, new Insets(510, 1388, 510, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L7702", 2211, 10885, 0, 0, new Insets(510, 680, 510, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L7760", 6633, 6633, 0, 1133, new Insets(1218, 2636, 1218, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7765", 5616, 3839, 144, 0, new Insets(739, 264, 739, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7767", 11848, 16724, 0, 0, new Insets(56, 28, 56, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7768", 11315, 8137, 0, 0, new Insets(281, 294, 281, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7769", 7880, 5618, 0, 144, new Insets(262, 538, 262, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L7776", 6633, 6633, 0, 1133, new Insets(1218, 2636, 1218, 0), avery));
        list.add(new LabelFormat("Labels.Avery.L7860", 6633, 6633, 0, 1133, new Insets(1218, 2636, 1218, 0), avery));
        // The extra int 2 with zero insets.
        list.add(new LabelFormat("Labels.Avery.L7901", 5385, 9637, 0, 0, new Insets(0, 0, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L7902", 8418, 11905, 0, 0, new Insets(0, 0, 0, 0), avery, 2));
        list.add(new LabelFormat("Labels.Avery.L7905", 11905, 5272, 0, 0, new Insets(510, 0, 510, 0), avery));
        // Two items down with top and bottom insets: 2 × 7937 + 2 × 481 = 16836.
        list.add(new LabelFormat("Labels.Avery.LP4-105140", 5952, 7937, 0, 0, new Insets(481, 0, 481, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-105148", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-10533", 5952, 1916, 0, 0, new Insets(754, 0, 754, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-10535", 5952, 1984, 0, 0, new Insets(481, 0, 481, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-10536", 5952, 2040, 0, 0, new Insets(255, 0, 255, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-10537", 5952, 2104, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-10541", 5952, 2324, 0, 0, new Insets(283, 0, 283, 0), avery));
        // Very small top and bottom insets: 7 × 2398 + 2 × 25 = 16836.
        list.add(new LabelFormat("Labels.Avery.LP4-10542", 5952, 2398, 0, 0, new Insets(25, 0, 25, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-10548", 5952, 2721, 0, 0, new Insets(255, 0, 255, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-10557", 5952, 3231, 0, 0, new Insets(340, 0, 340, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-10570", 5952, 3968, 0, 0, new Insets(481, 0, 481, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-10572", 5952, 4081, 0, 0, new Insets(255, 0, 255, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-10574", 5952, 4209, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-14015", 850, 7937, 0, 170, new Insets(396, 425, 396, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-14517", 8220, 963, 0, 0, new Insets(226, 1842, 226, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-19038", 10771, 2154, 0, 0, new Insets(878, 566, 878, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-19061", 10771, 3458, 0, 0, new Insets(1502, 566, 1502, 0), avery));
        // Both the bottom and right insets are 0; only top and left are set.
        list.add(new LabelFormat("Labels.Avery.LP4-199289", 11259, 16389, 0, 0, new Insets(226, 311, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-200142", 11338, 8050, 0, 0, new Insets(368, 283, 368, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-200297", 11338, 16837, 0, 0, new Insets(0, 270, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-210148", 11905, 8390, 0, 0, new Insets(28, 0, 28, 0), avery));
        // Full-sheet first and second numbers combined with a non-zero third number, 4932. The
        // LP4F-210297 calls further down reuse this form.
        list.add(new LabelFormat("Labels.Avery.LP4-210297", 11905, 16837, 4932, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-3714", 2097, 793, 170, 0, new Insets(481, 396, 481, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-3723", 2097, 1332, 141, 0, new Insets(425, 425, 425, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-3821", 2160, 1201, 0, 147, new Insets(552, 587, 552, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-40", 2267, 2267, 170, 170, new Insets(1190, 1149, 1190, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-4725", 2692, 1332, 170, 113, new Insets(467, 311, 467, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-4735", 2692, 1984, 170, 0, new Insets(481, 311, 481, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-4746", 2692, 2636, 170, 0, new Insets(510, 311, 510, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-4770", 2704, 3968, 170, 0, new Insets(481, 289, 481, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-4816", 2749, 958, 0, 0, new Insets(754, 440, 754, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-4825", 2749, 1440, 0, 0, new Insets(1218, 440, 1218, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-5221", 2976, 1201, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-5230", 2976, 1683, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-60", 3401, 3401, 396, 396, new Insets(963, 368, 963, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-6338", 3600, 2160, 170, 0, new Insets(858, 382, 858, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-6434", 3628, 1927, 141, 0, new Insets(708, 355, 708, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-7016", 3968, 958, 0, 0, new Insets(274, 0, 274, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-7025", 3968, 1403, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-7029", 3968, 1683, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-7032", 3968, 1814, 0, 0, new Insets(255, 0, 255, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-7033", 3968, 1916, 0, 0, new Insets(754, 0, 754, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-7035", 3968, 1984, 0, 0, new Insets(481, 0, 481, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-7036", 3968, 2040, 0, 0, new Insets(255, 0, 255, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-7037", 3968, 2104, 0, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-7041", 3968, 2324, 0, 0, new Insets(283, 0, 283, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-7042", 3968, 2398, 0, 0, new Insets(28, 0, 28, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-7050", 3968, 2880, 0, 0, new Insets(1218, 0, 1218, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-7067", 3968, 3798, 0, 0, new Insets(742, 0, 742, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-7070", 3968, 3968, 1303, 0, new Insets(481, 1332, 481, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-7646", 4320, 2630, 170, 0, new Insets(527, 1530, 527, 0), avery));

        list.add(new LabelFormat("Labels.Avery.LP4-9742", 5499, 2398, 0, 0, new Insets(1224, 440, 1224, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-9767", 5504, 3838, 0, 0, new Insets(723, 453, 723, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-99142", 5618, 8050, 170, 0, new Insets(368, 249, 368, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-9934", 5618, 1927, 170, 0, new Insets(708, 249, 708, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-9967", 5618, 3838, 170, 0, new Insets(742, 249, 742, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-9993", 5618, 5278, 170, 0, new Insets(501, 249, 501, 0), avery));
        // The key LP4C-8654R-25 on the next line passes the same numbers.
        list.add(new LabelFormat("Labels.Avery.LP4C-8654-25", 4869, 3061, 283, 102, new Insets(566, 941, 566, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4C-8654R-25", 4869, 3061, 283, 102, new Insets(566, 941, 566, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4-CD117", 10970, 6661, 0, 1133, new Insets(1190, 467, 1190, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-210297", 11905, 16837, 4932, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-210297", 11905, 16837, 4932, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-210297", 11905, 16837, 4932, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-210297", 11905, 16837, 4932, 0, new Insets(0, 0, 0, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-4725", 2692, 1332, 170, 113, new Insets(467, 311, 467, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-4725", 2692, 1332, 170, 113, new Insets(467, 311, 467, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-4725", 2692, 1332, 170, 113, new Insets(467, 311, 467, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-4725", 2692, 1332, 170, 113, new Insets(467, 311, 467, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-63", 3600, 3600, 170, 170, new Insets(963, 368, 963, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-63", 3600, 3600, 170, 170, new Insets(963, 368, 963, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-63", 3600, 3600, 170, 170, new Insets(963, 368, 963, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-63", 3600, 3600, 170, 170, new Insets(963, 368, 963, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-7036", 3968, 2040, 0, 0, new Insets(255, 0, 255, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-7036", 3968, 2040, 0, 0, new Insets(255, 0, 255, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-7036", 3968, 2040, 0, 0, new Insets(255, 0, 255, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-7036", 3968, 2040, 0, 0, new Insets(255, 0, 255, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-9934", 5618, 1927, 170, 0, new Insets(708, 249, 708, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-9934", 5618, 1927, 170, 0, new Insets(708, 249, 708, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-9934", 5618, 1927, 170, 0, new Insets(708, 249, 708, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-9934", 5618, 1927, 170, 0, new Insets(708, 249, 708, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-9967", 5618, 3838, 170, 0, new Insets(742, 249, 742, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-9967", 5618, 3838, 170, 0, new Insets(742, 249, 742, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-9967", 5618, 3838, 170, 0, new Insets(742, 249, 742, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4F-9967", 5618, 3838, 170, 0, new Insets(742, 249, 742, 0), avery));
        // The key contains a Java Unicode escape for U+00D8. The compiler turns it into that
        // character before parsing, so LabelFormat receives the character, not the six escape
        // characters.
        list.add(new LabelFormat("Labels.Avery.LP4-\u00d863", 3600, 3600, 170, 170, new Insets(963, 368, 963, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4R-4725", 2692, 1332, 170, 113, new Insets(467, 311, 467, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4R-9934", 5618, 1927, 170, 0, new Insets(708, 249, 708, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4R-9967", 5618, 3838, 170, 0, new Insets(742, 249, 742, 0), avery));
        list.add(new LabelFormat("Labels.Avery.LP4S-7070", 3968, 3968, 1303, 0, new Insets(481, 1332, 481, 0), avery));
        // A6 entries. 4818 + 2 × 566 = 5950 and 3061 + 2 × 2664 = 8389, close to the 5952 by 8390
        // of the C46180 entry. The key W5000 repeats these numbers.
        list.add(new LabelFormat("Labels.Avery.W3000", 4818, 3061, 0, 0, new Insets(2664, 566, 2664, 0), avery, PageFormat.A6));
        // Across: 5521 + 2 × 215 = 5951. Down: 2 × 3469 + 1020 + 2 × 215 = 8388. Both sit just
        // under the A6 numbers above.
        list.add(new LabelFormat("Labels.Avery.W4000", 5521, 3469, 0, 1020, new Insets(215, 215, 215, 0), avery, PageFormat.A6));
        list.add(new LabelFormat("Labels.Avery.W5000", 4818, 3061, 0, 0, new Insets(2664, 566, 2664, 0), avery, PageFormat.A6));
        // Across: 4478 + 2 × 737 = 5952. Down: 2 × 2721 + 1020 + 2 × 963 = 8388. The key W9100
        // repeats these numbers.
        list.add(new LabelFormat("Labels.Avery.W7100", 4478, 2721, 0, 1020, new Insets(963, 737, 963, 0), avery, PageFormat.A6));
        list.add(new LabelFormat("Labels.Avery.W9100", 4478, 2721, 0, 1020, new Insets(963, 737, 963, 0), avery, PageFormat.A6));
        // The last entry. Down: 2 × 2721 + 340 + 2 × 1303 = 8388. When this method returns, the
        // list holds three manufacturers in a fixed order.
        list.add(new LabelFormat("Labels.Avery.W9150", 4478, 2721, 0, 340, new Insets(1303, 737, 1303, 0), avery, PageFormat.A6));
    }

    /**
     * Returns all manufacturers; the list is built on first access.
     */
    public static List<LabelManufacturer> getManufacturers() {
        // The null field is the only flag for "not built yet", so only the first call gets past
        // this check and runs the builders. Later calls skip it and return the same list.
        if (manufacturers == null) {
            // Created with room for two, but three manufacturers are added; ArrayList grows past
            // its initial capacity by itself.
            manufacturers = new ArrayList<LabelManufacturer>(2);
            // Must run before addAveryLabels. It puts userDefined at index 0 and the second
            // manufacturer at index 1, so the third lands at index 2.
            init();
            // Adds the third manufacturer and its entries to the list just built.
            addAveryLabels();
        }
        // Returns the field itself, not a copy, so every caller shares one list, and changes made
        // by one caller are seen by all.
        return manufacturers;
    }

    /**
     * Returns the live set the builders filled. Adding to it changes this manufacturer's entries
     * for every caller, which is how init fills userDefined.
     */
    public Collection<LabelFormat> getLabels() {
        return labels;
    }

    /**
     * Returns the page format given to the constructor; all three manufacturers built in this
     * class return A4 here.
     */
    public PageFormat getPageFormat() {
        return pageFormat;
    }

    /**
     * Overrides Object.toString, so string concatenation and String.valueOf show the translated
     * name instead of the class name and hash. For userDefined, that text was fixed during class
     * initialization.
     */
    @Override
    public String toString() {
        // Returns the name as the constructor translated it from its key.
        return name;
    }
}
