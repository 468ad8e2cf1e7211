/*
 * Checks that the decode config builder turns its flags into a library hint map, while crop and
 * thread count stay plain fields. It also checks that the encode config fills its hints only for
 * QR output. Finally it checks the encode config's lookups from names to error correction levels
 * and character modes, and that degrees need rotation enabled first.
 */
package eg.com.tm.barcode.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Mode;

import eg.com.tm.barcode.processor.config.DecodeConfig;
import eg.com.tm.barcode.processor.config.EncodeConfig;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.junit.Test;

/**
 * The two config builders and the encode config's name lookups.
 */
public class ConfigTest {

	@Test
	public void decodeBuilderTurnsOptionsIntoHints() {
		Map<DecodeHintType, Object> hints = new DecodeConfig.Builder().tryHarder(true).pureBarcode(true)
				.withProductsBarcodes(true).withHumanBarcodes(true).build().getHints();
		assertEquals(Boolean.TRUE, hints.get(DecodeHintType.TRY_HARDER));
		assertEquals(Boolean.TRUE, hints.get(DecodeHintType.PURE_BARCODE));
		Collection<?> formats = (Collection<?>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
		// The product and human format sets together put 16 formats into the possible-formats
		// hint.
		assertEquals(16, formats.size());
		assertTrue(formats.contains(BarcodeFormat.EAN_13) && formats.contains(BarcodeFormat.QR_CODE));
		// Options that are no hints are carried to the caller.
		DecodeConfig carried = new DecodeConfig.Builder().setCrop(new int[] { 1, 2, 3, 4 }).numberOfThreads(3).build();
		// Crop and thread count are not hints, so the map stays empty while the count is still
		// returned.
		assertTrue(carried.getHints().isEmpty());
		assertEquals(3, carried.getNumberOfThreads());
		assertEquals(2, new DecodeConfig.Builder().numberOfThreads(2).build().getNumberOfThreads());
	}

	@Test
	public void encodeBuilderAndLookups() {
		EncodeConfig config = new EncodeConfig.Builder().withErrorCorrLevel(ErrorCorrectionLevel.Q)
				.withCharactersMode(Mode.BYTE).isQRCodeFormat(true).createDirectories(true).build();
		assertEquals(ErrorCorrectionLevel.Q, config.getHints().get(EncodeHintType.ERROR_CORRECTION));
		assertEquals(Mode.BYTE, config.getHints().get(EncodeHintType.CHARACTER_SET));
		// Without isQRCodeFormat the same level never reaches the hints, so the map is empty.
		assertTrue(new EncodeConfig.Builder().withErrorCorrLevel(ErrorCorrectionLevel.Q).build().getHints().isEmpty());
		assertEquals(Arrays.asList("L", "M", "Q", "H"), Arrays.asList(EncodeConfig.getErrorCorrectionLevels()));
		assertEquals(Mode.values().length, EncodeConfig.getCharacterModes().length);
		assertEquals(Mode.KANJI, EncodeConfig.getCharacterMode("KANJI"));
		assertEquals(ErrorCorrectionLevel.H, EncodeConfig.getErrorCorrectionLevel("H"));
		// Lookups match only the exact upper-case name and return null for anything else instead
		// of throwing.
		assertNull(EncodeConfig.getCharacterMode("kanji"));
		assertNull(EncodeConfig.getErrorCorrectionLevel("X"));
		try {
			// withDegrees throws when rotate(true) was not called before it on the builder.
			new EncodeConfig.Builder().withDegrees(30);
			fail("degrees before rotate");
		} catch (IllegalArgumentException expected) {
		}
	}
}
