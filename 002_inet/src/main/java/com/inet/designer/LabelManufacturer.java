package com.inet.designer;

import com.inet.designer.i18n.LabelTranslator;
import com.inet.report.i18n.PageFormat;

import java.awt.Insets;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

public class LabelManufacturer {
    private String name;
    private Collection<LabelFormat> labels;
    private PageFormat pageFormat;
    /**
     * Stays null until something outside init assigns a list; init calls add on it directly, so
     * the list has to exist before init runs.
     */
    private static List<LabelManufacturer> manufacturers = null;
    /**
     * Built while the class loads, so the translator lookup in the constructor also runs then. The
     * name passed in is a translation key, not display text.
     */
    public final static LabelManufacturer userDefined = new LabelManufacturer("LabelManufacturer.userdefined", PageFormat.A4);

    /**
     * Fills the shared manufacturer list once. Order matters: the user-defined entry goes in
     * first, so it sits ahead of every real manufacturer in the list.
     */
    private static void init() {
        manufacturers.add(userDefined);
        // This entry only reaches the manufacturer if getLabels returns the manufacturer's own
        // collection rather than a copy. Every add below relies on the same behaviour.
        userDefined.getLabels().add(LabelFormat.USER_DEFINED);

        // Each built-in sheet family gets its own manufacturer object with A4 as the default page.
        // Entries that need another page size pass it explicitly, as the A5 and A3 rows near the
        // end do.
        LabelManufacturer herma = new LabelManufacturer("LabelManufacturer.Herma", PageFormat.A4);
        manufacturers.add(herma);
        // Herma label sheets, sizes in twips
        Collection<LabelFormat> labels = herma.getLabels();
        // Insets take AWT order: top, left, bottom, right. On this row the horizontal figures fill
        // an A4 width: 552 + 4 × 2592 + 3 × 144 + 552 = 11904, one twip under the 11905 page
        // width. A new row whose figures go beyond the page width will not fit across the sheet.
        labels.add(new LabelFormat("Labels.Herma.4097", 2592, 1200, 144, 0, new Insets(1218, 552, 1218, 552), herma));                        //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4098", 3600, 1679, 144, 0, new Insets(858, 408, 858, 408), herma));                         //$NON-NLS-1$
        // 5441 + 1 evaluates to 5442, the same width used on the other rows of this size.
        labels.add(new LabelFormat("Labels.Herma.4099", 5441 + 1, 2880, 144, 0, new Insets(1218, 438, 1218, 438), herma));                   //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4100", 1728, 959, 144, 0, new Insets(740, 408, 740, 408), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4102", 2738, 1440, 0, 0, new Insets(498, 476, 498, 476), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4103", 3600, 2160, 144, 0, new Insets(858, 408, 858, 408), herma));                          //$NON-NLS-1$
        // Here both gap arguments are non-zero. Horizontally, 696 + 3 × 3312 + 2 × 288 + 696 =
        // 11904. Vertically, 619 + 6 × 2399 + 5 × 239 + 619 = 16827. Both totals stay within the
        // 11905 × 16837 page.
        labels.add(new LabelFormat("Labels.Herma.4106", 3312, 2399, 288, 239, new Insets(619, 696, 619, 696), herma));                        //$NON-NLS-1$
        // 11905 × 16837 twips is a whole A4 page: 210 mm × 1440 / 25.4 ≈ 11905 and 297 mm × 1440 /
        // 25.4 ≈ 16837. With zero gaps and zero insets, the label covers the entire sheet.
        labels.add(new LabelFormat("Labels.Herma.4107", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4109", 2304, 1440, 288, 239, new Insets(979, 912, 979, 912), herma));                        //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4110", 1728, 959, 144, 0, new Insets(740, 408, 740, 408), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4113", 3600, 2160, 144, 0, new Insets(858, 408, 858, 408), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4114", 5616, 3839, 144, 0, new Insets(738, 264, 738, 264), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4116", 3312, 2399, 288, 239, new Insets(619, 696, 619, 696), herma));                        //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4117", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4200", 2738, 1920, 0, 0, new Insets(738, 476, 738, 476), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4201", 2592, 959, 144, 0, new Insets(740, 552, 740, 552), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4202", 3600, 480, 144, 0, new Insets(735, 408, 735, 408), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4203", 3600, 2639, 144, 0, new Insets(500, 408, 500, 408), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4209", 5442, 959, 144, 0, new Insets(740, 438, 740, 438), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4210", 2160, 720, 0, 0, new Insets(498, 552, 498, 552), herma));                              //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4211", 1440, 959, 144, 0, new Insets(740, 480, 740, 480), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4212", 2160, 1201, 0, 0, new Insets(606, 552, 606, 552), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4220", 1440, 566, 144, 0, new Insets(765, 480, 765, 480), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4221", 2592, 1200, 144, 0, new Insets(1218, 552, 1218, 552), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4222", 3600, 1679, 144, 0, new Insets(858, 408, 858, 408), herma));                          //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4223", 5442, 2880, 144, 0, new Insets(1218, 438, 1218, 438), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4224", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4226", 2736, 959, 0, 0, new Insets(740, 480, 740, 480), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4227", 3662, 1920, 0, 0, new Insets(738, 459, 738, 459), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4228", 5472, 2399, 0, 0, new Insets(1219, 480, 1219, 480), herma));                           //$NON-NLS-1$
        // 5952 × 8418 is half the A4 width by half the height, so four of these cover the page
        // with no gaps or margins.
        labels.add(new LabelFormat("Labels.Herma.4229", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                    //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4230", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4232", 2592, 1200, 144, 0, new Insets(1218, 552, 1218, 552), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4233", 3600, 1679, 144, 0, new Insets(858, 408, 858, 408), herma));                           //$NON-NLS-1$
        // 2266 + 1 evaluates to 2267. The same square size recurs on several later rows, and
        // changing one does not change the others.
        labels.add(new LabelFormat("Labels.Herma.4234", 2266 + 1, 2266 + 1, 340, 340, new Insets(765, 907, 765, 907), herma));                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4236", 2266 + 1, 2266 + 1, 340, 340, new Insets(765, 907, 765, 907), herma));                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4243", 1440, 566, 144, 0, new Insets(765, 480, 765, 480), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4244", 1440, 566, 144, 0, new Insets(765, 480, 765, 480), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4249", 11315, 8135, 0, 0, new Insets(283, 294, 283, 294), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4250", 5618, 7880, 158, 0, new Insets(538, 255, 538, 255), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4252", 11315, 16389, 0, 0, new Insets(223, 294, 223, 294), herma));                           //$NON-NLS-1$
        // Rows with the same dimensions but different keys are still separate objects. Whether the
        // set keeps them all depends on how LabelFormat compares them, not on the key alone.
        labels.add(new LabelFormat("Labels.Herma.4256", 5952, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4257", 5952, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4258", 5952, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4259", 5952, 2104, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4262", 3662, 1920, 0, 0, new Insets(738, 459, 738, 459), herma));                             //$NON-NLS-1$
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
        labels.add(new LabelFormat("Labels.Herma.4273", 2976, 1202, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4275", 3741, 1440, 0, 0, new Insets(498, 340, 498, 340), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4278", 3968, 2880, 0, 0, new Insets(1218, 0, 1218, 0), herma));                               //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4279", 3968, 3839, 0, 0, new Insets(738, 0, 738, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4280", 5472, 3839, 0, 0, new Insets(738, 480, 738, 480), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4281", 5952, 2880, 0, 0, new Insets(1218, 0, 1218, 0), herma));                               //$NON-NLS-1$
        // 11905 × 8418 is a full-width half page, so two of these stack to fill A4.
        labels.add(new LabelFormat("Labels.Herma.4282", 11905, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                    //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4283", 10885, 2154, 0, 0, new Insets(878, 510, 878, 510), herma));                            //$NON-NLS-1$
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
        labels.add(new LabelFormat("Labels.Herma.4353", 3968, 2880, 1133, 0, new Insets(1218, 1417, 1218, 1417), herma));                      //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4355", 3968, 3839, 1133, 0, new Insets(739, 1417, 739, 1417), herma));                        //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4357", 2749, 1440, 0, 0, new Insets(1218, 453, 1218, 453), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4358", 3600, 2399, 144, 239, new Insets(619, 408, 619, 408), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4359", 5472, 3839, 0, 0, new Insets(738, 480, 738, 480), herma));                             //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4360", 3968, 2040, 0, 0, new Insets(255, 0, 255, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4361", 3968, 2338, 0, 0, new Insets(233, 0, 233, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4363", 5952, 2721, 0, 0, new Insets(255, 0, 255, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4366", 2592, 1200, 144, 0, new Insets(1218, 552, 1218, 552), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4367", 2592, 1200, 144, 0, new Insets(1218, 552, 1218, 552), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4368", 2592, 1200, 144, 0, new Insets(1218, 552, 1218, 552), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4369", 2592, 1200, 144, 0, new Insets(1218, 552, 1218, 552), herma));                         //$NON-NLS-1$
        // The horizontal gap here is zero and the vertical gap is 1587. Check: 963 + 2 × 6661 +
        // 1587 + 963 = 16835, within the 16837 page height.
        labels.add(new LabelFormat("Labels.Herma.4373", 6888, 6661, 0, 1587, new Insets(963, 2508, 963, 2508), herma));                        //$NON-NLS-1$
        // The check runs the same way: 935 + 2 × 6576 + 1814 + 935 = 16836 vertically, and 2664 +
        // 6576 + 2664 = 11904 horizontally, so there is one column.
        labels.add(new LabelFormat("Labels.Herma.4374", 6576, 6576, 0, 1814, new Insets(935, 2664, 935, 2664), herma));                        //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4375", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4376", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4377", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                    //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4378", 11905, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                   //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4379", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));                                  //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4380", 2304, 1440, 288, 239, new Insets(979, 912, 979, 912), herma));                        //$NON-NLS-1$
        // The smallest squares in the table. 629 + 566 × n + 153 × (n − 1) + 629 must stay at or
        // under 11905, which allows up to 14 columns.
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
        labels.add(new LabelFormat("Labels.Herma.4472", 4464, 7919, 144, 0, new Insets(498, 1416, 498, 1416), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4473", 3968, 2324, 0, 0, new Insets(283, 0, 283, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4474", 2749, 1440, 0, 0, new Insets(1218, 453, 1218, 453), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4475", 5952, 2324, 0, 0, new Insets(283, 0, 283, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4476", 2266 + 1, 2266 + 1, 340, 340, new Insets(765, 907, 765, 907), herma));                //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.4477", 3401, 3401, 396, 396, new Insets(1020, 453, 1020, 453), herma));                       //$NON-NLS-1$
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
        // Tall narrow strips run the full 16837 height with zero top and bottom insets. Only the
        // side insets set the horizontal position.
        labels.add(new LabelFormat("Labels.Herma.4830", 2154, 16837, 0, 0, new Insets(0, 566, 0, 566), herma));                                //$NON-NLS-1$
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
        labels.add(new LabelFormat("Labels.Herma.5069", 8352, 1133, 0, 0, new Insets(1048, 1776, 1048, 1776), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5070", 4464, 2639, 144, 0, new Insets(500, 1416, 500, 1416), herma));                         //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5071", 2448, 480, 144, 0, new Insets(735, 840, 735, 840), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5074", 3600, 2160, 144, 0, new Insets(858, 408, 858, 408), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5075", 5616, 1920, 144, 0, new Insets(738, 264, 738, 264), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5076", 5616, 2160, 144, 0, new Insets(858, 264, 858, 264), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5077", 5616, 3839, 144, 0, new Insets(738, 264, 738, 264), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5078", 6480, 311, 0, 0, new Insets(935, 2712, 935, 2712), herma));                            //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5079", 6576, 6576, 0, 1814, new Insets(935, 2664, 935, 2664), herma));                        //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5080", 2976, 1202, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5081", 5952, 2405, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5082", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));                                     //$NON-NLS-1$
        // An odd horizontal gap of 155: 779 + 3 × 3344 + 2 × 155 + 779 = 11900.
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
        // The horizontal gap (566) exceeds the vertical gap (226), the reverse of most rows.
        labels.add(new LabelFormat("Labels.Herma.5116", 2777, 566, 566, 226, new Insets(595, 1218, 595, 1218), herma));                         //$NON-NLS-1$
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
        labels.add(new LabelFormat("Labels.Herma.5158", 1927, 16837, 0, 0, new Insets(0, 1133, 0, 1133), herma));                               //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5159", 3344, 16837, 0, 0, new Insets(0, 935, 0, 935), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5160", 10885, 1927, 0, 0, new Insets(708, 510, 708, 510), herma));                           //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5165", 1927, 16837, 0, 0, new Insets(0, 1133, 0, 1133), herma));                              //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.5167", 3571, 16837, 0, 0, new Insets(0, 595, 0, 595), herma));                                //$NON-NLS-1$
        // This key appears again on the next row with different dimensions. How many entries
        // survive in the set depends on LabelFormat's ordering.
        labels.add(new LabelFormat("Labels.Herma.6871", 2381, 3968, 0, 0, new Insets(963, 0, 963, 0), herma));                                 //$NON-NLS-1$
        labels.add(new LabelFormat("Labels.Herma.6871", 2976, 5300, 0, 0, new Insets(935, 0, 935, 0), herma));                                 //$NON-NLS-1$
        // Both gaps are non-zero and the insets are equal on all sides: 1133 + 2 × 4422 + 793 +
        // 1133 = 11903 across.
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
        // Passes its own page format, so this sheet is laid out on A5 rather than the
        // manufacturer's A4 default. 8418 × 11905 twips is exactly A5 (148 × 210 mm), so the label
        // covers the whole A5 page.
        labels.add(new LabelFormat("Labels.Herma.8690", 8418, 11905, 0, 0, new Insets(0, 0, 0, 0), herma, PageFormat.A5));                     //$NON-NLS-1$
        // Takes an extra integer argument before the page format and lays out on A3. 23811 is 420
        // mm in twips (2 × 11905 + 1), and 16837 is the A3 height, so the label is a full A3 page.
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
        // Rows from here on carry no NON-NLS marker, unlike those above, although their keys are
        // used the same way.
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
        // 241 + 10 × 1009 + 9 × 147 + 241 = 11895, ten columns across the A4 width.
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
        // Height 958 here, where neighbouring rows of this width use 959; each row's numbers are
        // independent.
        labels.add(new LabelFormat("Labels.Herma.10901", 2016, 958, 144, 0, new Insets(740, 624, 740, 624), herma));
        labels.add(new LabelFormat("Labels.Herma.10902", 2592, 1200, 144, 0, new Insets(1218, 552, 1218, 552), herma));
        labels.add(new LabelFormat("Labels.Herma.10903", 3600, 1679, 144, 0, new Insets(858, 408, 858, 408), herma));
        labels.add(new LabelFormat("Labels.Herma.10905", 3968, 2040, 0, 0, new Insets(255, 0, 255, 0), herma));
        labels.add(new LabelFormat("Labels.Herma.10906", 3968, 2405, 0, 0, new Insets(0, 0, 0, 0), herma));
        labels.add(new LabelFormat("Labels.Herma.10907", 5472, 2399, 0, 0, new Insets(1218, 480, 1218, 480), herma));
        labels.add(new LabelFormat("Labels.Herma.10908", 5952, 2721, 0, 0, new Insets(255, 0, 255, 0), herma));
        labels.add(new LabelFormat("Labels.Herma.10909", 5952, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));
        labels.add(new LabelFormat("Labels.Herma.10910", 11905, 8418, 0, 0, new Insets(0, 0, 0, 0), herma));
        labels.add(new LabelFormat("Labels.Herma.10911", 11905, 16837, 0, 0, new Insets(0, 0, 0, 0), herma));
    }

    /**
     * Protected, so only this class, its package and subclasses create manufacturers. The name is
     * stored already translated, so later readers get display text, not the key. Each instance
     * starts with its own empty TreeSet. Its labels therefore need an ordering LabelFormat
     * supplies; without one the first add would fail.
     */
    protected LabelManufacturer(String name, PageFormat pageFormat) {
        this.name = LabelTranslator.translate(name);
        // A sorted set removes duplicates by comparison and orders the labels for display without
        // any sorting step elsewhere.
        labels = new TreeSet<>();
        this.pageFormat = pageFormat;
    }

}
