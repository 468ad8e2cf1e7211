package eg.com.tm.barcode.processor;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.detector.MultiDetector;

import eg.com.tm.barcode.processor.config.DecodeConfig;
import eg.com.tm.barcode.processor.config.EncodeConfig;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * A Barcode Utility to generate and read barcode images. and other utilities.
 *
 */
public final class BarcodeEngine {

	/**
	 * Keys of the map returned by decode. An EnumMap iterates them in this declaration order.
	 */
	public enum DecodeResults {
		RESULT, BARCODE_FORMATE, BARCODE_WIDTH, BARCODE_HEIGHT, TIMESTAMP;
	}

	/**
	 * Default BarcodeFormat if non is defined by the user.
	 * <p>
	 * <b>See Also: {@link BarcodeFormat#QR_CODE QR_CODE}</b>
	 */
	private static final BarcodeFormat DEFAULT_BARCODE_FORMAT = BarcodeFormat.QR_CODE;

	/**
	 * Default Barcode width.
	 */
	private static final int DEFAULT_WIDTH = 300;

	/**
	 * Default barcode height.
	 */
	private static final int DEFAULT_HEIGHT = 300;

	/**
	 * Private, so callers cannot create instances. The class still creates throwaway instances
	 * itself, because BarcodeEngineException is an inner class and needs an enclosing instance.
	 */
	private BarcodeEngine() {
	}

	/**
	 * Retrieve barcode expected result.
	 * 
	 * @param file
	 *            the barcode image file.
	 * @param config
	 *            the decode configuration or null to use the default
	 *            configuration.
	 * @return a map of the expected data.
	 */
	public static Map<DecodeResults, Object> decode(File file, DecodeConfig config) {
		Utils.checkFile(file, "File not found, or invalid file name.");
		Map<DecodeResults, Object> results = new EnumMap<DecodeResults, Object>(DecodeResults.class);
		BufferedImage image;
		try {
			// ImageIO.read returns null instead of throwing when no installed reader recognizes
			// the file. The check below turns that into an IllegalArgumentException.
			image = ImageIO.read(file);
		} catch (IOException ioe) {
			// Read errors are rethrown with only the message; the original exception is not kept
			// as the cause.
			throw (new BarcodeEngine()).new BarcodeEngineException(ioe.getMessage());
		}
		if (image == null) {
			throw new IllegalArgumentException("Could not decode image.");
		}
		LuminanceSource source = new BufferedImageLuminanceSource(image);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		MultiFormatReader barcodeReader = new MultiFormatReader();
		try {
			Result result;
			// A config with an empty hints map is treated like no config. The other DecodeConfig
			// fields are not read here.
			if (config != null && !config.getHints().isEmpty()) {
				result = barcodeReader.decode(bitmap, config.getHints());
			} else {
				result = barcodeReader.decode(bitmap);
			}
			results.put(DecodeResults.RESULT, String.valueOf(result.getText()));
			results.put(DecodeResults.BARCODE_FORMATE, result.getBarcodeFormat());
			results.put(DecodeResults.TIMESTAMP, result.getTimestamp());
			// Width and height are those of the whole source image, not of the barcode found in
			// it.
			results.put(DecodeResults.BARCODE_WIDTH, image.getWidth());
			results.put(DecodeResults.BARCODE_HEIGHT, image.getHeight());
		} catch (Exception e) {
			// Any decode failure is rethrown as BarcodeEngineException with only its message, and
			// that message can be null. This includes ZXing's NotFoundException when no barcode is
			// present.
			throw (new BarcodeEngine()).new BarcodeEngineException(e.getMessage());
		}
		return results;
	}

	/**
	 * Performs the <b>export</b> of the barcode photo to the user's machine.
	 * 
	 * @param file
	 *            the file which the barcode will be exported to.
	 * @param barcodeFormat
	 *            the barcode format, set to {@code null} to use the default.<br>
	 *            Use {@link Utils#getBarcodeFormat(String)}
	 * @param width
	 *            the barcode width, set whatever less than or equal to '9' to
	 *            use the default.
	 * @param height
	 *            the barcode height, set whatever less than or equal to '9' to
	 *            use the default.
	 * @param contents
	 *            the barcode contents, shouldn't be null or empty.
	 * @param config
	 *            the encoding configuration, set to {@code null} to use the
	 *            default encoding configuration.
	 */
	public static void encode(File file, String contents, BarcodeFormat barcodeFormat, int width, int height,
			EncodeConfig config) {

		// Defaults are applied before validation. A null format becomes QR_CODE, and any size up
		// to 9 pixels becomes 300 by 300.
		if (barcodeFormat == null)
			barcodeFormat = DEFAULT_BARCODE_FORMAT;
		if (width <= 9)
			width = DEFAULT_WIDTH;
		if (height <= 9)
			height = DEFAULT_HEIGHT;

		Utils.checkFile(file, "File not found, or invalid file name.");
		Utils.checkValue(contents, "Can't encode null or empty contents.");

		// Without a config, or with createDirectories disabled, the parent directory must already
		// exist. With createDirectories enabled, missing parents are created.
		if (config == null || !config.isCreateDirectories()) {
			if (!Utils.isDirectoryExists(file)) {
				throw (new BarcodeEngine()).new BarcodeEngineException("The path: " + file.getParent() + " is not found.");
			}
		} else if (!Utils.createDirs(file)) {
			throw (new BarcodeEngine()).new BarcodeEngineException("Error while creating the directory(s)...");
		}

		try {
			BitMatrix matrix;
			MultiFormatWriter barcodeWriter = new MultiFormatWriter();
			// Writer hints are passed only when the config holds at least one.
			if (config == null || config.getHints().isEmpty()) {
				matrix = barcodeWriter.encode(contents, barcodeFormat, width, height);
			} else {
				matrix = barcodeWriter.encode(contents, barcodeFormat, width, height, config.getHints());
			}
			// The image format is everything after the last dot of the file name, e.g. "code.v1.png"
			// gives "png".
			String imageFormat = file.getName()
					.substring(file.getName().lastIndexOf(".") + 1);
			if (config != null && config.isRotateImage()) {
				// No writer takes the rotated image's alpha channel for some formats, e.g. jpg.
				if (!ImageIO.write(rotateImage(MatrixToImageWriter.toBufferedImage(matrix), config.getRotationDegree()),
						imageFormat, file)) {
					throw new IOException("Could not write an image of format " + imageFormat + " to " + file);
				}
			} else {
				MatrixToImageWriter.writeToFile(matrix, imageFormat, file);
			}
		} catch (Exception e) {
			throw (new BarcodeEngine()).new BarcodeEngineException(e.getMessage());
		}
	}

	/**
	 * Rotates an image.
	 * 
	 * @param original
	 *            the original image.
	 * @param degrees
	 *            the degrees that the image will be rotated.
	 * @return a new rotated image.<br>
	 *         Or the original image in case {@code degrees == 0.0F}
	 */
	private static BufferedImage rotateImage(BufferedImage original, float degrees) {
		// Zero degrees returns the same instance, not a copy.
		if (degrees == 0F) {
			return original;
		}
		double radians = Math.toRadians(degrees);
		AffineTransform at = new AffineTransform();
		// This first pass only measures. Rotating about the image centre gives the bounding box
		// the rotated image needs.
		at.rotate(radians, original.getWidth() / 2.0, original.getHeight() / 2.0);
		BufferedImageOp op = new AffineTransformOp(at, AffineTransformOp.TYPE_BICUBIC);
		Rectangle2D r = op.getBounds2D(original);
		// Example: a 300 by 300 image at 45 degrees has bounds of about 424.26, rounded up to 425,
		// so no corner is clipped.
		int width = (int) Math.ceil(r.getWidth());
		int height = (int) Math.ceil(r.getHeight());
		at = new AffineTransform();
		// The second pass rotates about the centre of the enlarged canvas. The translation applies
		// first and moves the source to the middle, e.g. 62.5 pixels on each axis in the example
		// above.
		at.rotate(radians, width / 2.0, height / 2.0);
		at.translate((width - original.getWidth()) / 2.0, (height - original.getHeight()) / 2.0);
		op = new AffineTransformOp(at, AffineTransformOp.TYPE_BICUBIC);
		// A null destination makes filter allocate a new image of the enlarged size.
		return op.filter(original, null);
	}

	/**
	 * Crops a specified image to a new image with a desire size.
	 * 
	 * @param image
	 *            the image to rimmed/cropped.
	 * @param X
	 *            the start point in {@code X} axis.
	 * @param Y
	 *            the start point in {@code Y} axis.
	 * @param width
	 *            the width of the cropped area.
	 * @param height
	 *            the height of the cropped area.
	 * @param xRatio
	 *            the ratio that will applied on the {@code X} axis or
	 *            {@code 0.0F} to use the direct {@code X}.
	 * @param yRatio
	 *            the ratio that will applied on the {@code Y} axis or
	 *            {@code 0.0F} to use the direct {@code Y}.
	 * @return the cropped image.
	 */
	public static File crop(File image, int X, int Y, int width, int height, float xRatio, float yRatio) {
		Utils.checkFile(image, null);
		File croppedImageFile = null;
		try {
			BufferedImage bufferedImage = ImageIO.read(image);
			if (bufferedImage == null)
				throw new IOException("Could not read an image from " + image);
			// A non-zero ratio replaces the given offset with the image size divided by the ratio,
			// e.g. width 600 and xRatio 2 give x = 300. The area must lie inside the image, or
			// getSubimage throws RasterFormatException, which is not an IOException and is not
			// wrapped.
			int x = xRatio == 0 ? X : Math.round(bufferedImage.getWidth() / xRatio);
			int y = yRatio == 0 ? Y : Math.round(bufferedImage.getHeight() / yRatio);
			BufferedImage croppedImage = bufferedImage.getSubimage(x, y, width, height);
			String extension = image.getName().substring(image.getName().lastIndexOf(".") + 1);
			// The result goes next to the source as "<name>-Cropped.<extension>", where name is
			// the part before the last dot.
			croppedImageFile = new File(image.getParentFile(),
					image.getName().substring(0, image.getName().lastIndexOf(".")) + "-Cropped." + extension);
			ImageIO.write(croppedImage, extension, croppedImageFile);
		} catch (IOException e) {
			throw (new BarcodeEngine()).new BarcodeEngineException(e.getMessage());
		}
		return croppedImageFile;
	}

	/**
	 * Extracts the barcode image from an image that has a barcode.<br>
	 * Usually the barcode is drawn into a base-image which may include other
	 * graphics, using this method the barcode will be extracted as a new image.
	 * 
	 * @param baseImage
	 *            the base image.
	 * @return the Barcode image.
	 */
	public static File extractBarcodeImage(File baseImage) {
		Utils.checkFile(baseImage, null);
		File barcode = null;
		try {
			BufferedImage image = ImageIO.read(baseImage);
			if (image == null)
				throw new IOException("Could not read an image from " + baseImage);
			LuminanceSource source = new BufferedImageLuminanceSource(image);
			BinaryBitmap bitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
			// The detector reads the binarized matrix and returns one QR code. getBits holds the
			// sampled module grid, one bit per module, so the file is that grid at one pixel per
			// module, e.g. 21 by 21 for the smallest QR version, not a crop of the original
			// pixels.
			MultiDetector detector = new MultiDetector(bitmap.getBlackMatrix());
			DetectorResult dResult = detector.detect();
			BitMatrix QRImageData = dResult.getBits();
			String extension = baseImage.getName().substring(baseImage.getName().lastIndexOf(".") + 1);
			// Same naming rule as crop, with the suffix "-Barcode".
			barcode = new File(baseImage.getParentFile(),
					baseImage.getName().substring(0, baseImage.getName().lastIndexOf(".")) + "-Barcode." + extension);
			MatrixToImageWriter.writeToFile(QRImageData, extension, barcode);
		} catch (IOException e) {
			throw (new BarcodeEngine()).new BarcodeEngineException(
					"Can't read the base image, or write final barcode: " + e.getMessage());
		} catch (NotFoundException e) {
			throw (new BarcodeEngine()).new BarcodeEngineException(
					"Can't read barcode from image, try other image resolution.");
		} catch (FormatException e) {
			throw (new BarcodeEngine()).new BarcodeEngineException("Invalid barcode format.");
		}
		return barcode;
	}

	/**
	 * A class containing helper methods for files, strings and barcode formats.
	 */
	public static class Utils {

		/**
		 * Read a specified {@code file} as a {@code String} as a string one.
		 * 
		 * @param file
		 *            the file to be read.
		 * @return the contents of the {@code file} as a string.
		 * @exception java.io.IOException
		 *                if {@code file} is not found.
		 */
		public static String readFileAsString(File file) throws IOException {
			checkFile(file, "File can't be null, or empty.");
			// Capacity is taken from the byte length and is only a size hint, since UTF-8
			// characters may take several bytes.
			StringBuilder result = new StringBuilder((int) file.length());
			InputStreamReader reader = new InputStreamReader(new FileInputStream(file), Charset.forName("UTF8"));
			try {
				char[] buffer = new char[256];
				int charsRead;
				// read returns -1 at end of stream, which ends the loop. The finally block closes
				// the reader even when reading fails.
				while ((charsRead = reader.read(buffer)) > 0) {
					result.append(buffer, 0, charsRead);
				}
			} finally {
				reader.close();
			}
			return result.toString();
		}

		/**
		 * Create a new file.
		 * 
		 * @param file
		 *            the file to be created.
		 * @return true if only the file is created.<br>
		 *         False is returned in two cases:<br>
		 *         1- the file is not created.<br>
		 *         2- the file does exists.
		 */
		public static boolean createFile(File file) {
			checkFile(file, "File can't be null, or empty.");
			boolean isFileCreated = false;
			try {
				if (!file.exists()) {
					// False covers both an existing file and an IOException during creation; the
					// two cases cannot be told apart.
					isFileCreated = file.createNewFile();
				}
			} catch (IOException e) {
				isFileCreated = false;
			}
			return isFileCreated;
		}

		/**
		 * Create a new file.
		 * 
		 * @param file
		 *            the file to be created.
		 * @return true if only the file is created.<br>
		 *         False is returned at two cases:<br>
		 *         1- the file is not created.<br>
		 *         2- the file does exists.
		 */
		public static boolean createFile(String file) {
			return createFile(new File(file));
		}

		/**
		 * Create the directory(s) needed by a specified file.
		 * 
		 * @param file
		 *            the file that needs the directory(s).
		 * @return true if only the directory(s) is created, or if the
		 *         directory(s) already exists.
		 */
		public static boolean createDirs(File file) {
			checkFile(file, "Directory(s) can't be null, or empty.");
			// Only the parent of the given path is created, never the path itself.
			File dirs = new File(file.getAbsoluteFile().getParent());
			// True when the directory already exists, so repeated calls succeed.
			return dirs.exists() || dirs.mkdirs();
		}

		/**
		 * Create the directory(s) path as specified by the {@code dirs}.
		 * 
		 * @param dirs
		 *            the directory(s)path.
		 * @return true if only the directory(s) is created, or if the
		 *         directory(s) already exists.
		 */
		public static boolean createDirs(String dirs) {
			checkValue(dirs, "Directory(s) can't be null, or empty.");
			// "." inside the named folder makes that folder the parent that createDirs(File) creates.
			return createDirs(new File(dirs, "."));
		}

		/**
		 * Checks if a specified file path exists.
		 * 
		 * @param file
		 *            the file that needs the directory(s).
		 * @return true if the directory(s) path is already exists.
		 */
		public static boolean isDirectoryExists(File file) {
			checkFile(file, "Directory(s) can't be null, or empty.");
			// Checks the parent directory, not the file itself.
			return new File(file.getAbsoluteFile().getParent()).exists();
		}

		/**
		 * Convert the characters of a specified <i>String</i> to Unicode
		 * charters.
		 * 
		 * @param source
		 *            the string to be encoded.
		 * @return an encoded string with UniCode characters.
		 */
		public static String convertToUnicode(String source) {
			checkValue(source, "Can't convert null or empty source.");
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < source.length(); i++) {
				char ch = source.charAt(i);
				if (ch < 32 || ch > 126) {
					result.append("\\u");
					String hex = Integer.toHexString(source.charAt(i) & 0xFFFF);
					// Left-pads with zeros to four digits; a char never needs more than four hex
					// digits.
					for (int j = 0; j < 4 - hex.length(); j++) {
						result.append("0");
					}
					result.append(hex.toLowerCase());
				} else {
					result.append(ch);
				}
			}
			return result.toString();
		}

		/**
		 * Encodes a specified string to a <b> <i>BASE64</i> </b> string.
		 * 
		 * @param source
		 *            the string to be encoded.
		 * @return encoded string.
		 */
		public static String encodeBase64(String source) throws UnsupportedEncodingException {
			checkValue(source, "Can't encode null or empty source.");
			// The string is turned into UTF-8 bytes before Base64. decodeBase64 reads them back as
			// UTF-8, so the two round-trip.
			return Base64.getMimeEncoder().encodeToString(source.getBytes("UTF-8"));
		}

		/**
		 * Decodes a <b> Base64 </b> string.
		 * 
		 * @param source
		 *            the string to be decoded.
		 * @return decoded string.
		 */
		public static String decodeBase64(String source) {
			checkValue(source, "Can't decode null or empty source.");
			try {
				// Any decoding failure yields null instead of an exception; only null or blank
				// input throws.
				return new String(Base64.getMimeDecoder().decode(source), "UTF-8");
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Check if a specified file is valid.
		 * 
		 * @param file
		 *            the file for the check.
		 * @param message
		 *            the exception message.
		 * @throws IllegalArgumentException
		 */
		public static void checkFile(File file, String message) {
			// A null or blank message falls back to a default. Only the name is checked; the file
			// need not exist.
			message = (message == null || message.trim().isEmpty()) ? "File can't be null, or empty." : message;
			if (file == null || file.getName().trim().isEmpty()) {
				throw new IllegalArgumentException(message);
			}
		}

		/**
		 * Check if a string is valid.
		 * 
		 * @param value
		 *            the string for the check.
		 * @param message
		 *            the exception message.
		 * @throws IllegalArgumentException
		 */
		public static void checkValue(String value, String message) {
			message = (message == null || message.trim().isEmpty()) ? "Value can't be null, or empty." : message;
			// Whitespace-only strings are rejected as well as null and empty ones.
			if (value == null || value.trim().isEmpty()) {
				throw new IllegalArgumentException(message);
			}
		}

		/**
		 * Get all available barcode formats of Google ZXing library.
		 * 
		 * @return the available barcode formats of Google ZXing library.
		 */
		public static String[] getAvailableBarcodeFormats() {
			String[] formats = new String[BarcodeFormat.values().length];
			int i = 0;
			for (BarcodeFormat format : BarcodeFormat.values()) {
				// Names appear in the enum's declaration order.
				formats[i++] = format.name();
			}
			return formats;
		}

		/**
		 * Get the barcode format as a BarcodeFormat.
		 * 
		 * @param name
		 *            the name of the formats.
		 * @return the BarcodeFormat format; an IllegalArgumentException is
		 *         thrown if the provided name is not available in Google
		 *         ZXing library.
		 */
		public static BarcodeFormat getBarcodeFormat(String name) {
			// Enum.valueOf needs the exact constant name, case included. An unknown name throws
			// IllegalArgumentException and null throws NullPointerException, so the result is
			// never null.
			return BarcodeFormat.valueOf(name);
		}
	}

	/**
	 * Non-static inner class, so creating one needs an enclosing BarcodeEngine, hence the "(new
	 * BarcodeEngine()).new" form used throughout. It is unchecked, so callers of the public
	 * methods are not forced to catch it.
	 */
	public class BarcodeEngineException extends RuntimeException {

		private static final long serialVersionUID = 55493689503928606L;

		/**
		 * Creates a new instance of this exception (with a null detailed
		 * message).
		 */
		public BarcodeEngineException() {
		}

		/**
		 * Creates a new instance of this exception with the given detailed
		 * message.
		 * 
		 * @param message
		 *            the detailed message
		 */
		public BarcodeEngineException(String message) {
			super(message);
		}
	}

}
