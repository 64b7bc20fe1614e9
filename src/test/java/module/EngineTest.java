/*
 * Checks two engine pieces without the game running: reading one entry from a packed resource
 * file, and turning a press, drag and release into a single swipe direction. The file is written
 * where the test classes load from so that a classpath lookup finds it.
 */
package module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import module.ekernel.input.PointerInput;
import module.ui.touch.DragListener;
import module.ui.touch.TouchContainer;
import module.utils.ResourceUtils;

/** The engine's packed resources and its touch swipes. */
public class EngineTest {

    @Test
    public void anEntryPastTheStreamsBufferIsFoundAtItsOffset() throws Exception {
        // A 20000-byte first entry pushes the second one well past the start of the stream.
        byte[] first = new byte[20000];
        byte[] second = {1, 2, 3, 4, 5};
        // The directory the test classes load from, so the file resolves as the classpath resource
        // /deep.bin.
        File file = new File(new File(EngineTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                "deep.bin");
        file.deleteOnExit();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        // Layout: a count of offsets, then that many ints, then the data, so entry 1 spans 20000
        // to 20005.
        out.writeInt(3); // the start offsets of the two entries, and the end
        out.writeInt(0);
        out.writeInt(first.length);
        out.writeInt(first.length + second.length);
        out.write(first);
        out.write(second);
        out.close();

        assertArrayEquals(second, ResourceUtils.readBytes("/deep.bin", 1));
        // The opened stream starts at entry 1's offset, so its first byte is 1.
        DataInputStream in = ResourceUtils.openStream("/deep.bin", 1);
        assertEquals(1, in.readByte());
        in.close();
    }

    @Test
    public void aDragEndingInAReleaseIsOneSwipe() {
        final int[] directions = new int[2]; // how many, the last
        TouchContainer screen = new TouchContainer() {
            {
                // The instance initializer sets the inherited fields: drag handling on, and a
                // listener that counts direction events and keeps the last one.
                dragEnabled = true;
                listener = new DragListener() {
                    public void onSwipe(int sx, int sy, int ex, int ey) {
                    }

                    public void onDirection(int dir) {
                        directions[0]++;
                        directions[1] = dir;
                    }
                };
            }

            public boolean isFinished() {
                return false;
            }

            public void update() {
            }
        };
        PointerInput input = PointerInput.getInstance();
        input.onPressed(100, 100);
        input.onDragged(150, 102);
        screen.updatePointer(input);
        input.onReleased(200, 103);
        screen.updatePointer(input);
        // A third update with the pointer already released must not report the swipe again.
        screen.updatePointer(input); // the next frame
        assertEquals("one swipe", 1, directions[0]);
        // Direction 0 here is the rightward swipe, 100 across and 3 down.
        assertEquals("to the right", 0, directions[1]);
    }
}
