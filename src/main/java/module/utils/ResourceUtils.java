/*
 * Reads classpath resources either whole or as one entry of a packed file whose header is an int
 * count followed by that many int offsets, counted from the end of the header. loadImage builds an
 * Image from such entry bytes, or from the plain path when index is negative.
 */
package module.utils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ResourceUtils {

    public static Image loadImage(String name, int index) throws IOException {
        Image img;
        if (index >= 0) {
            byte[] b = readBytes(name, index);
            img = Image.createImage(b, 0, b.length);
            b = null;
        } else {
            img = Image.createImage(name);
        }
        return img;
    }

    public static DataInputStream openStream(String name, int index) throws IOException {
        DataInputStream dis = new DataInputStream(ResourceUtils.class.getResourceAsStream(name));
        if (index >= 0) {
            int i = 0, size = dis.readInt();
            int o = 0;
            for (i = 0; i < size; ++i) {
                int p = dis.readInt();
                if (i == index) {
                    o = p;
                }
            }
            // An index beyond the header leaves o at 0, so the stream is positioned at the first
            // entry.
            dis.skipBytes(o);
        }

        return dis;
    }

    public static byte[] readBytes(String name, int index) throws IOException {
        int o = 0, l = 0, i = 0, p;
        DataInputStream dis = new DataInputStream(ResourceUtils.class.getResourceAsStream(name));
        if (index >= 0) {
            int size = dis.readInt();
            for (i = 0; i < size; ++i) {
                p = dis.readInt();
                if (i == index) {
                    o = p;
                } else if (i == index + 1) {
                    // Length is the next entry's offset minus this one; offsets 0, 120, 300 give
                    // entry 1 a length of 180.
                    l = p - o;
                }
            }
            dis.skipBytes(o);
        } else {
            // For a whole resource, available() supplies the byte count to read.
            l = dis.available();
        }

        byte[] b = new byte[l];
        dis.readFully(b);

        dis.close();
        dis = null;

        System.gc();

        return b;
    }
}
