package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.aztec.AztecReader;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.maxicode.MaxiCodeReader;
import com.google.zxing.oned.MultiFormatOneDReader;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

/**
 * Tries each configured reader in order and returns the first successful result.
 */
public final class MultiFormatReader {
    public static final Reader[] EMPTY_READERS = new Reader[0];
    public Hashtable hints;
    public Reader[] readers;

    public final Result decode(BinaryBitmap image, Hashtable hints) throws NotFoundException {
        // The reader list is rebuilt from the given hints on every decode call, so earlier hints
        // do not carry over.
        initReaders(hints);
        return decodeWithFallback(image);
    }

    public final Result decodeWithFallback(BinaryBitmap image) throws NotFoundException {
        Reader[] currentReaders = this.readers;
        if (currentReaders != null) {
            for (Reader barcodeReader : currentReaders) {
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
                bitMatrix.flip();
                for (Reader barcodeReader2 : this.readers) {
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

    public final void reset() {
        Reader[] currentReaders = this.readers;
        if (currentReaders != null) {
            for (Reader barcodeReader : currentReaders) {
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
                arrayList.add(new MultiFormatOneDReader(hints));
            }
            if (collection.contains(BarcodeFormat.QR_CODE)) {
                arrayList.add(new QRCodeReader());
            }
            if (collection.contains(BarcodeFormat.DATA_MATRIX)) {
                arrayList.add(new DataMatrixReader());
            }
            if (collection.contains(BarcodeFormat.AZTEC)) {
                arrayList.add(new AztecReader());
            }
            if (collection.contains(BarcodeFormat.PDF_417)) {
                arrayList.add(new PDF417Reader());
            }
            if (collection.contains(BarcodeFormat.MAXICODE)) {
                arrayList.add(new MaxiCodeReader());
            }
            if (hasOneDFormat && tryHarder) {
                arrayList.add(new MultiFormatOneDReader(hints));
            }
        }
        // Null hints, no format list, or no recognised formats all fall back to every reader.
        if (arrayList.isEmpty()) {
            if (!tryHarder) {
                arrayList.add(new MultiFormatOneDReader(hints));
            }
            arrayList.add(new QRCodeReader());
            arrayList.add(new DataMatrixReader());
            arrayList.add(new AztecReader());
            arrayList.add(new PDF417Reader());
            arrayList.add(new MaxiCodeReader());
            if (tryHarder) {
                arrayList.add(new MultiFormatOneDReader(hints));
            }
        }
        this.readers = (Reader[]) arrayList.toArray(EMPTY_READERS);
    }
}
