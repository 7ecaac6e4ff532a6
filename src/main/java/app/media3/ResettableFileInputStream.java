/*
 * A FileInputStream that supports mark and reset by saving the file channel's position and seeking
 * back to it. Because reset always seeks, the mark's read limit is not enforced.
 */
package app.media3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class ResettableFileInputStream extends FileInputStream {
    public long markPosition;

    @Override
    public final synchronized void mark(int i) {
        try {
            // If the position cannot be read, the stack trace is printed and the earlier mark
            // stays, 0 by default.
            this.markPosition = getChannel().position();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.mark(i);
    }

    @Override
    public final boolean markSupported() {
        return true;
    }

    @Override
    public final synchronized void reset() throws IOException {
        // A reset with no earlier mark seeks to position 0, the field's default.
        getChannel().position(this.markPosition);
    }

    public ResettableFileInputStream(File file) throws FileNotFoundException {
        super(file);
    }
}
