package stubserver;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in for the app's server: keeps an uploaded picture at upload/DIR/NAME and a
 * scaled thumbnail at upload/DIR1/NAME (the app inserts "1" before the last "/" for the thumbnail).
 * NAME is ID_S.EXT, S being the shape the list adapters read: 1 tall, 2 wide, 0 square.
 */
class Pictures {

    /** longest side of a thumbnail, in pixels */
    static final int THUMB = 200;

    /** Stores the picture in files and answers its path; null when the bytes are no picture. */
    static String store(byte[] data, String dir, long id, Map<String, byte[]> files) throws IOException {
        BufferedImage img = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
        if (img == null) {
            return null;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        char shape = h > w ? '1' : (w > h ? '2' : '0');
        String ext = data[0] == (byte) 0x89 ? "png" : (data[0] == 'G' ? "gif" : "jpg");
        String name = id + "_" + shape + "." + ext;

        double scale = Math.min(1.0, (double) THUMB / Math.max(w, h));
        int tw = Math.max(1, (int) Math.round(w * scale));
        int th = Math.max(1, (int) Math.round(h * scale));
        BufferedImage thumb = new BufferedImage(tw, th,
                ext.equals("jpg") ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, tw, th, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, ext, out);

        files.put("upload/" + dir + "/" + name, data);
        files.put("upload/" + dir + "1/" + name, out.toByteArray());
        return "upload/" + dir + "/" + name;
    }

    static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".jpg")) {
            return "image/jpeg";
        }
        if (path.endsWith(".gif")) {
            return "image/gif";
        }
        if (path.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        if (path.endsWith(".html")) {
            return "text/html; charset=UTF-8";
        }
        return "application/octet-stream";
    }
}
