package eg.com.tm.barcode.processor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import eg.com.tm.barcode.processor.BarcodeEngine.DecodeResults;
import eg.com.tm.barcode.processor.BarcodeEngine.Utils;
import eg.com.tm.barcode.processor.config.DecodeConfig;
import eg.com.tm.barcode.processor.config.EncodeConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test for each job of the engine and its helpers, then the error paths they rest on.
 */
public class BarcodeEngineTest {

	/**
	 * Holds the images that the tests make.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a QR code of the given text into an existing folder, with no config.
	 */
	private File qr(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		BarcodeEngine.encode(file, text, null, 0, 0, null);
		return file;
	}

	@Test
	public void decodeReturnsTheMapWithAndWithoutConfig() throws Exception {
		File file = qr("code.png", "hello decode");
		Map<DecodeResults, Object> result = BarcodeEngine.decode(file, null);
		assertEquals(Arrays.asList(DecodeResults.values()), Arrays.asList(result.keySet().toArray()));
		assertEquals("hello decode", result.get(DecodeResults.RESULT));
		assertEquals(BarcodeFormat.QR_CODE, result.get(DecodeResults.BARCODE_FORMATE));
		assertEquals(300, result.get(DecodeResults.BARCODE_WIDTH));
		assertEquals(300, result.get(DecodeResults.BARCODE_HEIGHT));
		// A config with no hints decodes plainly; one with hints passes them on.
		assertEquals("hello decode", BarcodeEngine.decode(file, new DecodeConfig.Builder().recursive(true).build())
				.get(DecodeResults.RESULT));
		assertEquals("hello decode", BarcodeEngine.decode(file, new DecodeConfig.Builder().tryHarder(true).build())
				.get(DecodeResults.RESULT));
	}

	@Test
	public void encodeCreatesFoldersAndAppliesQRHints() throws Exception {
		File file = new File(tmp.getRoot(), "a/b/code.png");
		BarcodeEngine.encode(file, "hello encode", BarcodeFormat.QR_CODE, 300, 300, new EncodeConfig.Builder()
				.createDirectories(true).isQRCodeFormat(true).withErrorCorrLevel(ErrorCorrectionLevel.H).build());
		BufferedImage image = ImageIO.read(file);
		assertEquals(300, image.getWidth());
		Object level = new QRCodeReader()
				.decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image))))
				.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
		assertEquals("H", level);
		// Hints without createDirectories into an existing folder; the format is after the last dot.
		File dotted = new File(tmp.getRoot(), "code.v1.png");
		BarcodeEngine.encode(dotted, "hello dots", null, 0, 0,
				new EncodeConfig.Builder().isQRCodeFormat(true).withErrorCorrLevel(ErrorCorrectionLevel.L).build());
		assertEquals("hello dots", BarcodeEngine.decode(dotted, null).get(DecodeResults.RESULT));
		// A CODE_128 at the asked size, written as a GIF.
		File code128 = new File(tmp.getRoot(), "bar.gif");
		BarcodeEngine.encode(code128, "12345", BarcodeFormat.CODE_128, 200, 50, null);
		assertEquals(50, ImageIO.read(code128).getHeight());
		assertEquals(BarcodeFormat.CODE_128, BarcodeEngine.decode(code128, null).get(DecodeResults.BARCODE_FORMATE));
	}

	@Test
	public void encodeRotatesByTheConfigDegrees() throws Exception {
		File file = new File(tmp.getRoot(), "r.png");
		BarcodeEngine.encode(file, "turn me 45", null, 300, 300,
				new EncodeConfig.Builder().createDirectories(true).rotate(true).withDegrees(45).build());
		assertEquals(425, ImageIO.read(file).getWidth());
		assertEquals("turn me 45", BarcodeEngine.decode(file, new DecodeConfig.Builder().tryHarder(true).build())
				.get(DecodeResults.RESULT));
		File jpg = new File(tmp.getRoot(), "r.jpg");
		try {
			BarcodeEngine.encode(jpg, "turn me", null, 0, 0,
					new EncodeConfig.Builder().createDirectories(true).rotate(true).withDegrees(90).build());
			fail("no writer for the rotated jpg");
		} catch (BarcodeEngine.BarcodeEngineException expected) {
		}
		assertFalse(jpg.exists());
	}

	@Test
	public void cropWritesNextToTheSourceByOffsetOrRatio() throws Exception {
		tmp.newFolder("pics");
		File source = qr("pics/ticket.png", "crop me");
		File cropped = BarcodeEngine.crop(source, 20, 30, 100, 80, 0, 0);
		assertEquals(new File(tmp.getRoot(), "pics/ticket-Cropped.png"), cropped);
		BufferedImage image = ImageIO.read(cropped);
		BufferedImage original = ImageIO.read(source);
		assertArrayEquals(original.getRGB(20, 30, 100, 80, null, 0, 100), image.getRGB(0, 0, 100, 80, null, 0, 100));
		// Ratios 2 and 3 of a 300x300 image start the area at 150, 100.
		image = ImageIO.read(BarcodeEngine.crop(source, 0, 0, 100, 80, 2F, 3F));
		assertArrayEquals(original.getRGB(150, 100, 100, 80, null, 0, 100), image.getRGB(0, 0, 100, 80, null, 0, 100));
		cropped = BarcodeEngine.crop(qr("pics/ticket.v1.png", "crop me"), 0, 0, 10, 10, 0, 0);
		assertEquals(new File(tmp.getRoot(), "pics/ticket.v1-Cropped.png"), cropped);
		assertTrue(cropped.exists());
	}

	@Test
	public void extractWritesTheModuleGridNextToTheSource() throws Exception {
		tmp.newFolder("pics");
		File grid = BarcodeEngine.extractBarcodeImage(qr("pics/ticket.png", "short"));
		assertEquals(new File(tmp.getRoot(), "pics/ticket-Barcode.png"), grid);
		BufferedImage image = ImageIO.read(grid);
		assertEquals(21, image.getWidth());
		assertEquals(21, image.getHeight());
		grid = BarcodeEngine.extractBarcodeImage(qr("pics/ticket.v1.png", "short"));
		assertEquals(new File(tmp.getRoot(), "pics/ticket.v1-Barcode.png"), grid);
		assertTrue(grid.exists());
	}

	@Test
	public void fileHelpers() throws Exception {
		File text = new File(tmp.getRoot(), "x/y/text.txt");
		assertFalse(Utils.isDirectoryExists(text));
		assertTrue(Utils.createDirs(text));
		assertTrue(Utils.isDirectoryExists(text));
		// A bare name lies in the working folder.
		assertTrue(Utils.isDirectoryExists(new File("bare.png")));
		assertTrue(Utils.createDirs(new File("bare.png")));
		File three = new File(tmp.getRoot(), "one/two/three");
		assertTrue(Utils.createDirs(three.getPath()));
		assertTrue(three.isDirectory());
		assertTrue(Utils.createDirs(three.getPath()));
		assertTrue(Utils.createFile(text.getPath()));
		assertFalse(Utils.createFile(text));
		FileOutputStream out = new FileOutputStream(text);
		out.write("h\u00e9llo \u0634".getBytes("UTF-8"));
		out.close();
		assertEquals("h\u00e9llo \u0634", Utils.readFileAsString(text));
	}

	@Test
	public void textHelpers() throws Exception {
		assertEquals("a\\u00e9\\u000a\\u0634~", Utils.convertToUnicode("a\u00e9\n\u0634~"));
		assertEquals("SGVsbG8=", Utils.encodeBase64("Hello"));
		assertEquals("h\u00e9llo", Utils.decodeBase64(Utils.encodeBase64("h\u00e9llo")));
	}

	@Test
	public void barcodeFormats() {
		String[] names = Utils.getAvailableBarcodeFormats();
		assertEquals(BarcodeFormat.values().length, names.length);
		for (String name : names) {
			assertEquals(name, Utils.getBarcodeFormat(name).name());
		}
	}

	@Test
	public void inputChecksUseTheGivenOrDefaultMessage() {
		String[] messages = new String[4];
		try {
			Utils.checkFile(new File(" "), "bad file");
		} catch (IllegalArgumentException e) {
			messages[0] = e.getMessage();
		}
		try {
			Utils.checkFile(null, " ");
		} catch (IllegalArgumentException e) {
			messages[1] = e.getMessage();
		}
		try {
			Utils.checkValue(" ", "bad value");
		} catch (IllegalArgumentException e) {
			messages[2] = e.getMessage();
		}
		try {
			Utils.checkValue(null, null);
		} catch (IllegalArgumentException e) {
			messages[3] = e.getMessage();
		}
		assertArrayEquals(new String[] { "bad file", "File can't be null, or empty.", "bad value",
				"Value can't be null, or empty." }, messages);
	}

	@Test
	public void errorPaths() throws Exception {
		File missing = new File(tmp.getRoot(), "none/code.png");
		try {
			BarcodeEngine.encode(missing, " ", null, 0, 0, null);
			fail("blank contents");
		} catch (IllegalArgumentException expected) {
		}
		try {
			BarcodeEngine.encode(missing, "text", null, 0, 0, null);
			fail("missing folder without config");
		} catch (BarcodeEngine.BarcodeEngineException expected) {
		}
		assertFalse(missing.exists());
		File blank = tmp.newFile("blank.png");
		ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), "png", blank);
		try {
			BarcodeEngine.decode(blank, null);
			fail("no barcode");
		} catch (BarcodeEngine.BarcodeEngineException expected) {
		}
		File notImage = tmp.newFile("text.png");
		try {
			BarcodeEngine.decode(notImage, null);
			fail("no image");
		} catch (IllegalArgumentException expected) {
		}
		try {
			Utils.getBarcodeFormat("QR");
			fail("unknown format");
		} catch (IllegalArgumentException expected) {
		}
		assertNull(Utils.decodeBase64("SGVsbG8=A"));
	}
}
