/*
 * Loads animations from a binary resource into a static cache indexed by slot. It draws one frame
 * of a sequence by drawing each of that frame's parts through the linked sprite set, at an offset
 * from the given point. initCache must run first to size both the cache and its parallel
 * load-state array. load parses a slot once, and later calls for that slot only update its state,
 * which is also forwarded to the sprite set. A sequence lists frame indices, and a frame lists
 * sprite parts with signed byte offsets.
 */
package module.ekernel.animation;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import module.ekernel.sptset.midp2image.SpriteSet;
import module.utils.ResourceUtils;

/**
 * Bitmap frame/animation aggregate.
 * 
 * <p>
 * This class provides drawing helper and loads binary animation data that
 * includes frames, sequences and optional rectangles per sequence.
 * </p>
 */
public final class Animation {

    /** Load state of each cached animation (by index). */
    private static int[] states;
    /** Cache of loaded animations (by index). */
    private static Animation[] animations;

    /**
     * Per frame: the number of parts, and for each part its sprite id and signed x/y offset from
     * the draw point, held in parallel arrays indexed [frame][part].
     */
    private short frameCount;
    private short[] partCounts;
    private short[][] partIds;
    private byte[][] partXs, partYs;

    /** Number of sequences. */
    private short sequenceCount;
    /** Frame count of each sequence. */
    private short[] sequenceLengths;
    /** Frame indices of each sequence. */
    private short[][] sequences;

    /**
     * Optional per-sequence rectangles, one byte per sequence in each array; they stay null unless
     * the matching has flag was set in the resource.
     */
    public byte[] srcXs, srcYs, srcWs, srcHs;
    public byte[] altXs, altYs, altWs, altHs;

    public short originX, originY;
    public short width, height;

    public boolean hasSrcRects, hasAltRects;

    /** Resource id of the sprite set. */
    private short spriteSetId;

    private SpriteSet spriteSet;

    /**
     * Cache slot this animation was stored in, set by load.
     */
    public int index;

    /**
     * Must be called before load, getAnimation or setState, which index into these arrays; calling
     * it again drops every cached animation and its state.
     */
    public static void initCache(int cacheSize) {
        animations = new Animation[cacheSize];
        states = new int[cacheSize];
    }

    private Animation() {
    }

    /**
     * i is a plain sequence index; unlike draw, no flag bits are masked off here.
     */
    public short getSequenceLength(int i) {
        return sequenceLengths[i];
    }

    /**
     * Draw an animation frame with optional mirroring.
     * 
     * @param sequence   may mirror in high bits
     * @param frameIndex frame within the sequence
     */
    public final void draw(Graphics g, int x, int y, int sequence, int frameIndex, int clipIndex) {
        // Bit 31 asks for horizontal mirroring and bit 30 for vertical, and the low 16 bits pick
        // the sequence; the flags stay in place so they can be ORed into the part id below. For
        // example, sequence 0x80000003 draws sequence 3 flipped left-right, turning a part offset
        // dx of 5 into -5.
        int mirrorH = sequence & 0b10000000000000000000000000000000;
        int mirrorV = sequence & 0b01000000000000000000000000000000;
        // Maps the position within the sequence to a frame index into partCounts and the part
        // arrays.
        int id = sequences[sequence & 0xFFFF][frameIndex];
        int len = partCounts[id];
        // Any failure, such as an index out of range, is printed and the remaining parts of the
        // frame are skipped.
        try {
            for (int i = 0; i < len; i++) {
                // Masking reads the stored short as unsigned, so an id above 32767 does not
                // sign-extend into bits 30 and 31 and look like mirror flags.
                int partId = partIds[id][i] & 0xFFFF;
                int dx = partXs[id][i];
                if (mirrorH != 0)
                    dx = -dx;
                int dy = partYs[id][i];
                if (mirrorV != 0)
                    dy = -dy;
                // The mirror flags travel with the part id, so the sprite set gets the flip
                // request while the offsets have already been flipped here.
                spriteSet.draw(g, x + dx, y + dy, partId | mirrorH | mirrorV, clipIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a slot that has not been loaded.
     */
    public static Animation getAnimation(int index) {
        return animations[index];
    }

    /**
     * A slot already in state 1 keeps it; any other state is overwritten. The state is forwarded
     * to the sprite set in every case, so the slot must already hold an animation.
     */
    protected static void setState(int id, int state) {
        if (states[id] != 1) {
            states[id] = state;
        }
        SpriteSet.setLoadState(animations[id].spriteSetId, state);
    }

    /**
     * Returns the cached animation if the slot is filled, only refreshing its state; otherwise
     * parses the resource entry for this index and returns null if reading fails.
     */
    public static Animation load(String res, int index, int state) {
        if (animations[index] != null) {
            setState(index, state);
            return animations[index];
        }

        Animation animation = new Animation();
        try {
            DataInputStream in = ResourceUtils.openStream(res, index);

            // The first byte is read and discarded.
            in.readByte();
            animation.spriteSetId = in.readShort();
            animation.frameCount = in.readShort();
            animation.partCounts = new short[animation.frameCount];
            animation.partIds = new short[animation.frameCount][];
            animation.partXs = new byte[animation.frameCount][];
            animation.partYs = new byte[animation.frameCount][];
            // Each frame record is a short part count followed by that many entries of a short id
            // and two signed byte offsets.
            for (int i = 0; i < animation.frameCount; i++) {
                animation.partCounts[i] = in.readShort();
                animation.partIds[i] = new short[animation.partCounts[i]];
                animation.partXs[i] = new byte[animation.partCounts[i]];
                animation.partYs[i] = new byte[animation.partCounts[i]];
                for (int j = 0; j < animation.partCounts[i]; j++) {
                    animation.partIds[i][j] = in.readShort();
                    animation.partXs[i][j] = in.readByte();
                    animation.partYs[i][j] = in.readByte();
                }
            }

            // These two flags decide whether each sequence record below starts with a four-byte
            // source rectangle, a four-byte alternate rectangle, or both.
            animation.hasSrcRects = in.readBoolean();
            animation.hasAltRects = in.readBoolean();

            if (index == 100)
                System.out.print(1);
            animation.sequenceCount = in.readShort();
            if (animation.hasSrcRects) {
                animation.srcXs = new byte[animation.sequenceCount];
                animation.srcYs = new byte[animation.sequenceCount];
                animation.srcWs = new byte[animation.sequenceCount];
                animation.srcHs = new byte[animation.sequenceCount];
            }
            if (animation.hasAltRects) {
                animation.altXs = new byte[animation.sequenceCount];
                animation.altYs = new byte[animation.sequenceCount];
                animation.altWs = new byte[animation.sequenceCount];
                animation.altHs = new byte[animation.sequenceCount];
            }
            animation.sequenceLengths = new short[animation.sequenceCount];
            animation.sequences = new short[animation.sequenceCount][];
            // Each sequence record is the optional rectangles, then a short length, then that many
            // one-byte frame indices.
            for (int i = 0; i < animation.sequenceCount; i++) {
                if (animation.hasSrcRects) {
                    animation.srcXs[i] = in.readByte();
                    animation.srcYs[i] = in.readByte();
                    animation.srcWs[i] = in.readByte();
                    animation.srcHs[i] = in.readByte();
                }
                if (animation.hasAltRects) {
                    animation.altXs[i] = in.readByte();
                    animation.altYs[i] = in.readByte();
                    animation.altWs[i] = in.readByte();
                    animation.altHs[i] = in.readByte();
                }
                animation.sequenceLengths[i] = in.readShort();
                animation.sequences[i] = new short[animation.sequenceLengths[i]];
                for (int j = 0; j < animation.sequenceLengths[i]; j++) {
                    // frame indices are stored as unsigned bytes
                    animation.sequences[i][j] = (short) in.readByte();
                    // readByte is signed, so a stored 255 arrives as -1 and becomes 255 again,
                    // allowing frame indices 0 to 255.
                    if (animation.sequences[i][j] < 0)
                        animation.sequences[i][j] += 256;
                }
            }

            // Four shorts close the record: origin x and y, then width and height.
            animation.originX = in.readShort();
            animation.originY = in.readShort();
            animation.width = in.readShort();
            animation.height = in.readShort();

            // The slot is filled before the sprite set is loaded, so a later load of this index
            // returns this object from the cache.
            animations[index] = animation;
            animations[index].index = index;

            in.close();
            in = null;

            // The sprite set comes from a fixed resource, looked up by the id read at the start of
            // the record and given the same load state.
            animation.spriteSet = SpriteSet.loadCached("/res/spt.bin", animation.spriteSetId, state);

            states[index] = state;
            return animation;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
