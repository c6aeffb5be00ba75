/*
 * Records Java2D drawing calls as a list of command objects, each tagged with the id of the
 * graphics it was issued on, and later replays them onto a real Graphics2D, writes them to a
 * binary stream, or rebuilds them from such a stream. Transforms and clips are kept in side maps
 * and referenced by integer ids; those maps are not part of the stream, so a reader must already
 * hold matching entries. During replay, layer commands are held back until a fill or draw shows
 * that the layer paints something, and layers that never do are cut out of the stored list. Four
 * small suppliers let a replay filter read the current transform, clip, paint and stroke of the
 * graphics that is active at that moment.
 */
package com.inet.graphics.buffered;

import com.inet.annotations.InternalApi;
import com.inet.cache.image.RenderingHintLowerImage;
import com.inet.classloader.ObjectStreams;
import com.inet.graphics.buffered.BufferedGraphicsCommand.MethodNames;
import com.inet.shared.utils.BlendComposite;
import com.inet.shared.utils.HashBiMap;
import com.inet.shared.utils.LayerGraphics2D;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.imageio.ImageIO;

/**
 * The BufferedGraphicsProvider class allows to store all Graphics2D commands in a buffered mode. Afterwards, those
 * commands can be reproduced on a specified graphics implementation using
 * {@link com.inet.graphics.buffered.BufferedGraphicsProvider#drawTo(Graphics2D)} or
 * {@link com.inet.graphics.buffered.BufferedGraphicsProvider#drawTo(Graphics2D, GraphicsFilter)}.
 * <br>
 *
 */
@InternalApi
public class BufferedGraphicsProvider {

    /**
     * Ordered recording of all commands. drawTo replaces it with a shorter list when it drops
     * layers that never draw, so a list obtained earlier from getList may no longer be the one in
     * use.
     */
    private List<BufferedGraphicsCommand> commands;

    /**
     * The ID counter is used to generate unique IDs for new additional graphics.
     */
    private int graphicsIdCounter = 0;

    /**
     * Map to reference to transforms.
     */
    private HashBiMap<GraphicsObjectID, AffineTransform> transformMap = new HashBiMap<>();

    /**
     * Map to reference to clips.
     */
    private Map<Integer, BGClip> clipMap = new HashMap<>();

    /**
     * Creates a new instance of the buffered graphics provider.
     */
    public BufferedGraphicsProvider() {
        commands = new ArrayList<>();
    }

    /**
     * Adds a new command to the buffered commands.
     *
     * @param bufferedgraphicscommand The command to add.
     */
    public void add(final BufferedGraphicsCommand bufferedgraphicscommand) {
        // Appends at the end; order matters because replay and the stream follow list order, and
        // layer handling pairs each ADDLAYER with a later DRAWLAYER.
        commands.add(bufferedgraphicscommand);
    }

    /**
     * Adds a new command to the buffered commands.
     *
     * @param id    The ID of the graphics item.
     * @param name  The name of the command.
     * @param param The parameters of the command.
     */
    public void add(final int id, final MethodNames name, final Object... param) {
        // The id tells replay which graphics the command runs on: 0 is the root graphics, other
        // ids refer to graphics registered by CREATE commands.
        commands.add(new BufferedGraphicsCommand(id, name, param));
    }

    /**
     * Generates and returns a new ID for a new additional graphics.
     *
     * @return The generated ID (ascending)
     */
    public int getNextGraphicsId() {
        // Pre-increment, so the first id handed out is 1; key 0 stays with the root graphics that
        // drawTo and readFrom register at the start.
        return ++graphicsIdCounter;
    }

    /**
     * Adds a transform and returns its key.<br>
     *
     * @param transform The transform to add.
     */
    public GraphicsObjectID addToTransformMap(final AffineTransform transform) {
        // The key is the current entry count, so keys run 0, 1, 2 and so on as long as nothing is
        // removed; with two transforms stored, the next one gets key 2.
        final GraphicsObjectID key = new GraphicsObjectID(transformMap.size());
        transformMap.put(key, transform);
        return key;
    }

    /**
     * Returns the key of this transform.<br>
     *
     * @param transform The transform to look up.
     */
    public GraphicsObjectID getFromTransformMap(final AffineTransform transform) {
        // Reverse lookup through the bidirectional map; readFrom resolves SET_TRANSFORM ids
        // through the forward direction of this same map.
        return transformMap.getKey(transform);
    }

    /**
     * Adds a clip.
     *
     * @param shape The shape to add.
     * @return The ID of the clip.
     */
    public Integer addToClipMap(Shape shape) {
        // Ids are sequential like the transform keys: with three clips stored, the new one gets id
        // 3.
        final Integer id = Integer.valueOf(clipMap.size());
        // A BGClip passed in must already carry exactly that next id; for example, a BGClip with
        // id 2 arriving when three clips exist throws, since its id would not match its slot.
        if (shape instanceof BGClip) {
            final BGClip bgClip = (BGClip)shape;
            if (!id.equals(bgClip.getId())) {
                throw new IllegalStateException("Inconsistent clip state: ID " + id + " vs. ID " + bgClip.getId());
            }
            // Unwraps the shape so a stored BGClip never wraps another BGClip.
            shape = bgClip.getShape();
        }
        clipMap.put(id, new BGClip(shape, id));
        return id;
    }

    /**
     * Returns the clip with this ID.
     *
     * @param id The ID of the clip.
     * @return The clip.
     */
    public BGClip getClipFromMap(Integer id) {
        // Returns null for an id that was never added.
        return clipMap.get(id);
    }

    /**
     * Returns if the clip with this ID is available.
     *
     * @param id The ID of the clip.
     * @return True if the clip is available.
     */
    public boolean hasClipInMap(Integer id) {
        return clipMap.containsKey(id);
    }

    /**
     * Draws all commands onto the given graphics instance.
     * The graphics instance is wrapped in a {@link LayerGraphics2D LayerGraphics2D} to be able to handle layers.
     *
     * @param graphics2d The graphics instance to draw the commands on.
     * @see #drawTo(Graphics2D, GraphicsFilter)
     */
    public void drawTo(final Graphics2D graphics2d) {
        // A null filter lets every command through.
        drawTo(graphics2d, null);
    }

    /**
     * Draws all, or an filtered list of commands onto the given graphics instance.
     * The graphics instance is wrapped in a {@link LayerGraphics2D LayerGraphics2D} to be able to handle layers.<br>
     * Commands inside a layer are held back until the first fill or draw command of that layer
     * (determined by the method name, for example {@code *fill*} or {@code *draw*}); a layer without
     * any such command is skipped entirely.
     *
     * @param graphics2d The graphics instance to draw the commands on.
     * @param filter     The filter deciding which commands are run, may be <code>null</code> to run all.
     */
    public void drawTo(final Graphics2D graphics2d, final GraphicsFilter filter) {
        // Replay-local registry from graphics id to the LayerGraphics2D that commands with that id
        // run on; key 0 is the root, later keys come from CREATE commands.
        Map<Integer, Graphics2D> graphicsMap = new HashMap<>();
        LayerGraphics2D layerGraphics2D = new LayerGraphics2D();
        // A LayerGraphics2D passed in is used directly; if it has no target yet it gets the
        // graphics of a 1x1 ARGB image, so drawing calls have somewhere to go.
        if (graphics2d instanceof LayerGraphics2D) {
            layerGraphics2D = (LayerGraphics2D)graphics2d;
            if (!layerGraphics2D.hasGraphics()) {
                layerGraphics2D.setGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics());
            }
        } else {
            // Any other graphics is wrapped so that ADDLAYER and DRAWLAYER commands can be
            // replayed on it.
            layerGraphics2D.setGraphics(graphics2d);
        }
        int currentGraphicsId = 0;
        graphicsMap.put(currentGraphicsId, layerGraphics2D);
        // The suppliers start on the passed-in graphics and are rebound to the active
        // LayerGraphics2D whenever a command's id differs from the current one.
        final TransformSupplier transformSupplier = new TransformSupplier(graphics2d);
        final ClipSupplier clipSupplier = new ClipSupplier(graphics2d);
        final PaintSupplier paintSupplier = new PaintSupplier(graphics2d);
        final StrokeSupplier strokeSupplier = new StrokeSupplier(graphics2d);
        // Indices of ADDLAYER commands still waiting for a first fill or draw; while it is empty,
        // commands run one by one as they are reached.
        LinkedList<Integer> addLayerIndexes = new LinkedList<>();

        // Stack of transform maps: the bottom is a copy of transformMap, and each ADDLAYER pushes
        // a copy of the top, so entries added inside a layer vanish at its DRAWLAYER. Commands run
        // against the top map.
        LinkedList<Map<GraphicsObjectID, AffineTransform>> transformMapDepth = new LinkedList<>();
        transformMapDepth.add(new HashMap<>(transformMap));
        // Same stack scheme for clips, starting from a copy of clipMap, so replay does not alter
        // the provider's own clip map.
        LinkedList<Map<Integer, Shape>> clipMapDepth = new LinkedList<>();
        clipMapDepth.add(new HashMap<>(clipMap));


        // commands.size() is read again each round because the list can shrink inside the loop.
        for (int i = 0; i < commands.size(); i++) {
            final BufferedGraphicsCommand command = commands.get(i);

            // An ADDLAYER is only remembered here; it runs later, together with its layer's
            // content, once a fill or draw is reached.
            if (command.getName() == MethodNames.ADDLAYER) {
                // Add the addLayer index to the list.
                addLayerIndexes.add(i);
            } else if (command.getName() == MethodNames.DRAWLAYER && !addLayerIndexes.isEmpty()) {
                // Reaching a DRAWLAYER while indices are pending means no fill or draw has
                // appeared since the most recent ADDLAYER, because any such command clears the
                // whole list.
                final Integer last = addLayerIndexes.pollLast();

                if (last != null) { // The layer contains no draw command, so remove it from the list.
                    // Builds a copy without the empty layer, from its ADDLAYER through this
                    // DRAWLAYER inclusive; e.g. ADDLAYER at 5, SET_COLOR at 6 and DRAWLAYER at 7
                    // remove three commands, and the former index 8 becomes index 5.
                    List<BufferedGraphicsCommand> newCommand =
                            new ArrayList<>(commands.size() - (i - last.intValue() + 1));
                    newCommand.addAll(commands.subList(0, last.intValue()));
                    newCommand.addAll(commands.subList(i + 1, commands.size()));

                    // The provider's list itself is replaced, so the removal persists for later
                    // drawTo, writeTo, dump and getList calls.
                    commands = newCommand;
                    // After the loop increment, scanning resumes at index last, which now holds
                    // the first command after the removed DRAWLAYER. An outer pending ADDLAYER
                    // keeps its index, since pending indices ascend and it lies before last.
                    i = last.intValue() - 1; // Next round we are one beyond the last index, that we want (skip the drawLayer command).
                }
            } else {
                final int start;
                final int end;
                // Outside any pending layer a command runs alone, including a DRAWLAYER whose
                // ADDLAYER was already replayed.
                if (addLayerIndexes.isEmpty()) {
                    start = i;
                    end = i;
                } else {
                    if (isFillOrDraw(command)) { // Replay the pending layer commands up to this draw or fill command.
                        // Replays from the outermost pending ADDLAYER, so nested layers opened
                        // before this draw run too, along with every state command in between.
                        start = addLayerIndexes.getFirst();
                        end = i;
                        addLayerIndexes.clear();
                    } else {
                        // Non-drawing commands inside a pending layer wait; they are replayed
                        // later by index, or removed together with the layer.
                        continue;
                    }
                }

                for (int j = start; j <= end; j++) {
                    final BufferedGraphicsCommand localCommand = commands.get(j);
                    final int localGraphicsId = localCommand.getId();
                    // Switching graphics rebinds the suppliers; the id must already be registered,
                    // otherwise the map lookup yields null.
                    if (localGraphicsId != currentGraphicsId) {
                        currentGraphicsId = localGraphicsId;
                        layerGraphics2D = (LayerGraphics2D)graphicsMap.get(currentGraphicsId);
                        transformSupplier.setGraphics(layerGraphics2D);
                        clipSupplier.setGraphics(layerGraphics2D);
                        paintSupplier.setGraphics(layerGraphics2D);
                        strokeSupplier.setGraphics(layerGraphics2D);
                    }

                    // The CREATE command only registers a new graphics derived from the current one.
                    if (localCommand.getName() == MethodNames.CREATE) {
                        // The child is derived from the active graphics and stored under key
                        // graphicsMap.size(): the first CREATE gets key 1, the second key 2, and
                        // so on. CREATE bypasses the filter so that later ids still resolve.
                        LayerGraphics2D newG = (LayerGraphics2D)layerGraphics2D.create();
                        graphicsMap.put(graphicsMap.size(), newG);
                        continue;
                    }

                    // Commands rejected by the filter are skipped entirely, including their effect
                    // on the layer map stacks.
                    if (filter == null || filter.canDraw(localCommand, transformSupplier, clipSupplier, paintSupplier, strokeSupplier)) {
                        if (localCommand.getName() == MethodNames.ADDLAYER) {
                            // Pushes before running, so the layer starts with the enclosing maps
                            // and its own additions stay local to it.
                            transformMapDepth.addLast(new HashMap<>(transformMapDepth.getLast()));
                            clipMapDepth.addLast(new HashMap<>(clipMapDepth.getLast()));
                        }
                        // Runs against the top maps, so id lookups see the innermost layer's
                        // copies.
                        localCommand.run(layerGraphics2D, transformMapDepth.getLast(), clipMapDepth.getLast());
                        if (localCommand.getName() == MethodNames.DRAWLAYER) {
                            // Pops after running, so the DRAWLAYER itself still sees the layer's
                            // maps.
                            transformMapDepth.pollLast();
                            clipMapDepth.pollLast();
                        }
                        if (localCommand.getName() == MethodNames.ADDLAYER) {
                            // Records the transform the graphics has right after the layer was
                            // opened, keyed by this command's graphics id, in the layer's own map.
                            transformMapDepth.getLast().put(new GraphicsObjectID(localGraphicsId),
                                                            layerGraphics2D.getTransform());
                        }
                    }
                }
            }
        }
    }

    private boolean isFillOrDraw(final BufferedGraphicsCommand command) {
        // Classifies by the enum constant's toString text: any text containing FILL or DRAW
        // counts, so renaming a constant can change whether it releases a held-back layer.
        final String name = command.getName().toString();
        return name.contains("FILL") || name.contains("DRAW");
    }

    /**
     * Creates a binary stream of commands and writes them to the given output destination.<br>
     * The output stream contains all graphics id's, so that several graphics objects are supported.
     * Note that the transform and clip map will not be present in the stream.
     *
     * @param output The output destination for the binary data stream.
     * @throws IOException The stream could not be written.
     */
    public void writeTo(final DataOutput output) throws IOException {
        // lastId starts at 0, so commands of the root graphics need no switch marker at the start
        // of the stream.
        int lastId = 0;
        // Iterates a snapshot, so the written sequence stays fixed even if the live list changes
        // meanwhile.
        final List<BufferedGraphicsCommand> stable = new ArrayList<>(commands);
        for (int i = 0; i < stable.size(); i++) {
            final BufferedGraphicsCommand command = stable.get(i);

            final int id = command.getId();
            // A switch marker is written only when the id changes; ids 0, 0, 1, 0 give command,
            // command, switch 1, command, switch 0, command.
            if (id != lastId) {
                // Markers and commands are identified by enum ordinal, so reordering MethodNames
                // changes the stream format.
                output.writeInt(MethodNames.GRAPHICS_SWITCH.ordinal());
                output.writeInt(id);
                lastId = id;
            }

            command.writeTo(output);
        }
        // END_FLAG terminates the stream; readFrom stops reading there.
        output.writeInt(MethodNames.END_FLAG.ordinal());
    }

    /**
     * Read commands from stream and create the corresponding Graphics2D commands.<br>
     * The transform and clip map will not be present in the stream.
     *
     * @param input            The input stream with all commands.
     * @param bufferedGraphics The graphics the read commands are applied to.
     */
    public void readFrom(final DataInput input, final BufferedGraphics2D bufferedGraphics) {
        // Reader-side registry mirroring the one in drawTo: key 0 is the given graphics, CREATE
        // adds keys 1, 2 and so on.
        final Map<Integer, BufferedGraphics2D> graphicsMap = new HashMap<>();
        graphicsMap.put(Integer.valueOf(0), bufferedGraphics);
        BufferedGraphics2D currentGraphics = bufferedGraphics;
        int graphicCounter = 0;
        try {
            // Drawing mode is on only while the stream is read; the finally block turns it off on
            // the starting graphics even when reading fails.
            currentGraphics.setDrawing(true);
            boolean run = true;
            while (run) {
                // The ordinal indexes values(), so writer and reader must use the same enum; an
                // ordinal outside its range throws ArrayIndexOutOfBoundsException.
                final MethodNames nameOfMethod = MethodNames.values()[input.readInt()];
                switch (nameOfMethod) {
                    case END_FLAG:
                        run = false;
                        // continue re-checks the loop condition, which is now false, and leaves
                        // the loop.
                        continue;
                    case GRAPHICS_SWITCH:
                        // The id must have been created earlier in the same stream; writeTo emits
                        // this marker before the first command of another graphics.
                        currentGraphics = graphicsMap.get(Integer.valueOf(input.readInt()));
                        break;
                    case CREATE:
                        // The counter increments before use, so the first created graphics is
                        // stored under key 1, matching the keys drawTo assigns.
                        graphicCounter++;
                        BufferedGraphics2D newG = (BufferedGraphics2D)currentGraphics.create();
                        graphicsMap.put(graphicCounter, newG);
                        break;
                    case SET_PAINT_CUSTOM:
                        // Paints other than the dedicated kinds arrive as a length-prefixed
                        // serialized object.
                        Paint customPaint = (Paint)readObject2(input);
                        currentGraphics.setPaint(customPaint);
                        break;
                    case ADD_RENDERING_HINTS:
                        currentGraphics.addRenderingHints(readRenderingHints(input));
                        break;
                    case CLEAR_RECT:
                        // Java evaluates arguments left to right, so the four ints are taken in
                        // stream order x, y, width, height; every case here relies on that order.
                        currentGraphics.clearRect(input.readInt(), input.readInt(), input.readInt(), input.readInt());
                        break;
                    case CLIP:
                        currentGraphics.clip(readShape(input));
                        break;
                    case CLIP_RECT:
                        currentGraphics.clipRect(input.readInt(), input.readInt(), input.readInt(), input.readInt());
                        break;
                    case COPY_AREA:
                        currentGraphics.copyArea(input.readInt(), input.readInt(), input.readInt(), input.readInt(),
                                                 input.readInt(), input.readInt());
                        break;
                    case DISPOSE:
                        currentGraphics.dispose();
                        break;
                    case DRAW:
                        currentGraphics.draw(readShape(input));
                        break;
                    case DRAW_ARC:
                        currentGraphics.drawArc(input.readInt(), input.readInt(), input.readInt(), input.readInt(),
                                                input.readInt(), input.readInt());
                        break;
                    case DRAW_IMAGE_WITH_BG:
                        // The image bytes come first, then x and y, then the background color.
                        currentGraphics.drawImage(readImage(input), input.readInt(), input.readInt(),
                                                  readColor(input), null);
                        break;
                    case DRAW_IMAGE_WITH_BUFF_IMG:
                        // The decoded image must be a BufferedImage; no image operation is
                        // carried, so null is passed.
                        currentGraphics.drawImage((BufferedImage)readImage(input), null, input.readInt(),
                                                  input.readInt());
                        break;
                    case DRAW_IMAGE_WITH_CORNER:
                        currentGraphics.drawImage(readImage(input), input.readInt(), input.readInt(), input.readInt(),
                                                  input.readInt(), input.readInt(), input.readInt(), input.readInt(),
                                                  input.readInt(), null);
                        break;
                    case DRAW_IMAGE_WITH_CORNER_AND_BG:
                        currentGraphics.drawImage(readImage(input), input.readInt(), input.readInt(), input.readInt(),
                                                  input.readInt(), input.readInt(), input.readInt(), input.readInt(),
                                                  input.readInt(), readColor(input), null);
                        break;
                    case DRAW_IMAGE_WITH_OBS:
                        currentGraphics.drawImage(readImage(input), input.readInt(), input.readInt(), null);
                        break;
                    case DRAW_IMAGE_WITH_SIZE:
                        currentGraphics.drawImage(readImage(input), input.readInt(), input.readInt(), input.readInt(),
                                                  input.readInt(), null);
                        break;
                    case DRAW_IMAGE_WITH_SIZE_AND_BG:
                        currentGraphics.drawImage(readImage(input), input.readInt(), input.readInt(), input.readInt(),
                                                  input.readInt(), readColor(input), null);
                        break;
                    case DRAW_IMAGE_WITH_XFORM:
                        currentGraphics.drawImage(readImage(input), readAffineTransform(input), null);
                        break;
                    case DRAW_LINE:
                        currentGraphics.drawLine(input.readInt(), input.readInt(), input.readInt(), input.readInt());
                        break;
                    case DRAW_OVAL:
                        currentGraphics.drawOval(input.readInt(), input.readInt(), input.readInt(), input.readInt());
                        break;
                    case DRAW_POLYGON:
                        // Each array is its own count followed by values; the trailing int is the
                        // point count passed to drawPolygon.
                        currentGraphics.drawPolygon(readIntArray(input), readIntArray(input), input.readInt());
                        break;
                    case DRAW_POLYLINE:
                        currentGraphics.drawPolyline(readIntArray(input), readIntArray(input), input.readInt());
                        break;
                    case DRAW_RENDERABLE_IMAGE:
                        // the stream holds the image as pixels, which are drawn as a rendered image
                        currentGraphics.drawRenderedImage((RenderedImage)readImage(input),
                                                          readAffineTransform(input));
                        break;
                    case DRAW_RENDERED_IMAGE:
                        currentGraphics.drawRenderedImage((RenderedImage)readImage(input), readAffineTransform(input));
                        break;
                    case DRAW_ROUND_RECT:
                        currentGraphics.drawRoundRect(input.readInt(), input.readInt(), input.readInt(), input.readInt(),
                                                      input.readInt(), input.readInt());
                        break;
                    case DRAW_STRING_WITH_INT:
                        // Text is stored in the modified UTF-8 form read by DataInput.readUTF.
                        currentGraphics.drawString(input.readUTF(), input.readInt(), input.readInt());
                        break;
                    case DRAW_STRING_WITH_FLOAT:
                        currentGraphics.drawString(input.readUTF(), input.readFloat(), input.readFloat());
                        break;
                    case FILL:
                        currentGraphics.fill(readShape(input));
                        break;
                    case FILL_ARC:
                        currentGraphics.fillArc(input.readInt(), input.readInt(), input.readInt(), input.readInt(),
                                                input.readInt(), input.readInt());
                        break;
                    case FILL_OVAL:
                        currentGraphics.fillOval(input.readInt(), input.readInt(), input.readInt(), input.readInt());
                        break;
                    case FILL_POLYGON:
                        currentGraphics.fillPolygon(readIntArray(input), readIntArray(input), input.readInt());
                        break;
                    case FILL_RECT:
                        currentGraphics.fillRect(input.readInt(), input.readInt(), input.readInt(), input.readInt());
                        break;
                    case FILL_ROUND_RECT:
                        currentGraphics.fillRoundRect(input.readInt(), input.readInt(), input.readInt(), input.readInt(),
                                                      input.readInt(), input.readInt());
                        break;
                    case GET_CLIP:
                        // Only a clip id is carried; instead of acting on the graphics, a GET_CLIP
                        // command with that id is appended to this provider's own list under the
                        // current graphics' id.
                        Integer clipID = input.readInt();
                        add(currentGraphics.getId(), MethodNames.GET_CLIP, clipID);
                        break;
                    case HIT:
                        // The hit result is not used; the fields still have to be read to keep the
                        // stream aligned.
                        currentGraphics.hit(new Rectangle(input.readInt(), input.readInt(), input.readInt(),
                                                          input.readInt()), readShape(input), input.readBoolean());
                        break;
                    case ROTATE:
                        currentGraphics.rotate(input.readDouble());
                        break;
                    case ROTATE_WITH_COORDS:
                        currentGraphics.rotate(input.readDouble(), input.readDouble(), input.readDouble());
                        break;
                    case SCALE:
                        currentGraphics.scale(input.readDouble(), input.readDouble());
                        break;
                    case SETPAINT:
                        currentGraphics.setPaint(readColor(input));
                        break;
                    case SET_GRADIENT_PAINT:
                        currentGraphics.setPaint(new GradientPaint(input.readFloat(), input.readFloat(), readColor(input),
                                                                   input.readFloat(), input.readFloat(),
                                                                   readColor(input), input.readBoolean()));
                        break;
                    case SET_RADIAL_GRADIENT_PAINT:
                        currentGraphics.setPaint(new RadialGradientPaint(input.readFloat(), input.readFloat(),
                                                                         input.readFloat(), input.readFloat(),
                                                                         input.readFloat(), readFloatArray(input),
                                                                         readColorArray(input),
                                                                         MultipleGradientPaint.CycleMethod.values()[input.readInt()]));
                        break;
                    case SET_LINEAR_GRADIENT_PAINT:
                        currentGraphics.setPaint(new LinearGradientPaint(
                                new Point2D.Float(input.readFloat(), input.readFloat()),
                                new Point2D.Float(input.readFloat(), input.readFloat()), readFloatArray(input),
                                readColorArray(input), MultipleGradientPaint.CycleMethod.values()[input.readInt()],
                                MultipleGradientPaint.ColorSpaceType.values()[input.readInt()], readAffineTransform(input)));
                        break;
                    case SET_TEXTURE_PAINT:
                        // toBufferedImage passes a BufferedImage through unchanged and copies any
                        // other image into an ARGB one.
                        currentGraphics.setPaint(new TexturePaint(toBufferedImage(readImage(input)),
                                                                  new Rectangle2D.Float(input.readFloat(),
                                                                                        input.readFloat(),
                                                                                        input.readFloat(),
                                                                                        input.readFloat())));
                        break;
                    case SET_BACKGROUND:
                        currentGraphics.setBackground(readColor(input));
                        break;
                    case SET_CLIP:
                        currentGraphics.setClip(input.readInt(), input.readInt(), input.readInt(), input.readInt());
                        break;
                    case SET_CLIP_WITH_SHAPE:
                        // A flag chooses between a reference to a stored clip and an inline shape.
                        final boolean isBGClip = input.readBoolean();
                        if (isBGClip) {
                            final int id = input.readInt();
                            // Only the clip id is carried; the BGClip has no shape of its own and
                            // refers to an entry of the clip map by that id.
                            currentGraphics.setClip(new BGClip(null, Integer.valueOf(id)));
                        } else {
                            currentGraphics.setClip(readShape(input));
                        }
                        break;
                    case SET_COLOR:
                        currentGraphics.setColor(readColor(input));
                        break;
                    case SET_COMPOSITE:
                        currentGraphics.setComposite(readComposite(input));
                        break;
                    case SET_FONT:
                        currentGraphics.setFont(readFont(input));
                        break;
                    case SET_PAINT_MODE:
                        currentGraphics.setPaintMode();
                        break;
                    case SET_RENDERING_HINTS:
                        currentGraphics.setRenderingHints(readRenderingHints(input));
                        break;
                    case SET_RENDERING_HINT:
                        final Map<?, ?> hints = readRenderingHints(input);
                        // A hint that the writer does not know comes as a -1 pair and is skipped.
                        if (!hints.isEmpty()) {
                            // Only the first entry is applied; a SET_RENDERING_HINT record carries
                            // one pair.
                            final Object key = hints.keySet().toArray()[0];
                            currentGraphics.setRenderingHint((RenderingHints.Key)key, hints.get(key));
                        }
                        break;
                    case SET_STROKE:
                        // Field order is width, cap, join, miter limit, dash array, dash phase; an
                        // empty dash array arrives as null, which BasicStroke treats as a solid
                        // line.
                        currentGraphics.setStroke(new BasicStroke(input.readFloat(), input.readInt(), input.readInt(),
                                                                  input.readFloat(), readFloatArray(input),
                                                                  input.readFloat()));
                        break;
                    case SET_TRANSFORM:
                        // Resolves the id through this provider's transform map, which the stream
                        // does not carry, so the transform must already be registered here.
                        currentGraphics.setTransform(transformMap.get(new GraphicsObjectID(input.readInt())));
                        break;
                    case SET_XOR_MODE:
                        currentGraphics.setXORMode(readColor(input));
                        break;
                    case SHEAR:
                        currentGraphics.shear(input.readDouble(), input.readDouble());
                        break;
                    case TRANSFORM:
                        currentGraphics.transform(readAffineTransform(input));
                        break;
                    case TRANSLATE_WITH_DOUBLE:
                        currentGraphics.translate(input.readDouble(), input.readDouble());
                        break;
                    case TRANSLATE_WITH_INT:
                        currentGraphics.translate(input.readInt(), input.readInt());
                        break;
                    case GET_TRANSFORM:
                        // The returned transform is not used.
                        currentGraphics.getTransform();
                        break;
                    case INITIALIZE:
                        // Bounds as four doubles (x, y, width, height), followed by a transform.
                        currentGraphics.setInitialInformation(new Rectangle2D.Double(input.readDouble(),
                                                                                     input.readDouble(),
                                                                                     input.readDouble(),
                                                                                     input.readDouble()),
                                                              readAffineTransform(input));
                        break;
                    case ADDLAYER:
                        // Two flags, then the layer composite; that composite must be a blend
                        // (non-zero type byte), since an AlphaComposite fails the cast.
                        currentGraphics.addLayer(input.readBoolean(), input.readBoolean(),
                                                 (BlendComposite)readComposite(input));
                        break;
                    case DRAWLAYER:
                        // Closes the most recently opened layer.
                        currentGraphics.paintLastLayer();
                        break;
                    default:
                        // Any other constant cannot be decoded, so the stream is treated as
                        // invalid.
                        throw new IllegalStateException();
                }
            }
        } catch (IOException e) {
            // IOExceptions, including reading past the end of the data, surface as
            // IllegalStateException with the cause attached.
            throw new IllegalStateException("Konnte nicht aus dem Stream lesen:", e);
        } finally {
            bufferedGraphics.setDrawing(false);
        }
    }

    private BufferedImage toBufferedImage(final Image img) {
        if (img instanceof BufferedImage) {
            return (BufferedImage)img;
        }
        // Other images are drawn into a new ARGB image with the same width and height.
        final BufferedImage bufferedImage =
                new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        final Graphics g = bufferedImage.createGraphics();
        g.drawImage(img, 0, 0, null);

        return bufferedImage;
    }

    private Object readObject2(DataInput input) throws IOException {
        try {
            // Layout is a byte count followed by that many bytes holding one Java-serialized
            // object.
            final int size = input.readInt();
            final byte[] bytes = new byte[size];
            input.readFully(bytes);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            // A class that cannot be resolved while reading becomes an IllegalStateException.
            ObjectStreams.CacheObjectInputStream inputStream = new ObjectStreams.CacheObjectInputStream(bais);
            return inputStream.readObject();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Unknown error on reading of an object:", e);
        }
    }

    private Map<?, ?> readRenderingHints(final DataInput input) throws IOException {
        // Count of pairs; each pair is a key id followed by a value id.
        final int size = input.readInt();
        final Map<RenderingHints.Key, Object> hints = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            RenderingHints.Key key = null;
            Object value = null;
            final int keyId = input.readInt();
            final int valueId = input.readInt();
            // Both ids have already been read, so skipping keeps the stream aligned.
            if (keyId == -1 || valueId == -1) {
                continue;
            }

            // Key ids 0 to 10 map to fixed keys; e.g. the pair (3, 3) gives KEY_TEXT_ANTIALIASING
            // with VALUE_TEXT_ANTIALIAS_GASP.
            if (keyId == 0) // KEY_ANTIALIASING
            {
                key = RenderingHints.KEY_ANTIALIASING;
                if (valueId == 0) {
                    value = RenderingHints.VALUE_ANTIALIAS_ON;
                } else if (valueId == 1) {
                    value = RenderingHints.VALUE_ANTIALIAS_OFF;
                } else if (valueId == 2) {
                    value = RenderingHints.VALUE_ANTIALIAS_DEFAULT;
                }
            } else if (keyId == 1) // KEY_RENDERING
            {
                key = RenderingHints.KEY_RENDERING;
                if (valueId == 0) {
                    value = RenderingHints.VALUE_RENDER_SPEED;
                } else if (valueId == 1) {
                    value = RenderingHints.VALUE_RENDER_QUALITY;
                } else if (valueId == 2) {
                    value = RenderingHints.VALUE_RENDER_DEFAULT;
                }
            } else if (keyId == 2) // KEY_DITHERING
            {
                key = RenderingHints.KEY_DITHERING;
                if (valueId == 0) {
                    value = RenderingHints.VALUE_DITHER_DISABLE;
                } else if (valueId == 1) {
                    value = RenderingHints.VALUE_DITHER_ENABLE;
                } else if (valueId == 2) {
                    value = RenderingHints.VALUE_DITHER_DEFAULT;
                }
            } else if (keyId == 3) // KEY_TEXT_ANTIALIASING
            {
                key = RenderingHints.KEY_TEXT_ANTIALIASING;
                if (valueId == 0) {
                    value = RenderingHints.VALUE_TEXT_ANTIALIAS_ON;
                } else if (valueId == 1) {
                    value = RenderingHints.VALUE_TEXT_ANTIALIAS_OFF;
                } else if (valueId == 2) {
                    value = RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT;
                } else if (valueId == 3) {
                    value = RenderingHints.VALUE_TEXT_ANTIALIAS_GASP;
                } else if (valueId == 4) {
                    value = RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB;
                } else if (valueId == 5) {
                    value = RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HBGR;
                } else if (valueId == 6) {
                    value = RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VRGB;
                } else if (valueId == 7) {
                    value = RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VBGR;
                }
            } else if (keyId == 4) // KEY_TEXT_LCD_CONTRAST
            {
                key = RenderingHints.KEY_TEXT_LCD_CONTRAST;
                // For contrast the value id is the number itself, boxed as an Integer.
                value = valueId;
            } else if (keyId == 5) // KEY_FRACTIONALMETRICS
            {
                key = RenderingHints.KEY_FRACTIONALMETRICS;
                if (valueId == 0) {
                    value = RenderingHints.VALUE_FRACTIONALMETRICS_OFF;
                } else if (valueId == 1) {
                    value = RenderingHints.VALUE_FRACTIONALMETRICS_ON;
                } else if (valueId == 2) {
                    value = RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT;
                }
            } else if (keyId == 6) // KEY_INTERPOLATION
            {
                key = RenderingHints.KEY_INTERPOLATION;
                if (valueId == 0) {
                    value = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
                } else if (valueId == 1) {
                    value = RenderingHints.VALUE_INTERPOLATION_BILINEAR;
                } else if (valueId == 2) {
                    value = RenderingHints.VALUE_INTERPOLATION_BICUBIC;
                }
            } else if (keyId == 7) // KEY_ALPHA_INTERPOLATION
            {
                key = RenderingHints.KEY_ALPHA_INTERPOLATION;
                if (valueId == 0) {
                    value = RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED;
                } else if (valueId == 1) {
                    value = RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY;
                } else if (valueId == 2) {
                    value = RenderingHints.VALUE_ALPHA_INTERPOLATION_DEFAULT;
                }
            } else if (keyId == 8) // KEY_COLOR_RENDERING
            {
                key = RenderingHints.KEY_COLOR_RENDERING;
                if (valueId == 0) {
                    value = RenderingHints.VALUE_COLOR_RENDER_SPEED;
                } else if (valueId == 1) {
                    value = RenderingHints.VALUE_COLOR_RENDER_QUALITY;
                } else if (valueId == 2) {
                    value = RenderingHints.VALUE_COLOR_RENDER_DEFAULT;
                }
            } else if (keyId == 9) // KEY_STROKE_CONTROL
            {
                key = RenderingHints.KEY_STROKE_CONTROL;
                if (valueId == 0) {
                    value = RenderingHints.VALUE_STROKE_DEFAULT;
                } else if (valueId == 1) {
                    value = RenderingHints.VALUE_STROKE_NORMALIZE;
                } else if (valueId == 2) {
                    value = RenderingHints.VALUE_STROKE_PURE;
                }
            } else if (keyId == 10) // RenderingHintLowerImage.KEY
            {
                key = RenderingHintLowerImage.KEY;
                // Same as for contrast: the value id is stored as an Integer.
                value = valueId;
            }

            // Unknown key ids leave key null and are dropped; a known key with an unlisted value
            // id is stored with a null value.
            if (key != null) {
                hints.put(key, value);
            }
        }
        return hints;
    }

    protected Composite readComposite(final DataInput input) throws IOException {
        // Every composite begins with a type byte, a rule int and an alpha float, all read even
        // for blend composites.
        final byte type = input.readByte();
        final int method = input.readInt();
        final float alpha = input.readFloat();
        final Composite result;
        if (type == 0) {
            // Type 0 means AlphaComposite with the int as its rule constant; any other type byte
            // means a blend composite.
            result = AlphaComposite.getInstance(method, alpha);
        } else {
            // The blend mode comes as a byte, then a flag for an optional base image.
            final BlendComposite.BlendingMode blendMethod = BlendComposite.BlendingMode.getBlendingMode(input.readByte());
            Image baseImage = null;
            final boolean hasImage = input.readBoolean();
            BufferedImage baseImageB = null;
            if (hasImage) {
                baseImage = readImage(input);
                if (baseImage instanceof BufferedImage) {
                    final BufferedImage bufferedImage = (BufferedImage)baseImage;
                    // Only a TYPE_INT_ARGB BufferedImage is used as it is.
                    if (bufferedImage.getType() == BufferedImage.TYPE_INT_ARGB) {
                        baseImageB = bufferedImage;
                    }
                }
                if (baseImageB == null) {
                    // Any other image is copied into a new ARGB image of the same size.
                    final BufferedImage bufferedImage =
                            new BufferedImage(baseImage.getWidth(null), baseImage.getHeight(null),
                                              BufferedImage.TYPE_INT_ARGB);
                    bufferedImage.getGraphics().drawImage(baseImage, 0, 0, null);
                    baseImageB = bufferedImage;
                }
            }
            // Without an image, the base image passed on is null.
            result = new BlendComposite(blendMethod, alpha, baseImageB);
        }
        return result;
    }

    private float[] readFloatArray(final DataInput input) throws IOException {
        // A length of 0 or less yields null rather than an empty array.
        float[] result = null;
        final int len = input.readInt();
        if (len > 0) {
            result = new float[len];
            for (int i = 0; i < result.length; i++) {
                result[i] = input.readFloat();
            }
        }
        return result;
    }

    private Color readColor(final DataInput input) throws IOException {
        // The int is packed ARGB with its alpha kept; e.g. 0x80FF0000 gives red at alpha 128.
        return new Color(input.readInt(), true);
    }

    private Color[] readColorArray(final DataInput input) throws IOException {
        // A count followed by that many colors.
        final Color[] result = new Color[input.readInt()];
        for (int i = 0; i < result.length; i++) {
            result[i] = readColor(input);
        }
        return result;
    }

    private AffineTransform readAffineTransform(final DataInput input) throws IOException {
        // Six doubles in the constructor's order m00, m10, m01, m11, m02, m12.
        return new AffineTransform(input.readDouble(), input.readDouble(), input.readDouble(), input.readDouble(),
                                   input.readDouble(), input.readDouble());
    }

    /**
     * Reads an image stored as a length followed by its encoded bytes.
     *
     * @param input the input to read from
     * @return the image
     * @throws IOException if the IO throw it
     */
    protected Image readImage(final DataInput input) throws IOException {
        // Length-prefixed bytes in an ImageIO-readable format; ImageIO.read returns null if no
        // installed reader accepts them.
        final byte[] bytes = new byte[input.readInt()];
        input.readFully(bytes);
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

    private int[] readIntArray(final DataInput input) throws IOException {
        final int[] result = new int[input.readInt()];

        for (int i = 0; i < result.length; i++) {
            result[i] = input.readInt();
        }
        return result;
    }

    private Shape readShape(final DataInput input) throws IOException {
        // -1 stands for no shape at all.
        final int len = input.readInt();
        if (len == -1) {
            return null;
        }
        // The first int goes to the single-int GeneralPath constructor, which takes it as the
        // winding rule.
        final GeneralPath result = new GeneralPath(len);
        boolean run = true;
        while (run) {
            final int type = input.readInt();
            // Segment codes: 0 moveTo, 1 lineTo, 2 quadTo, 3 curveTo, 4 closePath, -1 end; each
            // coordinate is a float, and a code outside these reads no operands.
            switch (type) {
                case -1:
                    run = false;
                    break;
                case 0: // moveTo
                    result.moveTo(input.readFloat(), input.readFloat());
                    break;
                case 1: // lineTo
                    result.lineTo(input.readFloat(), input.readFloat());
                    break;
                case 2: // quadTo
                    result.quadTo(input.readFloat(), input.readFloat(), input.readFloat(), input.readFloat());
                    break;
                case 3: // curveTo
                    result.curveTo(input.readFloat(), input.readFloat(), input.readFloat(), input.readFloat(),
                                   input.readFloat(), input.readFloat());
                    break;
                case 4: // closePath
                    result.closePath();
                    break;
            }
        }
        return result;
    }

    protected Font readFont(final DataInput input) throws IOException {
        // Font name, style and point size as an int.
        return new Font(input.readUTF(), input.readInt(), input.readInt());
    }

    //
    // Debug stuff
    //
    public void dump(PrintStream out) {
        // Debug listing: a header with the count, then each command's toString on its own line.
        out.println("=== BufferedGraphics: " + commands.size() + " commands ===");
        for (BufferedGraphicsCommand cmd : commands) {
            out.println("  " + cmd);
        }
    }

    /**
     * Direct access to the command list.
     *
     * @return the commands
     */
    public List<BufferedGraphicsCommand> getList() {
        // Returns the live list, not a copy, so edits affect later replay and writing.
        return commands;
    }

    /**
     * Lets a filter read the active graphics' transform at call time, so it reflects every command
     * already replayed on that graphics.
     */
    private static class TransformSupplier implements Supplier<AffineTransform> {

        private Graphics2D graphics;

        public TransformSupplier(final @Nonnull Graphics2D graphics) {
            this.graphics = graphics;
        }

        public AffineTransform currentTransform() {
            return graphics.getTransform();
        }

        /**
         * Called by drawTo when the active graphics changes.
         */
        public void setGraphics(final @Nonnull Graphics2D graphics) {
            this.graphics = graphics;
        }

        @Override
        public AffineTransform get() {
            return currentTransform();
        }

    }

    /**
     * Same lazy scheme as the transform supplier, for the clip.
     */
    private static class ClipSupplier implements Supplier<Shape> {

        private Graphics2D graphics;

        /**
         * Initializes a fresh clip supplier with the given graphics as the graphics to be queried.
         *
         * @param g the graphics used when retrieving
         */
        public ClipSupplier(@Nonnull Graphics2D g) {
            this.graphics = g;
        }

        public Shape currentClip() {
            return graphics.getClip();
        }

        public void setGraphics(@Nonnull final Graphics2D graphics) {
            this.graphics = graphics;
        }

        @Override
        public Shape get() {
            return currentClip();
        }

    }

    /**
     * Same lazy scheme, for the current paint.
     */
    private static class PaintSupplier implements Supplier<Paint> {

        private Graphics2D graphics;

        public PaintSupplier(@Nonnull final Graphics2D graphics) {
            this.graphics = graphics;
        }

        public Paint currentPaint() {
            return graphics.getPaint();
        }

        public void setGraphics(@Nonnull final Graphics2D graphics) {
            this.graphics = graphics;
        }

        @Override
        public Paint get() {
            return currentPaint();
        }

    }

    /**
     * Same lazy scheme, for the current stroke.
     */
    private static class StrokeSupplier implements Supplier<Stroke> {

        private Graphics2D graphics;

        public StrokeSupplier(@Nonnull final Graphics2D graphics) {
            this.graphics = graphics;
        }

        public Stroke currentStroke() {
            return graphics.getStroke();
        }

        public void setGraphics(@Nonnull final Graphics2D graphics) {
            this.graphics = graphics;
        }

        @Override
        public Stroke get() {
            return currentStroke();
        }

    }

}
