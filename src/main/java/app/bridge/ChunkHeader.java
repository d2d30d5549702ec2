package app.bridge;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.ExtractorInput;

import java.io.IOException;

// A WAV (RIFF) chunk header: the chunk's id and the size of the data after these 8 bytes.
public final class ChunkHeader {
    public final int id;
    public final long size;

    public ChunkHeader(int id, long size) {
        this.id = id;
        this.size = size;
    }

    // Peeks the 8 header bytes (big-endian id, little-endian unsigned size) at the peek position.
    public static ChunkHeader peek(ExtractorInput input, ParsableByteArray scratch) throws IOException {
        input.peekFully(scratch.getData(), 0, 8);
        scratch.setPosition(0);
        return new ChunkHeader(scratch.readInt(), scratch.readLittleEndianUnsignedInt());
    }
}
