// Stand-in for the app's backend: makes the files the stand-in serves under /files/.
// Images are plain solid-colour PNGs drawn from the request path; nothing is downloaded.
package stand_in.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Paths (after "files/"):
 * img/WxH/RRGGBB/name.png  a W x H PNG of that colour (each side 1..2048);
 * apk/name.apk, tpl/name.zip  a small zip holding one text entry naming the file (a plain
 *   placeholder: no app package and no template pack is made);
 * page/name.html  a short HTML page titled by the name;
 * text/name.json  the text-style file data/textstyles/name.json;
 * font/name  the font file named by the "font" setting.
 * The same path always gives the same bytes, so an MD5 given out earlier still matches.
 */
final class FileMaker {
    private static final Pattern IMG = Pattern.compile("img/(\\d+)x(\\d+)/([0-9a-fA-F]{6})/[^/]+\\.png");

    private FileMaker() {
    }

    /** The bytes for "files/<rest>", or null when there is no such file. */
    static byte[] bytes(String rel) throws IOException {
        String p = rel.startsWith("files/") ? rel.substring(6) : rel;
        Matcher m = IMG.matcher(p);
        if (m.matches()) {
            int w = Math.max(1, Math.min(2048, Integer.parseInt(m.group(1))));
            int h = Math.max(1, Math.min(2048, Integer.parseInt(m.group(2))));
            return png(w, h, Integer.parseInt(m.group(3), 16));
        }
        String name = p.substring(p.lastIndexOf('/') + 1);
        if (p.matches("(apk|tpl)/[^/]+\\.(apk|zip)")) {
            return zip(name);
        }
        if (p.matches("page/[^/]+\\.html")) {
            String title = name.substring(0, name.length() - 5);
            return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                    + "<body><h1>" + title + "</h1><p>Page served by the backend stand-in.</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
        }
        if (p.matches("text/[A-Za-z0-9_-]+\\.json")) {
            File f = new File(BackendServer.home(), "data/textstyles/" + name);
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        }
        if (p.startsWith("font/")) {
            File f = new File(BackendServer.setting("font", "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"));
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        }
        return null;
    }

    static String type(String rel) {
        if (rel.endsWith(".png")) {
            return "image/png";
        }
        if (rel.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        if (rel.endsWith(".zip")) {
            return "application/zip";
        }
        if (rel.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        if (rel.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        return rel.startsWith("files/font/") ? "font/ttf" : "application/octet-stream";
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    /** An opaque RGBA PNG of one colour. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9))) {
            byte[] row = new byte[1 + w * 4];
            for (int x = 0; x < w; x++) {
                row[1 + x * 4] = (byte) (rgb >> 16);
                row[2 + x * 4] = (byte) (rgb >> 8);
                row[3 + x * 4] = (byte) rgb;
                row[4 + x * 4] = (byte) 0xff;
            }
            for (int y = 0; y < h; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[] {8, 6, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    private static byte[] zip(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            ZipEntry e = new ZipEntry("placeholder.txt");
            e.setTime(315532800000L);
            z.putNextEntry(e);
            z.write(("Placeholder " + name + " served by the backend stand-in.\n").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }
}
