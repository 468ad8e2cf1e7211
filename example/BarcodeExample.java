/*
 * Writes the given text as a QR code image into a codes folder under the output folder, then
 * decodes the image, extracts its module grid and crops part of it, printing each result.
 */
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import eg.com.tm.barcode.processor.BarcodeEngine;
import eg.com.tm.barcode.processor.config.EncodeConfig;

import java.io.File;

/**
 * Encodes TEXT as a QR code into OUT_DIR/codes/qr.png, decodes it, then extracts its module grid
 * and crops it.
 * <p>
 * Usage: {@code java -cp "target/classes:target/dependency/*" example/BarcodeExample.java OUT_DIR "TEXT"}
 */
public class BarcodeExample {

	/**
	 * Runs the example.
	 * 
	 * @param args
	 *            the output folder and the text to encode.
	 */
	public static void main(String[] args) {
		File qr = new File(new File(args[0], "codes"), "qr.png");
		// createDirectories lets encode make the missing codes folder, and isQRCodeFormat is what
		// lets the H level reach the encoder.
		EncodeConfig config = new EncodeConfig.Builder().createDirectories(true).isQRCodeFormat(true)
				.withErrorCorrLevel(ErrorCorrectionLevel.H).build();
		BarcodeEngine.encode(qr, args[1], null, 300, 300, config);
		System.out.println("Wrote: " + qr);
		System.out.println("Decoded: " + BarcodeEngine.decode(qr, null));
		System.out.println("Extracted: " + BarcodeEngine.extractBarcodeImage(qr));
		System.out.println("Cropped: " + BarcodeEngine.crop(qr, 50, 50, 200, 200, 0, 0));
	}
}
