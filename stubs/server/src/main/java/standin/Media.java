// Stand-in for the app's remote servers: the files its data names (pictures, sounds, pages, a
// video shipped beside the data), the files the app uploaded, and the static-map picture drawn
// for the coordinates asked for. Pictures and sounds are made here, small, from their names.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {

    private Media() {
    }

    static String typeOf(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".html") || n.endsWith(".htm")) return Http.HTML;
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".json")) return Http.JSON;
        return "application/octet-stream";
    }

    /** GET /files/{path}: an upload, a file beside the data, or a picture/sound/page the data names. */
    static Http.Response file(Store store, String path) throws IOException {
        if (path.isEmpty() || path.contains("..")) {
            return Http.notFound();
        }
        Store.Upload up = store.uploads.get(path);
        if (up != null) {
            return new Http.Response(200, up.contentType, up.data);
        }
        Path onDisk = store.dataDir.resolve("files").resolve(path).normalize();
        if (onDisk.startsWith(store.dataDir.resolve("files")) && Files.isRegularFile(onDisk)) {
            return new Http.Response(200, typeOf(path), Files.readAllBytes(onDisk));
        }
        boolean named;
        synchronized (store) {
            named = store.root.toString().contains("/files/" + path);
        }
        // Unlike a real file host, a path that is not uploaded, not on disk and not spelled out as
        // "/files/" plus the path somewhere in the data answers 404 here, however well formed its
        // name.
        if (!named) {
            return Http.notFound();
        }
        String type = typeOf(path);
        int seed = path.hashCode();
        if (type.equals("image/png")) {
            boolean thumb = path.toLowerCase(Locale.ROOT).contains("thumb");
            return new Http.Response(200, type, picture(thumb ? 160 : 480, thumb ? 120 : 320, seed));
        }
        if (type.equals("audio/wav")) {
            return new Http.Response(200, type, tone(2, 220 + Math.floorMod(seed, 440)));
        }
        if (type.equals(Http.HTML)) {
            String title = path.substring(path.lastIndexOf('/') + 1).replace(".html", "").replace('-', ' ');
            return Http.text(200, Http.HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1><p>Página do servidor substituto.</p></body></html>");
        }
        // Only PNG, WAV and HTML names are made up here; a named JPEG, GIF, MP3, PDF or other type
        // with no upload and no file on disk gets 404.
        return Http.notFound();
    }

    /** GET /staticmap?center=lat,lng[&size=WxH][&zoom=z]: streets around the point and a marker on it. */
    static Http.Response staticMap(Http.Request r) {
        String center = r.q("center");
        if (center == null || !center.contains(",")) {
            return Http.error(400, "Parâmetro center=lat,lng obrigatório");
        }
        double lat;
        double lng;
        try {
            String[] c = center.split(",");
            lat = Double.parseDouble(c[0].trim());
            lng = Double.parseDouble(c[1].trim());
        } catch (NumberFormatException e) {
            return Http.error(400, "Coordenadas inválidas: " + center);
        }
        int w = 600;
        int h = 300;
        String size = r.q("size");
        if (size != null && size.matches("\\d{1,4}x\\d{1,4}")) {
            w = Math.min(1280, Integer.parseInt(size.split("x")[0]));
            h = Math.min(1280, Integer.parseInt(size.split("x")[1]));
        }
        int zoom = Math.max(1, Math.min(20, r.qInt("zoom", 16)));
        // Pixels per degree at this zoom, as a web map would have it.
        double ppd = 256 * Math.pow(2, zoom) / 360.0;
        int[] rgb = new int[w * h];
        // The map holds no real geography: streets are a fixed grid of 48-pixel blocks, parks are
        // chosen by arithmetic on the block numbers, and the only parameters read are center, size
        // and zoom.
        int block = 48;
        double ox = lng * ppd;
        double oy = -lat * ppd * 1.05;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                long gx = (long) Math.floor(ox + x - w / 2.0);
                long gy = (long) Math.floor(oy + y - h / 2.0);
                boolean street = Math.floorMod(gx, block) < 5 || Math.floorMod(gy, block) < 5;
                boolean park = Math.floorMod(Math.floorDiv(gx, block) * 7 + Math.floorDiv(gy, block) * 3, 11) == 0;
                rgb[y * w + x] = street ? 0xFFFFFF : (park ? 0xC8E6C9 : 0xECE7DF);
            }
        }
        // The marker: a red pin whose tip is the point asked for.
        int cx = w / 2;
        int cy = h / 2;
        for (int y = cy - 28; y <= cy; y++) {
            for (int x = cx - 12; x <= cx + 12; x++) {
                if (x < 0 || y < 0 || x >= w || y >= h) continue;
                double dx = x - cx;
                double dy = y - (cy - 18);
                boolean head = dx * dx + dy * dy <= 100;
                boolean tip = y > cy - 18 && Math.abs(dx) <= (cy - y) * 0.55;
                if (head || tip) {
                    rgb[y * w + x] = (dx * dx + dy * dy <= 12) ? 0x7F0000 : 0xD32F2F;
                }
            }
        }
        return new Http.Response(200, "image/png", png(w, h, rgb));
    }

    /** A small picture: a sky-to-ground gradient in colours taken from the seed, with a sun. */
    static byte[] picture(int w, int h, int seed) {
        float hue = Math.floorMod(seed, 360) / 360f;
        int top = hsb(hue, 0.45, 0.95);
        int bottom = hsb((hue + 0.35f) % 1f, 0.6, 0.55);
        int[] rgb = new int[w * h];
        int sunX = w / 4 + Math.floorMod(seed >> 8, w / 2);
        int sunY = h / 4;
        int sunR = Math.max(6, h / 8);
        for (int y = 0; y < h; y++) {
            double t = y / (double) (h - 1);
            int c = mix(top, bottom, t);
            for (int x = 0; x < w; x++) {
                double hill = h * 0.65 + Math.sin((x + seed % 97) / (w / 6.0)) * h * 0.08;
                int px = y > hill ? mix(bottom, 0x2E7D32, 0.5) : c;
                int dx = x - sunX;
                int dy = y - sunY;
                if (dx * dx + dy * dy <= sunR * sunR) {
                    px = 0xFFEB3B;
                }
                rgb[y * w + x] = px;
            }
        }
        return png(w, h, rgb);
    }

    private static int hsb(double hue, double sat, double val) {
        double h6 = hue * 6;
        int sector = (int) Math.floor(h6) % 6;
        double f = h6 - Math.floor(h6);
        double p = val * (1 - sat);
        double q = val * (1 - sat * f);
        double t = val * (1 - sat * (1 - f));
        double[][] rgb = {{val, t, p}, {q, val, p}, {p, val, t}, {p, q, val}, {t, p, val}, {val, p, q}};
        double[] c = rgb[sector];
        return ((int) (c[0] * 255) << 16) | ((int) (c[1] * 255) << 8) | (int) (c[2] * 255);
    }

    private static int mix(int a, int b, double t) {
        int r = (int) (((a >> 16) & 255) * (1 - t) + ((b >> 16) & 255) * t);
        int g = (int) (((a >> 8) & 255) * (1 - t) + ((b >> 8) & 255) * t);
        int bl = (int) ((a & 255) * (1 - t) + (b & 255) * t);
        return (r << 16) | (g << 8) | bl;
    }

    /** Encodes 24-bit RGB pixels as a PNG. */
    static byte[] png(int w, int h, int[] rgb) {
        byte[] raw = new byte[h * (1 + w * 3)];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                int p = rgb[y * w + x];
                raw[i++] = (byte) (p >> 16);
                raw[i++] = (byte) (p >> 8);
                raw[i++] = (byte) p;
            }
        }
        Deflater d = new Deflater(Deflater.BEST_COMPRESSION);
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        ByteBuffer ihdr = ByteBuffer.allocate(13);
        ihdr.putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        ByteBuffer len = ByteBuffer.allocate(4).putInt(data.length);
        out.write(len.array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    /** A mono 16-bit 8 kHz WAV of a soft tone that fades in and out. */
    static byte[] tone(int seconds, int hz) {
        int rate = 8000;
        int n = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.ISO_8859_1)).putInt(36 + n * 2)
                .put("WAVE".getBytes(StandardCharsets.ISO_8859_1))
                .put("fmt ".getBytes(StandardCharsets.ISO_8859_1)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.ISO_8859_1)).putInt(n * 2);
        for (int i = 0; i < n; i++) {
            double env = Math.min(1.0, Math.min(i, n - i) / (rate * 0.2));
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000 * env));
        }
        return b.array();
    }
}
