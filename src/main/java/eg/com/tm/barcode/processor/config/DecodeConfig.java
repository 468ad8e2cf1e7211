package eg.com.tm.barcode.processor.config;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * DecodeConfig is the configuration that is used while decoding barcode
 * images<br>
 * To customize the decode config, use {@link DecodeConfig} and create a new
 * config using {@link DecodeConfig.Builder Builder}.
 * 
 *
 */
public final class DecodeConfig {

	/**
	 * Filled only by Builder.build(). getHints returns this map itself, so changes made through it
	 * reach the decode call.
	 */
	private Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	/**
	 * Set by {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig.Builder#tryHarder(boolean)
	 * Builder#tryHarder(boolean)}.
	 */
	private boolean tryHarder;
	
	/**
	 * Set by {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig.Builder#pureBarcode(boolean)
	 * Builder#pureBarcode(boolean)}.
	 */
	private boolean pureBarcode;
	
	/**
	 * Set by {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig.Builder#withProductsBarcodes(boolean)
	 * Builder#withProductsBarcodes(boolean)}.
	 */
	private boolean productsBarcodes;
	
	/**
	 * Set by {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig.Builder#withHumanBarcodes(boolean)
	 * Builder#withHumanBarcodes(boolean)}.
	 */
	private boolean humanBarcodes;
	
	/**
	 * Set by {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig.Builder#dumpResults(boolean)
	 * Builder#dumpResults(boolean)}.
	 */
	private boolean dumpResults;
	
	/**
	 * Set by {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig.Builder#dumpBlackPoint(boolean)
	 * Builder#dumpBlackPoint(boolean)}.
	 */
	private boolean dumpBlackPoint;
	
	/**
	 * Set by {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig.Builder#withMultipleSources(boolean)
	 * Builder#withMultipleSources(boolean)}.
	 */
	private boolean multiple;
	
	/**
	 * Set by {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig.Builder#recursive(boolean)
	 * Builder#recursive(boolean)}.
	 */
	private boolean recursive;
	
	/**
	 * Set by {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig.Builder#setCrop(int[])
	 * Builder#setCrop(int[])}.
	 */
	private int[] crop;
	
	/**
	 * Set by {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig.Builder#numberOfThreads(int)
	 * Builder#numberOfThreads(int)}.
	 */
	private int threads = 1;

	/**
	 * Initialize a Decode configuration.
	 */
	private DecodeConfig() {
	}

	/**
	 * See {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig#dumpResults
	 * #isDumpResults()}.
	 */
	public boolean isDumpResults() {
		return dumpResults;
	}

	/**
	 * See {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig#dumpBlackPoint
	 * #isDumpBlackPoint()}.
	 */
	public boolean isDumpBlackPoint() {
		return dumpBlackPoint;
	}

	/**
	 * See {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig#multiple
	 * #isMultiple()}.
	 */
	public boolean isMultiple() {
		return multiple;
	}

	/**
	 * See {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig#recursive
	 * #isRecursive()}.
	 */
	public boolean isRecursive() {
		return recursive;
	}

	/**
	 * See {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig#crop #getCrop()}.
	 */
	public int[] getCrop() {
		// Returns the array given to setCrop, not a copy; null means no crop was set. The expected
		// layout is width, height, X offset, Y offset.
		return crop;
	}

	/**
	 * See {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig#threads
	 * #getNumberOfThreads()}.
	 */
	public int getNumberOfThreads() {
		// Stored as given by the builder; no range check is made, so zero or negative values pass
		// through.
		return threads;
	}

	/**
	 * See {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig#hints #getHints()}.
	 */
	public Map<DecodeHintType, Object> getHints() {
		return hints;
	}

	/**
	 * 
	 * <code> Builder</code> is the constructor of {@link DecodeConfig}.
	 *
	 */
	public static class Builder {

		/**
		 * The {@link DecodeConfig} Object to be built.
		 */
		private DecodeConfig decodeConfig;

		/**
		 * Initialize the {@link DecodeConfig} Object to be built.
		 */
		public Builder() {
			// The builder fills one DecodeConfig instance, and build() returns that same instance.
			// Setter calls after build() therefore change a config already handed out.
			this.decodeConfig = new DecodeConfig();
		}

		/**
		 * See {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig#tryHarder
		 * #isTryHarder()}.
		 */
		private boolean isTryHarder() {
			// These private getters exist only for build(); the flags they read turn into hints
			// only there.
			return decodeConfig.tryHarder;
		}

		/**
		 * See {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig#humanBarcodes
		 * #isHumanBarcodes()}.
		 */
		private boolean isHumanBarcodes() {
			return decodeConfig.humanBarcodes;
		}

		/**
		 * See {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig#pureBarcode
		 * #isPureBarcode()}.
		 */
		private boolean isPureBarcode() {
			return decodeConfig.pureBarcode;
		}

		/**
		 * See {@linkplain eg.com.tm.barcode.processor.config.DecodeConfig#productsBarcodes
		 * #isProductsBarcodes()}.
		 */
		private boolean isProductsBarcodes() {
			return decodeConfig.productsBarcodes;
		}

		/**
		 * Specify whether to decode images faster or slower.<br>
		 * <i>Disabled by default.</i>
		 * 
		 * @param tryHarder
		 *            if set to {@code true} the decoding process will runs
		 *            slower.
		 * @return this {@code Builder}.
		 */
		public Builder tryHarder(boolean tryHarder) {
			decodeConfig.tryHarder = tryHarder;
			return this;
		}

		/**
		 * Specify whether the image is a pure barcode or not.<br>
		 * <i>Disabled by default.</i>
		 * 
		 * @param pureBarcode
		 *            if set to {@code true} the image is a pure barcode.
		 * @return this {@code Builder}.
		 */
		public Builder pureBarcode(boolean pureBarcode) {
			decodeConfig.pureBarcode = pureBarcode;
			return this;
		}

		/**
		 * Specify whether to use {@code BarcodeFormat.UPC_A},
		 * {@code BarcodeFormat.UPC_E}, {@code BarcodeFormat.EAN_13},
		 * {@code BarcodeFormat.EAN_8}, {@code BarcodeFormat.RSS_14} and
		 * {@code BarcodeFormat.RSS_EXPANDED} as possible formats at the
		 * decoding.<br>
		 * <i>Disabled by default.</i>
		 * 
		 * @param productsBarcodes
		 *            if set to {@code true} the mentioned formats will be used
		 *            at the decoding, to
		 *            totally disable this feature set to {@code false} and
		 *            disable {@link #withHumanBarcodes(boolean) humanBarcodes}
		 *            option.
		 * @return this {@code Builder}.
		 */
		public Builder withProductsBarcodes(boolean productsBarcodes) {
			decodeConfig.productsBarcodes = productsBarcodes;
			return this;
		}

		/**
		 * Specify whether to use {@code BarcodeFormat.CODE_39},
		 * {@code BarcodeFormat.CODE_93}, {@code BarcodeFormat.CODE_128},
		 * {@code BarcodeFormat.ITF}, {@code BarcodeFormat.QR_CODE},
		 * {@code BarcodeFormat.DATA_MATRIX}, {@code BarcodeFormat.AZTEC},
		 * {@code BarcodeFormat.PDF_417}, {@code BarcodeFormat.CODABAR} and
		 * {@code BarcodeFormat.MAXICODE} as possible formats at the decoding.<br>
		 * <i>Disabled by default.</i>
		 * 
		 * @param humanBarcodes
		 *            if set to {@code true} the mentioned formats will be used
		 *            at the decoding, to
		 *            totally disable this feature set to {@code false} and
		 *            disable {@link #withProductsBarcodes(boolean)
		 *            productsBarcodes} option.
		 * @return this {@code Builder}.
		 */
		public Builder withHumanBarcodes(boolean humanBarcodes) {
			decodeConfig.humanBarcodes = humanBarcodes;
			return this;
		}

		/**
		 * Specify whether to dump each processed decode result to the disk, for
		 * debugging purposes.<br>
		 * <i>Disabled by default.</i>
		 * 
		 * @param dumpResults
		 *            if set to {@code true} each processed decode result will be
		 *            dumped.
		 * @return this {@code Builder}.
		 */
		public Builder dumpResults(boolean dumpResults) {
			decodeConfig.dumpResults = dumpResults;
			return this;
		}

		/**
		 * Specify whether to dump Black Points to the disk, for debugging
		 * purposes.<br>
		 * <i>Disabled by default.</i>
		 * 
		 * @param dumpBlackPoint
		 *            if set to {@code true} Black Points will be dumped.
		 * @return this {@code Builder}.
		 */
		public Builder dumpBlackPoint(boolean dumpBlackPoint) {
			decodeConfig.dumpBlackPoint = dumpBlackPoint;
			return this;
		}

		/**
		 * Specify whether to get the barcodes of the provided files or not.<br>
		 * <i>Disabled by default.</i>
		 * 
		 * @param multiple
		 *            if set to {@code true} the barcodes of the provided files
		 *            will be retrieved.
		 * @return this {@code Builder}.
		 */
		public Builder withMultipleSources(boolean multiple) {
			decodeConfig.multiple = multiple;
			return this;
		}

		/**
		 * Specify whether to get the barcodes of the files under the provided
		 * directory(s) or not, also will include the sub-directories of that
		 * directory(s).<br>
		 * <i>Disabled by default.</i>
		 * 
		 * @param recursive
		 *            if set to {@code true} the barcodes of the files that are
		 *            under the provided directory(s) and the sub-directories
		 *            will be retrieved.
		 * @return this {@code Builder}.
		 */
		public Builder recursive(boolean recursive) {
			decodeConfig.recursive = recursive;
			return this;
		}

		/**
		 * Sets the crop data if the image is bigger than the barcode/QR-Code.<br>
		 * <i>Disabled by default.</i>
		 * 
		 * @param crop
		 *            an int array of {@code length = 4},<br>
		 *            {@code crop[0]}: is the width of the barcode.<br>
		 *            {@code crop[1]}: is the height of the barcode.<br>
		 *            {@code crop[2]}: {@code X} offset of cropping.<br>
		 *            {@code crop[3]}: {@code Y} offset of cropping.
		 * @return this {@code Builder}.
		 */
		public Builder setCrop(int[] crop) {
			// Stored as given; neither the length nor the values of the array are checked.
			decodeConfig.crop = crop;
			return this;
		}

		/**
		 * Specify the number of threads for the decoding process.<br>
		 * <i>Defaults to {@code 1}.</i>
		 * 
		 * @param threads
		 *            the number of threads.
		 * @return this {@code Builder}.
		 */
		public Builder numberOfThreads(int threads) {
			decodeConfig.threads = threads;
			return this;
		}

		/**
		 * Builds the Decode config options.
		 * 
		 * @return the built {@link DecodeConfig}, or {@code null} if no option
		 *         is set.
		 */
		public DecodeConfig build() {
			// Hints are made anew from the current options, so an option turned off is left out.
			decodeConfig.hints.clear();
			// Capacity 16 fits both groups together: 6 product formats plus 10 others.
			Collection<BarcodeFormat> barcodes = new ArrayList<>(16);
			if (isProductsBarcodes()) {
				barcodes.add(BarcodeFormat.UPC_A);
				barcodes.add(BarcodeFormat.UPC_E);
				barcodes.add(BarcodeFormat.EAN_13);
				barcodes.add(BarcodeFormat.EAN_8);
				barcodes.add(BarcodeFormat.RSS_14);
				barcodes.add(BarcodeFormat.RSS_EXPANDED);
			}
			if (isHumanBarcodes()) {
				barcodes.add(BarcodeFormat.CODE_39);
				barcodes.add(BarcodeFormat.CODE_93);
				barcodes.add(BarcodeFormat.CODE_128);
				barcodes.add(BarcodeFormat.ITF);
				// QR_CODE is a possible format only when the human-barcode group is enabled.
				barcodes.add(BarcodeFormat.QR_CODE);
				barcodes.add(BarcodeFormat.DATA_MATRIX);
				barcodes.add(BarcodeFormat.AZTEC);
				barcodes.add(BarcodeFormat.PDF_417);
				barcodes.add(BarcodeFormat.CODABAR);
				barcodes.add(BarcodeFormat.MAXICODE);
			}
			// POSSIBLE_FORMATS is added only when at least one group is enabled. With neither
			// group, the hint is left out and the reader is not limited by format.
			if (barcodes.size() > 0) {
				decodeConfig.hints.put(DecodeHintType.POSSIBLE_FORMATS, barcodes);
			}
			// TRY_HARDER and PURE_BARCODE are put only when true; a false flag leaves the hint out
			// rather than storing Boolean.FALSE.
			if (isTryHarder()) {
				decodeConfig.hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			}
			if (isPureBarcode()) {
				decodeConfig.hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
			}
			// Returns null when nothing is set: no hints, no crop, one thread and every remaining
			// flag off. BarcodeEngine.decode accepts null and then decodes without hints.
			return !(decodeConfig.getHints().isEmpty() && decodeConfig.getCrop() == null && !decodeConfig.isMultiple()
					&& !decodeConfig.isDumpBlackPoint() && !decodeConfig.isDumpResults() && !decodeConfig.isRecursive()
					&& decodeConfig.getNumberOfThreads() == 1) ? decodeConfig : null;
		}

	}

}
