/*
 * Sprite: the game's own sprite, animation and font class.
 *
 * A sprite is a sheet image cut into modules (rectangles), frames (modules placed at offsets) and
 * animations (frames with a delay and an offset each). load reads, big-endian:
 *   u16 modules, each u16 x, u16 y, u8 w, u8 h (rectangle in the sheet);
 *   u16 frames, each u8 pieces, each u16 module, s16 dx, s16 dy, u8 flags;
 *   u16 animations, each u8 frames, each u16 frame, u8 delay, s16 ox, s16 oy;
 *   u8 palettes, then (if any) u16 colours and palettes x colours s32 ARGB;
 *   s32 length, then the sheet as an indexed PNG.
 * src/main/resources/make_data.py writes the game's sprites in this layout.
 *
 * Palettes: the sheet is an indexed PNG. An image for palette p is made by rewriting the PNG's
 * PLTE (and tRNS) chunk with the colours of palette p: taken from paletteTable (65 colours per
 * block) when paletteMode is 6, else from the sprite's own palettes. Images are cached per
 * palette (whole sheet) and, within a budget per cache class, per module.
 *
 * Draw flags: 1 flips horizontally, 2 flips vertically, 4 turns 90 degrees clockwise and 8 turns
 * 270 degrees. The position is the top-left corner of the drawn module; with mirrored set, a flip
 * mirrors the module about that point instead.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    // Module images each cache class (cacheMode 0, 1, 2) may still build, and how many it built
    // since the last resetCacheCounts.
    private static int[] cacheLimit = {36, 16, 60};
    private static int[] cacheUsed = new int[3];

    // MIDP transform for draw flags 0..15 (bits: 1 flip x, 2 flip y, 4 rotate 90, 8 rotate 270).
    private static final int[] TRANSFORMS = {
        0, 2, 1, 3,     // none, flip x, flip y, both
        5, 7, 4, 6,     // rotate 90 after each of these
        6, 4, 7, 5,     // rotate 270 after each of these
        0, 2, 1, 3      // both rotations cancel
    };

    // Current palette, used by every draw.
    public int palette;
    // Cache class: -1 keeps only the current palette's sheet; 0, 1 and 2 are counted classes.
    public int cacheMode;
    // Width and height of each module, two bytes per module (the font reads glyph widths here).
    public byte[] moduleSizes;
    // The sheet as an indexed PNG; null once released.
    public byte[] sheetData;
    public int paletteMode;
    /**
     * Colours per block of paletteTable; palette p takes block p modulo the number of whole
     * blocks.
     */
    public int paletteSize;
    public int[] paletteTable;
    // Keep sheetData after finishCache so that palettes can be built again later.
    public boolean keepSheetData;
    public boolean mirrored;

    private int moduleCount;
    private short[] moduleXY;
    private int frameCount;
    private short[][] framePieces;   // per frame: module, dx, dy, flags per piece
    private int animCount;
    private short[][] animFrames;    // per animation: frame, delay, ox, oy per animation frame
    private int[][] palettes;
    private Image[] sheets = new Image[0];
    private Image[][] moduleImages = new Image[0][];

    public static void setCacheLimit(int mode, int limit) {
        if (mode >= 0 && mode < cacheLimit.length) {
            cacheLimit[mode] = limit;
        }
    }

    public static void resetCacheCounts() {
        for (int i = 0; i < cacheUsed.length; i++) {
            cacheUsed[i] = 0;
        }
    }

    public void load(byte[] data, int offset) {
        // Everything is reset first, so a null or broken entry leaves an empty sprite rather than
        // the previous one's data.
        moduleCount = frameCount = animCount = 0;
        moduleSizes = new byte[0];
        moduleXY = new short[0];
        framePieces = new short[0][];
        animFrames = new short[0][];
        palettes = new int[0][];
        sheetData = null;
        sheets = new Image[0];
        moduleImages = new Image[0][];
        if (data == null) {
            return;
        }
        int p = offset;
        try {
            int n = u16(data, p);
            p += 2;
            moduleXY = new short[n * 2];
            moduleSizes = new byte[n * 2];
            for (int i = 0; i < n; i++) {
                moduleXY[i * 2] = (short) u16(data, p);
                moduleXY[i * 2 + 1] = (short) u16(data, p + 2);
                moduleSizes[i * 2] = data[p + 4];
                moduleSizes[i * 2 + 1] = data[p + 5];
                p += 6;
            }
            // Each count is set only once its whole table is read, so after a fault the bounds
            // checks in the getters and draws cover only complete tables.
            moduleCount = n;
            n = u16(data, p);
            p += 2;
            framePieces = new short[n][];
            for (int i = 0; i < n; i++) {
                // Each piece takes 7 bytes, so a frame of 3 pieces takes 1 + 21 bytes.
                int pieces = data[p++] & 0xFF;
                short[] f = new short[pieces * 4];
                for (int j = 0; j < pieces; j++) {
                    f[j * 4] = (short) u16(data, p);
                    // The short cast restores the sign of s16 offsets: 0xFFFE becomes -2.
                    f[j * 4 + 1] = (short) u16(data, p + 2);
                    f[j * 4 + 2] = (short) u16(data, p + 4);
                    f[j * 4 + 3] = (short) (data[p + 6] & 0xFF);
                    p += 7;
                }
                framePieces[i] = f;
            }
            frameCount = n;
            n = u16(data, p);
            p += 2;
            animFrames = new short[n][];
            for (int i = 0; i < n; i++) {
                int frames = data[p++] & 0xFF;
                short[] a = new short[frames * 4];
                for (int j = 0; j < frames; j++) {
                    a[j * 4] = (short) u16(data, p);
                    // The delay is a u8, 0..255, stored unsigned.
                    a[j * 4 + 1] = (short) (data[p + 2] & 0xFF);
                    a[j * 4 + 2] = (short) u16(data, p + 3);
                    a[j * 4 + 3] = (short) u16(data, p + 5);
                    p += 7;
                }
                animFrames[i] = a;
            }
            animCount = n;
            int count = data[p++] & 0xFF;
            // The colour count is present only when there is at least one palette.
            int colours = count > 0 ? u16(data, p) : 0;
            if (count > 0) {
                p += 2;
            }
            palettes = new int[count][colours];
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < colours; j++) {
                    palettes[i][j] = s32(data, p);
                    p += 4;
                }
            }
            int length = s32(data, p);
            p += 4;
            // A negative length throws before sheetData is set, so it stays null.
            sheetData = new byte[length];
            System.arraycopy(data, p, sheetData, 0, length);
        } catch (RuntimeException e) {
            // A short or broken entry keeps what was read before the fault.
        }
    }

    // Called after cacheMode is set: -1 drops every cached image but the current palette's
    // sheet; a cache class builds the current palette's sheet and, within its budget, module
    // images.
    public void applyCacheMode() {
        if (cacheMode < 0) {
            // Taken before the arrays are replaced, or it would be lost with them.
            Image keep = palette >= 0 && palette < sheets.length ? sheets[palette] : null;
            sheets = new Image[0];
            moduleImages = new Image[0][];
            if (keep != null) {
                // slot grows the emptied arrays back to palette + 1 entries.
                slot(palette);
                sheets[palette] = keep;
            }
            return;
        }
        Image sheet = sheet(palette);
        // Modules already cached cost nothing; only newly built ones count against the budget.
        for (int m = 0; sheet != null && m < moduleCount && budgetLeft(); m++) {
            cutModule(palette, m, sheet);
        }
    }

    // Builds the image of palette pal (with the colours of sourcePalette when that is not -1) and
    // cuts modules firstModule..lastModule (-1: the last one) from it.
    public void buildCache(int pal, int firstModule, int lastModule, int sourcePalette) {
        if (pal < 0 || sheetData == null) {
            return;
        }
        // The image takes sourcePalette's colours but is stored under pal.
        Image sheet = makeSheet(sourcePalette >= 0 ? sourcePalette : pal);
        if (sheet == null) {
            return;
        }
        slot(pal);
        sheets[pal] = sheet;
        // -1 or a number past the end means the last module: with 10 modules, 99 gives 9.
        int last = lastModule < 0 || lastModule >= moduleCount ? moduleCount - 1 : lastModule;
        for (int m = Math.max(0, firstModule); m <= last; m++) {
            // Cleared first so that cutModule cuts again from the new sheet instead of returning
            // the old image.
            moduleImages[pal][m] = null;
            cutModule(pal, m, sheet);
        }
    }

    // Drops the cached images of palette pal for modules firstModule..lastModule; with rebuild
    // they are made again at once from the current colours.
    public void dropCache(int pal, int firstModule, int lastModule, boolean rebuild) {
        if (pal < 0) {
            return;
        }
        if (pal < moduleImages.length && moduleImages[pal] != null) {
            int last = lastModule < 0 || lastModule >= moduleCount ? moduleCount - 1 : lastModule;
            for (int m = Math.max(0, firstModule); m <= last; m++) {
                moduleImages[pal][m] = null;
            }
            // The whole sheet is dropped only when the range covers every module.
            if (firstModule <= 0 && last >= moduleCount - 1) {
                sheets[pal] = null;
            }
        }
        if (rebuild) {
            buildCache(pal, firstModule, lastModule, -1);
        }
    }

    // Ends a build: the raw sheet is released unless keepSheetData asks to keep it.
    public void finishCache() {
        if (!keepSheetData) {
            sheetData = null;
        }
    }

    public int getFrameCount(int anim) {
        // An unknown or empty animation counts as one frame, so the result is always at least 1.
        if (anim < 0 || anim >= animCount || animFrames[anim].length == 0) {
            return 1;
        }
        // Four shorts per animation frame.
        return animFrames[anim].length >> 2;
    }

    public int getFrameDelay(int anim, int animFrame) {
        int v = animValue(anim, animFrame, 1);
        // A delay of 0 is read as 1.
        return v < 1 ? 1 : v;
    }

    public int getFrameOffsetX(int anim, int animFrame) {
        return animValue(anim, animFrame, 2);
    }

    public int getFrameOffsetY(int anim, int animFrame) {
        return animValue(anim, animFrame, 3);
    }

    public int getModuleWidth(int module) {
        return module >= 0 && module < moduleCount ? moduleSizes[module << 1] & 0xFF : 0;
    }

    public int getModuleHeight(int module) {
        return module >= 0 && module < moduleCount ? moduleSizes[(module << 1) + 1] & 0xFF : 0;
    }

    // Draws module at (x, y) with the draw flags. With g null the module image is only cached.
    public void drawModule(Graphics g, int module, int x, int y, int flags) {
        if (module < 0 || module >= moduleCount) {
            return;
        }
        int w = getModuleWidth(module);
        int h = getModuleHeight(module);
        // This path does not check the budget, yet cutModule still counts any image it builds.
        if (g == null) {
            Image sheet = sheet(palette);
            if (sheet != null) {
                cutModule(palette, module, sheet);
            }
            return;
        }
        if (w == 0 || h == 0) {
            return;
        }
        Image image = palette >= 0 && palette < moduleImages.length && moduleImages[palette] != null
                ? moduleImages[palette][module] : null;
        int sx = 0;
        int sy = 0;
        if (image == null) {
            Image sheet = sheet(palette);
            if (sheet == null) {
                return;
            }
            // With cacheMode -1 no module image is cut; the module is drawn as a region of the
            // sheet.
            if (cacheMode >= 0 && budgetLeft()) {
                image = cutModule(palette, module, sheet);
            }
            if (image == null) {
                image = sheet;
                sx = moduleXY[module << 1];
                sy = moduleXY[(module << 1) + 1];
            }
        }
        if (mirrored) {
            // After a quarter turn the drawn size is h by w, so the flip moves by the other side.
            boolean turned = (flags & 12) == 4 || (flags & 12) == 8;
            if ((flags & 1) != 0) {
                // Flag 1, w 10, x 50: drawn over 40..50, the mirror of 50..60 about x = 50.
                x -= turned ? h : w;
            }
            if ((flags & 2) != 0) {
                y -= turned ? w : h;
            }
        }
        // Only the low four flag bits pick the transform; both turn bits (12) give no turn.
        g.drawRegion(image, sx, sy, w, h, TRANSFORMS[flags & 15], x, y, Graphics.TOP | Graphics.LEFT);
    }

    // Draws frame at (x + dx, y + dy); the flags flip or turn the whole frame about that point.
    public void drawFrame(Graphics g, int frame, int x, int y, int flags, int dx, int dy) {
        if (frame < 0 || frame >= frameCount) {
            return;
        }
        short[] f = framePieces[frame];
        x += dx;
        y += dy;
        // drawFrame places flipped pieces itself; clearing mirrored keeps drawModule from shifting
        // them a second time. It is restored after the loop.
        boolean keep = mirrored;
        mirrored = false;
        for (int i = 0; i < f.length; i += 4) {
            int m = f[i];
            int px = f[i + 1];
            int py = f[i + 2];
            int pf = f[i + 3];
            int w = getModuleWidth(m);
            int h = getModuleHeight(m);
            // A piece turned by its own flags covers h by w, and the frame flips below use that
            // footprint.
            if ((pf & 12) == 4 || (pf & 12) == 8) {
                int t = w;
                w = h;
                h = t;
            }
            if ((flags & 1) != 0) {
                // A piece at px 4, 10 wide (4..14), moves to -14 (-14..-4).
                px = -px - w;
                // XOR, so a piece already flipped is drawn unflipped.
                pf ^= 1;
            }
            if ((flags & 2) != 0) {
                py = -py - h;
                pf ^= 2;
            }
            if ((flags & 4) != 0) {
                int t = px;
                // A clockwise turn maps (x, y) to (-y, x); the box py..py+h lands on x from -py-h
                // to -py.
                px = -py - h;
                py = t;
                pf |= 4;
            } else if ((flags & 8) != 0) {
                int t = px;
                px = py;
                // A 270-degree turn maps (x, y) to (y, -x); the box px..px+w lands on y from -px-w
                // to -px.
                py = -t - w;
                pf |= 8;
            }
            drawModule(g, m, x + px, y + py, pf);
        }
        mirrored = keep;
    }

    // Draws frame animFrame of animation anim, moved by that animation frame's offset.
    public void drawAnimFrame(Graphics g, int anim, int animFrame, int x, int y, int flags, int dx, int dy) {
        if (anim < 0 || anim >= animCount) {
            return;
        }
        short[] a = animFrames[anim];
        if (animFrame < 0 || (animFrame << 2) >= a.length) {
            return;
        }
        int ox = a[(animFrame << 2) + 2];
        int oy = a[(animFrame << 2) + 3];
        // The animation offset follows the flips but not the turns.
        if ((flags & 1) != 0) {
            ox = -ox;
        }
        if ((flags & 2) != 0) {
            oy = -oy;
        }
        drawFrame(g, a[animFrame << 2], x + ox, y + oy, flags, dx, dy);
    }

    private int animValue(int anim, int animFrame, int field) {
        // Unknown animations and frames read as 0.
        if (anim < 0 || anim >= animCount || animFrame < 0 || (animFrame << 2) >= animFrames[anim].length) {
            return 0;
        }
        return animFrames[anim][(animFrame << 2) + field];
    }

    private boolean budgetLeft() {
        // cacheMode -1, or a mode with no limit entry, has no budget.
        return cacheMode >= 0 && cacheMode < cacheLimit.length && cacheUsed[cacheMode] < cacheLimit[cacheMode];
    }

    /**
     * Grows both arrays to pal + 1 entries, keeping earlier ones; each palette's module array
     * holds moduleCount images.
     */
    private void slot(int pal) {
        if (pal >= sheets.length) {
            Image[] s = new Image[pal + 1];
            System.arraycopy(sheets, 0, s, 0, sheets.length);
            sheets = s;
            Image[][] m = new Image[pal + 1][];
            System.arraycopy(moduleImages, 0, m, 0, moduleImages.length);
            moduleImages = m;
        }
        if (moduleImages[pal] == null) {
            moduleImages[pal] = new Image[moduleCount];
        }
    }

    private Image cutModule(int pal, int module, Image sheet) {
        int w = getModuleWidth(module);
        int h = getModuleHeight(module);
        if (pal < 0 || w == 0 || h == 0) {
            return null;
        }
        slot(pal);
        // Only a newly built image is counted.
        if (moduleImages[pal][module] == null) {
            try {
                moduleImages[pal][module] = Image.createImage(sheet, moduleXY[module << 1], moduleXY[(module << 1) + 1], w, h, 0);
            } catch (RuntimeException e) {
                return null;
            }
            if (cacheMode >= 0 && cacheMode < cacheUsed.length) {
                cacheUsed[cacheMode]++;
            }
        }
        return moduleImages[pal][module];
    }

    // The sheet image of palette pal, made from sheetData on first use. Without sheetData any
    // sheet already made stands in. With cacheMode -1 only this palette's sheet is kept.
    private Image sheet(int pal) {
        if (pal < 0) {
            // A negative palette uses palette 0.
            pal = 0;
        }
        if (pal < sheets.length && sheets[pal] != null) {
            return sheets[pal];
        }
        Image image = makeSheet(pal);
        if (image == null) {
            // Without sheetData, any sheet already made is used, even one in another palette's
            // colours.
            for (int i = 0; i < sheets.length; i++) {
                if (sheets[i] != null) {
                    return sheets[i];
                }
            }
            return null;
        }
        // In mode -1 a new sheet replaces every cached image.
        if (cacheMode < 0) {
            sheets = new Image[0];
            moduleImages = new Image[0][];
        }
        slot(pal);
        sheets[pal] = image;
        return image;
    }

    private Image makeSheet(int pal) {
        if (sheetData == null || sheetData.length == 0) {
            return null;
        }
        byte[] png = recolour(sheetData, colours(pal));
        try {
            return Image.createImage(png, 0, png.length);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private int[] colours(int pal) {
        if (paletteMode == 6 && paletteTable != null && paletteSize > 0) {
            int blocks = paletteTable.length / paletteSize;
            if (blocks > 0) {
                int[] c = new int[paletteSize];
                // paletteTable of 260 with paletteSize 65 holds 4 blocks; palette 5 takes block 1,
                // from index 65.
                System.arraycopy(paletteTable, (pal % blocks) * paletteSize, c, 0, paletteSize);
                return c;
            }
        }
        if (palettes.length > 0) {
            // Palettes wrap: palette 3 with 2 palettes uses palette 1.
            return palettes[pal % palettes.length];
        }
        // null leaves the PNG's own colours (recolour returns it unchanged).
        return null;
    }

    // Rewrites the colours of the PNG's PLTE chunk (and the alphas of its tRNS chunk) with
    // colours, keeping each chunk's length; the chunk CRCs are computed again.
    private static byte[] recolour(byte[] png, int[] colours) {
        if (colours == null) {
            return png;
        }
        // Works on a copy, so sheetData keeps its original colours for other palettes.
        byte[] out = new byte[png.length];
        System.arraycopy(png, 0, out, 0, png.length);
        // Skips the 8-byte PNG signature.
        int p = 8;
        // A chunk is 4 bytes of length, 4 of type, the data and 4 of CRC: 12 bytes plus the data.
        while (p + 12 <= out.length) {
            int length = s32(out, p);
            // A truncated or bad chunk ends the scan; the rest is left as it was.
            if (length < 0 || p + 12 + length > out.length) {
                break;
            }
            int type = s32(out, p + 4);
            boolean changed = false;
            if (type == 0x504C5445) {           // PLTE
                // Only entries that both the chunk and colours hold are rewritten; the rest keep
                // their colours.
                for (int i = 0; i < length / 3 && i < colours.length; i++) {
                    out[p + 8 + i * 3] = (byte) (colours[i] >> 16);
                    out[p + 8 + i * 3 + 1] = (byte) (colours[i] >> 8);
                    out[p + 8 + i * 3 + 2] = (byte) colours[i];
                }
                changed = true;
            } else if (type == 0x74524E53) {    // tRNS
                for (int i = 0; i < length && i < colours.length; i++) {
                    // The alpha is the top byte of each ARGB colour.
                    out[p + 8 + i] = (byte) (colours[i] >>> 24);
                }
                changed = true;
            }
            if (changed) {
                // The PNG chunk CRC covers type and data, not the length.
                int crc = crc32(out, p + 4, length + 4);
                out[p + 8 + length] = (byte) (crc >>> 24);
                out[p + 9 + length] = (byte) (crc >>> 16);
                out[p + 10 + length] = (byte) (crc >>> 8);
                out[p + 11 + length] = (byte) crc;
            }
            p += 12 + length;
        }
        return out;
    }

    private static int crc32(byte[] b, int off, int len) {
        // CRC-32 with the reflected polynomial 0xEDB88320, started at all ones and inverted at the
        // end, as PNG uses.
        int c = 0xFFFFFFFF;
        for (int i = off; i < off + len; i++) {
            c ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0xEDB88320 : c >>> 1;
            }
        }
        return ~c;
    }

    private static int u16(byte[] b, int p) {
        // Big-endian, as in the sprite data and PNG.
        return ((b[p] & 0xFF) << 8) | (b[p + 1] & 0xFF);
    }

    private static int s32(byte[] b, int p) {
        return ((b[p] & 0xFF) << 24) | ((b[p + 1] & 0xFF) << 16) | ((b[p + 2] & 0xFF) << 8) | (b[p + 3] & 0xFF);
    }
}
