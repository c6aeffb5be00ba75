/*
 * Holds icons, most named for chart kinds, as interface constants, each loaded once through
 * DesignerApp.getImageIcon from a resource path. Interface fields are implicitly public, static
 * and final, so they are all created together, in declaration order, when the interface is first
 * initialized, and a class implementing DialogIcons can use them without qualification. The groups
 * differ by folder and file suffix: files ending _16 under jfc/small, files ending _32 under
 * large, unsuffixed files directly under jfc, and one file under messages.
 */
package com.inet.designer.dialog;

import javax.swing.ImageIcon;

import com.inet.designer.DesignerApp;

/**
 * Callers read these fields by name, so renaming one breaks every user; the file path can change
 * without affecting them.
 */
public interface DialogIcons {

    /**
     * Small variants, about one per chart family, each taken from jfc/small with a _16 suffix; the
     * field name is the file's base name without its ch prefix.
     */
    ImageIcon smallBar2D = DesignerApp.getImageIcon( "jfc/small/chBar2D_16.gif" );

    ImageIcon smallLine = DesignerApp.getImageIcon( "jfc/small/chLine_16.gif" );

    ImageIcon smallArea2DStacked = DesignerApp.getImageIcon( "jfc/small/chArea2DStacked_16.gif" );

    ImageIcon smallPie2D = DesignerApp.getImageIcon( "jfc/small/chPie2D_16.gif" );

    ImageIcon small3DQuader = DesignerApp.getImageIcon( "jfc/small/ch3DQuader_16.gif" );

    ImageIcon small3DSurface = DesignerApp.getImageIcon( "jfc/small/ch3DSurface_16.gif" );

    ImageIcon smallScatter = DesignerApp.getImageIcon( "jfc/small/chScatter_16.gif" );

    ImageIcon smallPolarStacked = DesignerApp.getImageIcon( "jfc/small/chPolarStacked_16.gif" );

    ImageIcon smallStock = DesignerApp.getImageIcon( "jfc/small/chStock_16.gif" );

    ImageIcon smallGantt = DesignerApp.getImageIcon( "jfc/small/chGantt_16.gif" );

    ImageIcon small3DConnectedGroups = DesignerApp.getImageIcon( "jfc/small/ch3DConnectedGroups_16.gif" );

    ImageIcon small3DConnectedSeries = DesignerApp.getImageIcon( "jfc/small/ch3DConnectedSeries_16.gif" );

    ImageIcon small3DFloatingCubes = DesignerApp.getImageIcon( "jfc/small/ch3DFloatingCubes_16.gif" );

    ImageIcon smallBubble = DesignerApp.getImageIcon( "jfc/small/chBubble_16.gif" );

    ImageIcon smallRing2D = DesignerApp.getImageIcon( "jfc/small/chRing2D_16.gif" );

    /**
     * These two are PNG files, unlike the GIF files around them, so the extension in the path must
     * match the resource exactly.
     */
    ImageIcon smallContinuous = DesignerApp.getImageIcon( "jfc/small/chContinuous_16.png" );
    ImageIcon smallDiscrete = DesignerApp.getImageIcon( "jfc/small/chDiscrete_16.png" );

    /**
     * smallLineContM loads chLineCont_M_16.gif; the field name drops the underscore before M and
     * keeps the letter.
     */
    ImageIcon smallBar2DCont = DesignerApp.getImageIcon( "jfc/small/chBar2DCont_16.gif" );
    ImageIcon smallLineContM = DesignerApp.getImageIcon( "jfc/small/chLineCont_M_16.gif" );
    ImageIcon smallArea2DCont = DesignerApp.getImageIcon( "jfc/small/chArea2DCont_16.gif" );

    /**
     * Larger images, all PNG, from the large folder; each file name carries a 3 and a _32 suffix
     * that the field names leave out, e.g. largeChartPlot loads ChartPlot3_32.png.
     */
    ImageIcon largeChartType = DesignerApp.getImageIcon( "large/ChartType3_32.png" );
    ImageIcon largeChartData = DesignerApp.getImageIcon( "large/ChartData3_32.png" );
    ImageIcon largeChartGroupAxis = DesignerApp.getImageIcon( "large/ChartGroupAxis3_32.png" );
    ImageIcon largeChartSeriesAxis = DesignerApp.getImageIcon( "large/ChartSeriesAxis3_32.png" );
    ImageIcon largeChartDataAxis = DesignerApp.getImageIcon( "large/ChartDataAxis3_32.png" );
    ImageIcon largeChartPlot = DesignerApp.getImageIcon( "large/ChartPlot3_32.png" );
    ImageIcon largeChartText = DesignerApp.getImageIcon( "large/ChartText3_32.png" );
    ImageIcon largeChartColor = DesignerApp.getImageIcon( "large/ChartColor3_32.png" );
    ImageIcon largeChartCombined = DesignerApp.getImageIcon( "large/ChartCombined3_32.png" );

    /**
     * From here on, images come directly from jfc with no size suffix; a field ending in H loads
     * the file whose name ends in _H.
     */
    ImageIcon bar2DIcon = DesignerApp.getImageIcon( "jfc/chBar2D.gif" );

    ImageIcon bar2DStackedIcon = DesignerApp.getImageIcon( "jfc/chBar2DStacked.gif" );

    /**
     * The boxed bar image has a 2D form and an _H form but no 3D form in this list.
     */
    ImageIcon bar2DBoxedIcon = DesignerApp.getImageIcon( "jfc/chBar2DBoxed.gif" );

    ImageIcon bar2DBoxedHIcon = DesignerApp.getImageIcon( "jfc/chBar2DBoxed_H.gif" );

    ImageIcon bar2DPercentIcon = DesignerApp.getImageIcon( "jfc/chBar2DPercent.gif" );

    /**
     * The 3D bar images mirror the 2D ones: plain, Stacked and Percent, each followed further down
     * by an _H counterpart.
     */
    ImageIcon bar3DIcon = DesignerApp.getImageIcon( "jfc/chBar3D.gif" );

    ImageIcon bar3DStackedIcon = DesignerApp.getImageIcon( "jfc/chBar3DStacked.gif" );

    ImageIcon bar3DPercentIcon = DesignerApp.getImageIcon( "jfc/chBar3DPercent.gif" );

    ImageIcon bar2DHIcon = DesignerApp.getImageIcon( "jfc/chBar2D_H.gif" );

    ImageIcon bar2DStackedHIcon = DesignerApp.getImageIcon( "jfc/chBar2DStacked_H.gif" );

    ImageIcon bar2DPercentHIcon = DesignerApp.getImageIcon( "jfc/chBar2DPercent_H.gif" );

    ImageIcon bar3DHIcon = DesignerApp.getImageIcon( "jfc/chBar3D_H.gif" );

    ImageIcon bar3DStackedHIcon = DesignerApp.getImageIcon( "jfc/chBar3DStacked_H.gif" );

    ImageIcon bar3DPercentHIcon = DesignerApp.getImageIcon( "jfc/chBar3DPercent_H.gif" );

    /**
     * In the line family the M and H parts of a field name follow the file's _M and _H parts in
     * the same order, e.g. lineMHIcon loads chLine_M_H.gif and lineStackedMHIcon loads
     * chLineStacked_M_H.gif.
     */
    ImageIcon lineIcon = DesignerApp.getImageIcon( "jfc/chLine.gif" );

    ImageIcon lineStackedIcon = DesignerApp.getImageIcon( "jfc/chLineStacked.gif" );

    ImageIcon linePercentIcon = DesignerApp.getImageIcon( "jfc/chLinePercent.gif" );

    ImageIcon lineMIcon = DesignerApp.getImageIcon( "jfc/chLine_M.gif" );

    ImageIcon lineStackedMIcon = DesignerApp.getImageIcon( "jfc/chLineStacked_M.gif" );

    ImageIcon linePercentMIcon = DesignerApp.getImageIcon( "jfc/chLinePercent_M.gif" );

    ImageIcon lineHIcon = DesignerApp.getImageIcon( "jfc/chLine_H.gif" );

    ImageIcon lineStackedHIcon = DesignerApp.getImageIcon( "jfc/chLineStacked_H.gif" );

    ImageIcon linePercentHIcon = DesignerApp.getImageIcon( "jfc/chLinePercent_H.gif" );

    ImageIcon lineMHIcon = DesignerApp.getImageIcon( "jfc/chLine_M_H.gif" );

    ImageIcon lineStackedMHIcon = DesignerApp.getImageIcon( "jfc/chLineStacked_M_H.gif" );

    ImageIcon linePercentMHIcon = DesignerApp.getImageIcon( "jfc/chLinePercent_M_H.gif" );

    /**
     * The area family lists only Stacked and Percent variants, in 2D and 3D, each paired with an
     * _H file.
     */
    ImageIcon area2DStackedIcon = DesignerApp.getImageIcon( "jfc/chArea2DStacked.gif" );

    ImageIcon area2DPercentIcon = DesignerApp.getImageIcon( "jfc/chArea2DPercent.gif" );

    ImageIcon area3DStackedIcon = DesignerApp.getImageIcon( "jfc/chArea3DStacked.gif" );

    ImageIcon area3DPercentIcon = DesignerApp.getImageIcon( "jfc/chArea3DPercent.gif" );

    ImageIcon area2DStackedHIcon = DesignerApp.getImageIcon( "jfc/chArea2DStacked_H.gif" );

    ImageIcon area2DPercentHIcon = DesignerApp.getImageIcon( "jfc/chArea2DPercent_H.gif" );

    ImageIcon area3DStackedHIcon = DesignerApp.getImageIcon( "jfc/chArea3DStacked_H.gif" );

    ImageIcon area3DPercentHIcon = DesignerApp.getImageIcon( "jfc/chArea3DPercent_H.gif" );

    /**
     * Pie and ring images have no _H variants; pie3DMultiIcon is the only Multi file in the list.
     */
    ImageIcon pie2DIcon = DesignerApp.getImageIcon( "jfc/chPie2D.gif" );

    ImageIcon pie3DIcon = DesignerApp.getImageIcon( "jfc/chPie3D.gif" );

    ImageIcon pie3DMultiIcon = DesignerApp.getImageIcon( "jfc/chPie3DMulti.gif" );

    ImageIcon ring2DIcon = DesignerApp.getImageIcon( "jfc/chRing2D.gif" );

    ImageIcon ring3DIcon = DesignerApp.getImageIcon( "jfc/chRing3D.gif" );

    /**
     * For these 3D images the field name moves 3D to the end while the file keeps it after ch,
     * e.g. cone3DIcon loads ch3DCone.gif.
     */
    ImageIcon quader3DIcon = DesignerApp.getImageIcon( "jfc/ch3DQuader.gif" );

    ImageIcon pyramid3DIcon = DesignerApp.getImageIcon( "jfc/ch3DPyramid.gif" );

    ImageIcon cone3DIcon = DesignerApp.getImageIcon( "jfc/ch3DCone.gif" );

    ImageIcon cylinder3DIcon = DesignerApp.getImageIcon( "jfc/ch3DCylinder.gif" );

    ImageIcon octagon3DIcon = DesignerApp.getImageIcon( "jfc/ch3DOctagon.gif" );

    ImageIcon corncut3DIcon = DesignerApp.getImageIcon( "jfc/ch3DCorncut.gif" );

    ImageIcon floatingCubes3DIcon = DesignerApp.getImageIcon( "jfc/ch3DFloatingCubes.gif" );

    /**
     * The surface images come in three forms: plain, Solid and Honeycomb.
     */
    ImageIcon surface3DIcon = DesignerApp.getImageIcon( "jfc/ch3DSurface.gif" );

    ImageIcon surfaceSolid3DIcon = DesignerApp.getImageIcon( "jfc/ch3DSurfaceSolid.gif" );

    ImageIcon surfaceHoneycomb3DIcon = DesignerApp.getImageIcon( "jfc/ch3DSurfaceHoneycomb.gif" );

    ImageIcon connectedSeries3DIcon = DesignerApp.getImageIcon( "jfc/ch3DConnectedSeries.gif" );

    ImageIcon connectedGroups3DIcon = DesignerApp.getImageIcon( "jfc/ch3DConnectedGroups.gif" );

    /**
     * Polar, bubble, scatter, stock and gantt images; stockOCIcon loads chStock_OC.gif, folding
     * _OC into the field name the same way _H is folded.
     */
    ImageIcon polarIcon = DesignerApp.getImageIcon( "jfc/chPolar.gif" );

    ImageIcon polarStackedIcon = DesignerApp.getImageIcon( "jfc/chPolarStacked.gif" );

    ImageIcon bubbleIcon = DesignerApp.getImageIcon( "jfc/chBubble.gif" );

    ImageIcon scatterIcon = DesignerApp.getImageIcon( "jfc/chScatter.gif" );

    ImageIcon stockIcon = DesignerApp.getImageIcon( "jfc/chStock.gif" );

    ImageIcon stockOCIcon = DesignerApp.getImageIcon( "jfc/chStock_OC.gif" );

    ImageIcon ganttIcon = DesignerApp.getImageIcon( "jfc/chGantt.gif" );

    /**
     * Continuous images: every Date and Number variant is listed directly before its _H
     * counterpart, for the area, bar, stacked bar and line families.
     */
    ImageIcon areaContDateIcon = DesignerApp.getImageIcon( "jfc/chAreaContDate.gif" );

    ImageIcon areaContDateHIcon = DesignerApp.getImageIcon( "jfc/chAreaContDate_H.gif" );

    ImageIcon areaContNumberIcon = DesignerApp.getImageIcon( "jfc/chAreaContNumber.gif" );

    ImageIcon areaContNumberHIcon = DesignerApp.getImageIcon( "jfc/chAreaContNumber_H.gif" );

    ImageIcon barContDateIcon = DesignerApp.getImageIcon( "jfc/chBarContDate.gif" );

    ImageIcon barContDateHIcon = DesignerApp.getImageIcon( "jfc/chBarContDate_H.gif" );

    ImageIcon barContNumberIcon = DesignerApp.getImageIcon( "jfc/chBarContNumber.gif" );

    ImageIcon barContNumberHIcon = DesignerApp.getImageIcon( "jfc/chBarContNumber_H.gif" );

    ImageIcon barContStackedDateIcon = DesignerApp.getImageIcon( "jfc/chBarContStackedDate.gif" );

    ImageIcon barContStackedDateHIcon = DesignerApp.getImageIcon( "jfc/chBarContStackedDate_H.gif" );

    ImageIcon barContStackedNumberIcon = DesignerApp.getImageIcon( "jfc/chBarContStackedNumber.gif" );

    ImageIcon barContStackedNumberHIcon = DesignerApp.getImageIcon( "jfc/chBarContStackedNumber_H.gif" );

    ImageIcon lineContDateIcon = DesignerApp.getImageIcon( "jfc/chLineContDate.gif" );

    ImageIcon lineContDateHIcon = DesignerApp.getImageIcon( "jfc/chLineContDate_H.gif" );

    ImageIcon lineContNumberIcon = DesignerApp.getImageIcon( "jfc/chLineContNumber.gif" );

    ImageIcon lineContNumberHIcon = DesignerApp.getImageIcon( "jfc/chLineContNumber_H.gif" );

    /**
     * The combined images have no _H variants; X and Y are copied straight from the file names.
     */
    ImageIcon combinedLayerXIcon = DesignerApp.getImageIcon( "jfc/chCombinedLayerX.gif" );

    ImageIcon combinedLayerYIcon = DesignerApp.getImageIcon( "jfc/chCombinedLayerY.gif" );

    ImageIcon combinedXIcon = DesignerApp.getImageIcon( "jfc/chCombinedX.gif" );

    ImageIcon combinedYIcon = DesignerApp.getImageIcon( "jfc/chCombinedY.gif" );

    /**
     * The only image loaded from the messages folder; it is a PNG with a _32 suffix.
     */
    ImageIcon warningIcon = DesignerApp.getImageIcon( "messages/warning_32.png" );
}
