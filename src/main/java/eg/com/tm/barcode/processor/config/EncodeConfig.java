package eg.com.tm.barcode.processor.config;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Mode;

import java.util.EnumMap;
import java.util.Map;

/**
 * EncodeConfig is the configuration that is used while encoding barcode
 * photos.<br>
 * To customize the encode config, use {@link EncodeConfig} and create a new
 * config using {@link EncodeConfig.Builder Builder}.
 * 
 * 
 */
public final class EncodeConfig {

	/**
	 * Filled only by build(), and only with QR settings. getHints returns this map itself;
	 * BarcodeEngine.encode passes it to the writer when it is not empty.
	 */
	private Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);

	private ErrorCorrectionLevel errorCorrLevel;
	private Mode characterMode;
	private boolean QRCodeFormat;
	private boolean createDirectories;
	private boolean rotateImage;
	private float rotationDegree;

	/**
	 * Initialize an Encode configuration.
	 */
	private EncodeConfig() {
	}

	/**
	 * See {@linkplain eg.com.tm.barcode.processor.config.EncodeConfig#hints #getHints()}.
	 */
	public Map<EncodeHintType, Object> getHints() {
		return hints;
	}

	/**
	 * See {@linkplain eg.com.tm.barcode.processor.config.EncodeConfig#createDirectories
	 * #isCreateDirectories()}.
	 */
	public boolean isCreateDirectories() {
		return createDirectories;
	}

	/**
	 * See {@linkplain eg.com.tm.barcode.processor.config.EncodeConfig#rotateImage
	 * #isRotateImage()}.
	 */
	public boolean isRotateImage() {
		return rotateImage;
	}

	/**
	 * See {@linkplain eg.com.tm.barcode.processor.config.EncodeConfig#rotationDegree
	 * #getRotationDegree()}.
	 */
	public float getRotationDegree() {
		return rotationDegree;
	}

	/**
	 * 
	 * <code> Builder</code> is the constructor of {@link EncodeConfig}.
	 *
	 */
	public static class Builder {

		private EncodeConfig encodeConfig;

		/**
		 * Initialize the {@link EncodeConfig} Object to be built.
		 */
		public Builder() {
			// As with DecodeConfig, build() returns this same instance, so later setter calls
			// change a config already built.
			this.encodeConfig = new EncodeConfig();
		}

		/**
		 * Sets the error correction level, only with
		 * {@code BarcodeFormat.QR_CODE} barcode format.<br>
		 * <i>Disabled by default.</i>
		 * 
		 * @param errorCorrLevel
		 *            the correction level.
		 * @return this {@code Builder}.
		 */
		public Builder withErrorCorrLevel(ErrorCorrectionLevel errorCorrLevel) {
			encodeConfig.errorCorrLevel = errorCorrLevel;
			return this;
		}

		/**
		 * See {@linkplain eg.com.tm.barcode.processor.config.EncodeConfig#errorCorrLevel
		 * #getErrorCorrLevel()}.
		 */
		private ErrorCorrectionLevel getErrorCorrLevel() {
			return encodeConfig.errorCorrLevel;
		}

		/**
		 * Sets the character mode of the barcode, only with
		 * {@code BarcodeFormat.QR_CODE} barcode format.<br>
		 * <i>Disabled by default.</i>
		 * 
		 * @param characterMode
		 *            the character mode
		 * @return this {@code Builder}.
		 */
		public Builder withCharactersMode(Mode characterMode) {
			encodeConfig.characterMode = characterMode;
			return this;
		}

		/**
		 * See {@linkplain eg.com.tm.barcode.processor.config.EncodeConfig#characterMode
		 * #getCharacterMode}.
		 */
		private Mode getCharacterMode() {
			return encodeConfig.characterMode;
		}

		/**
		 * Specify whether to rotate the generated barcode or not with the
		 * provided degrees.<br>
		 * <i>Disabled by default.</i>
		 * 
		 * @param rotate
		 *            if set to {@code true} the final barcode will be rotated
		 *            by the provided degrees.
		 * @return this {@code Builder}.
		 */
		public Builder rotate(boolean rotate) {
			encodeConfig.rotateImage = rotate;
			return this;
		}

		/**
		 * The degrees to be set fo the final rotated barcode, needs
		 * {@link #rotate(boolean)} to be {@code enabled}.<br>
		 * <i>Disabled by default.</i>
		 * 
		 * @param degrees
		 *            the degree(s) value.
		 * @return this {@code Builder}.
		 */
		public Builder withDegrees(float degrees) {
			// Order matters: rotate(true) must come before withDegrees, or this throws. Turning
			// rotation off afterwards keeps the stored degrees.
			if (!encodeConfig.rotateImage)
				throw new IllegalArgumentException("can't set the rotation degrees without enabling the rotation.");
			encodeConfig.rotationDegree = degrees;
			return this;
		}

		/**
		 * Specify whether to use the {@code BarcodeFormat.QR_CODE} format or
		 * not,
		 * <i>Disabled by default.</i>
		 * 
		 * @param QRCodeFormat
		 *            if set to {@code true} the QR-Code hints (error correction
		 *            level and character mode) will be applied.<br>
		 *            If set to {@code false} these hints are not applied.
		 * @return this {@code Builder}.
		 */
		public Builder isQRCodeFormat(boolean QRCodeFormat) {
			encodeConfig.QRCodeFormat = QRCodeFormat;
			return this;
		}

		/**
		 * See {@linkplain eg.com.tm.barcode.processor.config.EncodeConfig#QRCodeFormat
		 * #isQRCodeFormat()}
		 */
		private boolean isQRCodeFormat() {
			return encodeConfig.QRCodeFormat;
		}

		/**
		 * Either to create the directories, of the barcode file, if not
		 * already exists or not.<br>
		 * <i>Disabled by default.</i>
		 * 
		 * @param createDirectories
		 *            if set to true the directories under the specified
		 *            barcode's path will be created if not already exists.
		 * @return this {@code Builder}.
		 */
		public Builder createDirectories(boolean createDirectories) {
			encodeConfig.createDirectories = createDirectories;
			return this;
		}

		/**
		 * Builds the encode configs.
		 * 
		 * @return the built {@link EncodeConfig}.
		 */
		public EncodeConfig build() {
			// Hints are made anew from the current options, so an option turned off is left out.
			encodeConfig.hints.clear();
			// Error correction level and character mode reach the hints only when
			// isQRCodeFormat(true) was set; otherwise they are stored but never used.
			if (isQRCodeFormat()) {
				// Null values are skipped, so each hint is put only when its setter received a
				// value.
				if (getErrorCorrLevel() != null)
					encodeConfig.hints.put(EncodeHintType.ERROR_CORRECTION, getErrorCorrLevel());
				if (getCharacterMode() != null)
					encodeConfig.hints.put(EncodeHintType.CHARACTER_SET, getCharacterMode());
			}
			// The result can be null, and BarcodeEngine.encode then requires the target's parent
			// directory to exist already.
			return !(encodeConfig.getHints().isEmpty() && !encodeConfig.isCreateDirectories()
					&& !encodeConfig.isRotateImage() && encodeConfig.getRotationDegree() < 0F) ? encodeConfig : null;
		}

	}

	/**
	 * Provides all available {@code Mode} internal values.
	 * 
	 * @return an array of objects each with an internal value.
	 */
	public static Object[] getCharacterModes() {
		Object[] characterModes = new Object[Mode.values().length];
		int i = 0;
		for (Mode mode : Mode.values()) {
			// Entries are the constant names as Strings, in declaration order; getCharacterMode
			// maps a name back.
			characterModes[i] = mode.name();
			i++;
		}
		return characterModes;
	}

	/**
	 * Provides all available {@code ErrorCorrectionLevel} internal values.
	 * 
	 * @return an array of objects each with an internal value.
	 */
	public static Object[] getErrorCorrectionLevels() {
		Object[] errorCorrectionLevels = new Object[ErrorCorrectionLevel.values().length];
		int i = 0;
		for (ErrorCorrectionLevel ecl : ErrorCorrectionLevel.values()) {
			// Entries are the constant names as Strings, in declaration order;
			// getErrorCorrectionLevel maps a name back.
			errorCorrectionLevels[i] = ecl.name();
			i++;
		}
		return errorCorrectionLevels;
	}

	/**
	 * Get Character Mode. @see {@code Mode.values()}<br>
	 * 
	 * @param modeName
	 *            the character mode name will be used to get the character
	 *            mode.
	 * @return the character mode, {@code null} if not found.
	 */
	public static Mode getCharacterMode(String modeName) {
		for (Mode mode : Mode.values()) {
			// Exact, case-sensitive match; a null or unknown name gives null, since equals(null)
			// is false.
			if (mode.name().equals(modeName))
				return mode;
		}
		return null;
	}

	/**
	 * Get Error Correction Level. {@code L, M, Q, H} @see
	 * {@code ErrorCorrectionLevel.values()}
	 * 
	 * @param errorCorrectionLevelName
	 *            the error correction level name will be used to get the error
	 *            correction level.
	 * @return the error correction level, {@code null} if not found.
	 */
	public static ErrorCorrectionLevel getErrorCorrectionLevel(String errorCorrectionLevelName) {
		// Same lookup rule: exact, case-sensitive, and null when nothing matches.
		for (ErrorCorrectionLevel ecl : ErrorCorrectionLevel.values())
			if (ecl.name().equals(errorCorrectionLevelName))
				return ecl;
		return null;
	}

}
