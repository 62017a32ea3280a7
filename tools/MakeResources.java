/*
 * MakeResources: writes every resource the Pool MIDlet loads into src/main/resources/ (the jar root).
 *
 *   medium.png, medium.hf  bitmap font: ASCII 32..127 drawn once from DejaVu Sans Bold (white, dark 1px outline),
 *                          metrics laid out as BitmapFont.loadFont reads them
 *   language.en-GB         string table made from tools/language.en-GB.txt (one "id<TAB>text" line per id, \n = new line)
 *   costab.bin, atan.bin   s16 BE count + s16 BE values: 4096*cos(i*0.1 deg), i=0..900; 10*atan(r/1000) in degrees, r=0..1000
 *   pool.mid, pot.mid      minimal Standard MIDI files (format 0): a short loop and one short note
 *   *.png                  blank placeholders (flat fills, some with a 1px border) of the sizes the code needs
 *
 * Run from the project root:   java tools/MakeResources.java
 * The output is the same, byte for byte, on every run on the same machine.
 */
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import javax.imageio.ImageIO;

public class MakeResources {
    static final Path OUT = Paths.get("src/main/resources");
    static final int TEXT_COUNT = 226;          // MainGameCanvas.stringFlags is sized 226; highest id used is 223
    static final int LINE_HEIGHT = 14;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Files.createDirectories(OUT);
        font();
        language();
        tables();
        midi("pool", new int[] {60, 64, 67, 72, 67, 64, 62, 65, 69, 74, 69, 65}, 48);
        midi("pot", new int[] {84}, 24);
        images();
        System.out.println("resources written to " + OUT.toAbsolutePath());
    }

    // ---- font: /medium.png + /medium.hf -------------------------------------------------------------------------

    static void font() throws Exception {
        Font f;
        File ttf = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf");
        if (ttf.exists()) f = Font.createFont(Font.TRUETYPE_FONT, ttf).deriveFont(11f);
        else f = new Font(Font.SANS_SERIF, Font.BOLD, 11);
        int n = 96, top = 99, bottom = 0;       // glyph c-32 for c = 32..127
        int[][] ink = new int[n][];             // alpha of the drawn character, 32x24 scratch each, baseline y=14
        int[] left = new int[n], right = new int[n];
        for (int g = 0; g < n; g++) {
            BufferedImage s = new BufferedImage(32, 24, BufferedImage.TYPE_INT_ARGB);
            Graphics2D gr = s.createGraphics();
            gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            gr.setFont(f);
            gr.setColor(Color.WHITE);
            if (g > 0 && g < 95) gr.drawString(String.valueOf((char) (g + 32)), 8, 14);
            gr.dispose();
            ink[g] = new int[32 * 24];
            left[g] = 99; right[g] = -1;
            for (int y = 0; y < 24; y++)
                for (int x = 0; x < 32; x++) {
                    int a = s.getRGB(x, y) >>> 24;
                    ink[g][y * 32 + x] = a;
                    if (a > 0) {
                        left[g] = Math.min(left[g], x); right[g] = Math.max(right[g], x);
                        top = Math.min(top, y); bottom = Math.max(bottom, y);
                    }
                }
        }
        if (bottom - top + 3 > LINE_HEIGHT) throw new IllegalStateException("glyphs taller than the line height");
        // pack into a 256-wide atlas, rows of LINE_HEIGHT; each cell = ink width + 1 px outline on both sides
        byte[] srcX = new byte[n], srcY = new byte[n], h = new byte[n], w = new byte[n], yOff = new byte[n];
        int cx = 0, cy = 0;
        for (int g = 0; g < n; g++) {
            int gw = right[g] < 0 ? 4 : right[g] - left[g] + 3;    // space and DEL: 4 px, blank
            if (cx + gw > 256) { cx = 0; cy += LINE_HEIGHT; }
            srcX[g] = (byte) cx; srcY[g] = (byte) cy; w[g] = (byte) gw; h[g] = LINE_HEIGHT;
            cx += gw;
        }
        BufferedImage atlas = new BufferedImage(256, cy + LINE_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        for (int g = 0; g < n; g++) {
            if (right[g] < 0) continue;
            for (int y = 0; y < LINE_HEIGHT; y++)
                for (int x = 0; x < (w[g] & 255); x++) {
                    int sx = left[g] - 1 + x, sy = top - 1 + y;     // cell (x,y) shows scratch (sx,sy)
                    int a = px(ink[g], sx, sy), near = 0;
                    for (int dy = -1; dy <= 1; dy++)
                        for (int dx = -1; dx <= 1; dx++) near = Math.max(near, px(ink[g], sx + dx, sy + dy));
                    if (near == 0) continue;                        // outside the outline: transparent
                    int v = 0x18 + (255 - 0x18) * a / 255;          // dark outline blended into white ink
                    atlas.setRGB((srcX[g] & 255) + x, (srcY[g] & 255) + y, 0xFF000000 | v << 16 | v << 8 | v);
                }
        }
        save(atlas, "medium.png");
        ByteArrayOutputStream hf = new ByteArrayOutputStream();
        hf.write(new byte[] {'H', 'F', 1});     // bytes 0-2 are not read
        hf.write(1);                            // minAdvance: advance = width + minAdvance - 1 = width
        hf.write(LINE_HEIGHT);                  // lineHeight
        hf.write(96);                           // extOffset = ASCII glyph count
        hf.write(0);                            // extCount
        hf.write(0);                            // extPairs
        for (byte[] a : new byte[][] {srcX, srcY, h, w, yOff}) hf.write(a);
        write("medium.hf", hf.toByteArray());
    }

    static int px(int[] a, int x, int y) {
        return x < 0 || y < 0 || x >= 32 || y >= 24 ? 0 : a[y * 32 + x];
    }

    // ---- language.en-GB ----------------------------------------------------------------------------------------

    static void language() throws IOException {
        String[] text = new String[TEXT_COUNT];
        for (String line : Files.readAllLines(Paths.get("tools/language.en-GB.txt"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            int tab = line.indexOf('\t');
            int id = Integer.parseInt(tab < 0 ? line.trim() : line.substring(0, tab));
            if (id < 0 || id >= TEXT_COUNT || text[id] != null) throw new IOException("bad or repeated id " + id);
            text[id] = tab < 0 ? "" : line.substring(tab + 1).replace("\\n", "\n");
        }
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        DataOutputStream r = new DataOutputStream(records), b = new DataOutputStream(blob);
        for (int i = 0; i < TEXT_COUNT; i++) {
            b.writeInt(4 * TEXT_COUNT + records.size() - (4 * i + 4));   // start, relative to the end of slot i
            r.writeShort(0);                                            // 2 bytes skipped by getText
            r.writeUTF(text[i] == null ? "" : text[i]);
        }
        b.write(records.toByteArray());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        new DataOutputStream(file).writeInt(blob.size());
        file.write(blob.toByteArray());
        write("language.en-GB", file.toByteArray());
    }

    // ---- costab.bin, atan.bin -----------------------------------------------------------------------------------

    static void tables() throws IOException {
        short[] cos = new short[901], atan = new short[1001];
        for (int i = 0; i < cos.length; i++) cos[i] = (short) Math.round(4096 * Math.cos(Math.toRadians(i * 0.1)));
        for (int r = 0; r < atan.length; r++) atan[r] = (short) Math.round(10 * Math.toDegrees(Math.atan(r / 1000.0)));
        writeShorts("costab.bin", cos);
        writeShorts("atan.bin", atan);
    }

    static void writeShorts(String name, short[] v) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bo);
        d.writeShort(v.length);
        for (short s : v) d.writeShort(s);
        write(name, bo.toByteArray());
    }

    // ---- MIDI: format 0, one track, 96 ticks per quarter note, piano --------------------------------------------

    static void midi(String name, int[] notes, int ticks) throws IOException {
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        t.write(new byte[] {0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20});   // tempo 500000 us per quarter
        t.write(new byte[] {0, (byte) 0xC0, 0});                                 // program 0
        for (int note : notes) {
            t.write(new byte[] {0, (byte) 0x90, (byte) note, 100});               // note on
            t.write(new byte[] {(byte) ticks, (byte) 0x80, (byte) note, 0});      // note off after `ticks` (< 128)
        }
        t.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});                           // end of track
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bo);
        d.writeBytes("MThd"); d.writeInt(6); d.writeShort(0); d.writeShort(1); d.writeShort(96);
        d.writeBytes("MTrk"); d.writeInt(t.size()); d.write(t.toByteArray());
        write(name + ".mid", bo.toByteArray());
    }

    // ---- placeholder images -------------------------------------------------------------------------------------

    static void images() throws IOException {
        // boards.png: menu title bar, rows, arrows, focus marker and soft-key plates (GameConstants rects point here)
        BufferedImage b = image(256, 128, true);
        panel(b, 0, 0, 200, 24, 0xFF1C2C6E, 0xFF5A6AB0);          // title bar
        panel(b, 0, 24, 200, 22, 0xFFE07C18, 0xFFFFB060);         // selected row
        panel(b, 0, 46, 200, 22, 0xFF3C3C44, 0xFF70707A);         // unselected row
        for (int[] r : new int[][] {{200, 0, 16, 10}, {216, 0, 16, 10}, {200, 10, 10, 16}, {210, 10, 10, 16}})
            fill(b, r[0], r[1], r[2], r[3], 0xFFFFFFFF);           // up, down, left, right arrows
        fill(b, 232, 0, 16, 16, 0xFFF0D020);                      // focus marker
        for (int[] r : new int[][] {{0, 68, 80, 16}, {80, 68, 80, 16}, {160, 68, 40, 16}, {200, 68, 40, 16}})
            panel(b, r[0], r[1], r[2], r[3], 0xFF606068, 0xFFA0A0A8);   // soft-key plates and their extensions
        save(b, "boards.png");

        // modes.png: key-hint panels A and B, each followed by its pressed copy (lighter)
        BufferedImage m = image(256, 40, true);
        for (int i = 0; i < 4; i++)
            panel(m, 64 * i, 0, 60, 34, i % 2 == 0 ? 0xFF303850 : 0xFF6878A8, 0xFFA0A8C0);
        save(m, "modes.png");

        // chrs.png: eight 50x50 portrait tiles (0-5 players, 6 unknown opponent, 7 translucent wheel-side shade)
        int[] tiles = {0xFFC04040, 0xFF40A040, 0xFF4060C0, 0xFFC0A030, 0xFF9040B0, 0xFF30A0A0, 0xFF808080, 0x80000000};
        BufferedImage c = image(400, 50, true);
        for (int i = 0; i < 8; i++) fill(c, 50 * i, 0, 50, 50, tiles[i]);
        save(c, "chrs.png");

        BufferedImage fr = image(60, 60, true);                   // frame: 5 px border, inner 50x50 transparent
        fill(fr, 0, 0, 60, 60, 0xFFC8A040);
        fill(fr, 5, 5, 50, 50, 0);
        save(fr, "frame.png");

        BufferedImage co = image(64, 32, false);                  // coin faces: heads, tails
        panel(co, 0, 0, 32, 32, 0xFFD8B040, 0xFF806020);
        panel(co, 32, 0, 32, 32, 0xFFB8B8C0, 0xFF606068);
        save(co, "coins.png");

        BufferedImage sb = image(260, 13, false);                 // 13x13 icons: 0-3 groups, 3+n ball n, 19 cue
        int[] balls = {0xFFE08030, 0xFFE0C020, 0xFFD02020, 0xFFF0E040, 0xFFE8C010, 0xFF2040C0, 0xFFC02020, 0xFF702090,
                0xFFE07010, 0xFF208040, 0xFF802020, 0xFF101010, 0xFFF0E080, 0xFF7080E0, 0xFFE07070, 0xFFB080D0,
                0xFFF0B070, 0xFF70C090, 0xFFC07070, 0xFFF8F8F8};
        for (int i = 0; i < 20; i++) fill(sb, 13 * i, 0, 13, 13, balls[i]);
        save(sb, "statball2.png");

        BufferedImage cb = image(128, 128, true);                 // 3D ball sprites: 16 cells of 32x32, a flat disc each
        for (int k = 0; k < 16; k++) {
            Graphics2D g = cb.createGraphics();
            g.setColor(new Color(k == 0 ? 0xFFF8F8F8 : balls[3 + k], true));
            g.fillOval(32 * (k % 4) + 1, 32 * (k / 4) + 1, 30, 30);
            g.dispose();
        }
        save(cb, "cballs.png");

        flat("helpkeys.png", 200, 120, 0xFF283048, 0xFF8090B0);
        flat("dollar1.png", 198, 14, 0xFF40A040, 0);              // 9 frames of 22x14
        flat("dollar2.png", 168, 22, 0xFF60C060, 0);              // 7 frames of 24x22
        flat("bar0.png", 800, 320, 0xFF4A3C30, 0);                // room panoramas: width 800 wraps around
        flat("bar1.png", 800, 320, 0xFF34463A, 0);
        flat("bar2.png", 800, 320, 0xFF363A50, 0);
        flat("strength.png", 11, 76, 0xFF202028, 0xFFC0C0C8);     // power bar, fill drawn at (+4,+4)
        flat("radar.png", 28, 46, 0xFF1E5A30, 0xFFA0C0A0);        // pocket diagram
        flat("cueball.png", 57, 57, 0xFFE8E8E8, 0xFF808080);      // spin indicator, centre (28,28)
        flat("think.png", 24, 24, 0xFFE0C030, 0xFF806010);        // CPU thinking
        flat("s.png", 64, 64, 0xFF1E7A3A, 0);                     // 3D texture (power-of-two, RGB)
        flat("s2.png", 64, 64, 0xFF2A6A44, 0);                    // 3D texture, top view (power-of-two, RGB)
        flat("handsonlogo.png", 120, 60, 0xFF303030, 0xFF909090);
        flat("splash.png", 240, 320, 0xFF20304A, 0);
        flat("title.png", 200, 40, 0xFF1C2C6E, 0xFF5A6AB0);
    }

    static BufferedImage image(int w, int h, boolean alpha) {
        return new BufferedImage(w, h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
    }

    static void fill(BufferedImage im, int x, int y, int w, int h, int argb) {
        for (int j = y; j < y + h; j++)
            for (int i = x; i < x + w; i++) im.setRGB(i, j, argb);
    }

    static void panel(BufferedImage im, int x, int y, int w, int h, int inside, int border) {
        fill(im, x, y, w, h, border);
        fill(im, x + 1, y + 1, w - 2, h - 2, inside);
    }

    static void flat(String name, int w, int h, int inside, int border) throws IOException {
        BufferedImage im = image(w, h, false);
        if (border == 0) fill(im, 0, 0, w, h, inside);
        else panel(im, 0, 0, w, h, inside, border);
        save(im, name);
    }

    static void save(BufferedImage im, String name) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(im, "png", bo);
        write(name, bo.toByteArray());
    }

    static void write(String name, byte[] data) throws IOException {
        Files.write(OUT.resolve(name), data);
    }
}
