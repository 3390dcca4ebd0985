package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

/**
 * Tries each configured reader in order and returns the first successful result.
 */
public final class MultiFormatReader implements BarcodeReader {
    public static final BarcodeReader[] EMPTY_READERS = new BarcodeReader[0];
    public Hashtable hints;
    public BarcodeReader[] readers;

    @Override // unnamed.BarcodeReader
    public final DecodeResult decode(BinaryBitmap image, Hashtable hints) throws NotFoundException {
        // The reader list is rebuilt from the given hints on every decode call, so earlier hints
        // do not carry over.
        initReaders(hints);
        return decodeWithFallback(image);
    }

    public final DecodeResult decodeWithFallback(BinaryBitmap image) throws NotFoundException {
        BarcodeReader[] currentReaders = this.readers;
        if (currentReaders != null) {
            for (BarcodeReader barcodeReader : currentReaders) {
                try {
                    // A failing reader is skipped and the next one is tried.
                    return barcodeReader.decode(image, this.hints);
                } catch (ReaderException ignored) {
                }
            }
            Hashtable hashtable = this.hints;
            // Only the presence of ALSO_INVERTED matters; its value is never read. Flipping the
            // bits changes the matrix in place before the second pass.
            if (hashtable != null && hashtable.containsKey(DecodeHintType.ALSO_INVERTED)) {
                // Invert the image bits and try every reader once more.
                BitMatrix bitMatrix = image.getBlackMatrix();
                int i = 0;
                while (true) {
                    int[] bits = bitMatrix.bits;
                    if (i >= bits.length) {
                        break;
                    }
                    bits[i] = ~bits[i];
                    i++;
                }
                for (BarcodeReader barcodeReader2 : this.readers) {
                    try {
                        return barcodeReader2.decode(image, this.hints);
                    } catch (ReaderException ignored2) {
                    }
                }
            }
        }
        // Thrown when the reader list is null or when no reader succeeds in either pass.
        throw NotFoundException.getNotFoundInstance();
    }

    @Override // unnamed.BarcodeReader
    public final void reset() {
        BarcodeReader[] currentReaders = this.readers;
        if (currentReaders != null) {
            for (BarcodeReader barcodeReader : currentReaders) {
                barcodeReader.reset();
            }
        }
    }

    /**
     * Reader order matters. Without TRY_HARDER the one-dimensional reader goes first; with it,
     * that reader goes last.
     */
    public final void initReaders(Hashtable hints) {
        this.hints = hints;
        boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
        Collection collection = hints == null ? null : (Collection) hints.get(DecodeHintType.POSSIBLE_FORMATS);
        ArrayList arrayList = new ArrayList();
        if (collection != null) {
            // Any single one-dimensional format adds exactly one OneDReader that covers them all.
            boolean hasOneDFormat = collection.contains(BarcodeFormat.UPC_A) || collection.contains(BarcodeFormat.UPC_E) || collection.contains(BarcodeFormat.EAN_13) || collection.contains(BarcodeFormat.EAN_8) || collection.contains(BarcodeFormat.CODABAR) || collection.contains(BarcodeFormat.CODE_39) || collection.contains(BarcodeFormat.CODE_93) || collection.contains(BarcodeFormat.CODE_128) || collection.contains(BarcodeFormat.ITF) || collection.contains(BarcodeFormat.RSS_14) || collection.contains(BarcodeFormat.RSS_EXPANDED);
            if (hasOneDFormat && !tryHarder) {
                arrayList.add(new OneDReader(hints, 0));
            }
            if (collection.contains(BarcodeFormat.QR_CODE)) {
                arrayList.add(new MatrixCodeReader(2));
            }
            if (collection.contains(BarcodeFormat.DATA_MATRIX)) {
                arrayList.add(new MatrixCodeReader(0));
            }
            if (collection.contains(BarcodeFormat.AZTEC)) {
                arrayList.add(new StackedCodeReader(1));
            }
            if (collection.contains(BarcodeFormat.PDF_417)) {
                arrayList.add(new StackedCodeReader(0));
            }
            if (collection.contains(BarcodeFormat.MAXICODE)) {
                arrayList.add(new MatrixCodeReader(1));
            }
            if (hasOneDFormat && tryHarder) {
                arrayList.add(new OneDReader(hints, 0));
            }
        }
        // Null hints, no format list, or no recognised formats all fall back to every reader.
        if (arrayList.isEmpty()) {
            if (!tryHarder) {
                arrayList.add(new OneDReader(hints, 0));
            }
            arrayList.add(new MatrixCodeReader(2));
            arrayList.add(new MatrixCodeReader(0));
            arrayList.add(new StackedCodeReader(1));
            arrayList.add(new StackedCodeReader(0));
            arrayList.add(new MatrixCodeReader(1));
            if (tryHarder) {
                arrayList.add(new OneDReader(hints, 0));
            }
        }
        this.readers = (BarcodeReader[]) arrayList.toArray(EMPTY_READERS);
    }
}
