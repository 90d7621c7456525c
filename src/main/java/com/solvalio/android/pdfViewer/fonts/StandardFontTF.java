package com.solvalio.android.pdfViewer.fonts;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;

public class StandardFontTF {
	private String fontName;
	private Typeface typeface;
	private FontDescriptor descriptor;
	private String assetPath;
	private FontEncoding defaultCMap;
	private boolean typefaceLoaded = false;
	private Typeface alternate;
	private boolean defaultAlternate;

	/**
	 * Asset manager used to load the font files.
	 */
	public static AssetManager mAssetMgr;
	
	public StandardFontTF(String fontName, String assetPath, Typeface alternate, FontDescriptor descriptor, FontEncoding defaultCMap) {
		this.fontName = fontName;
		this.assetPath = assetPath;
		this.alternate = alternate;
		this.defaultAlternate = true;
		this.typefaceLoaded = false;

		this.descriptor = descriptor;
		this.defaultCMap = defaultCMap;
	}

	public Typeface getAlternate() {
		return alternate;
	}
	
	/**
	 * A null defaultCMap falls back to the one given at construction. Without a typeface, the
	 * alternate is used with this font's own descriptor, not the argument, and with the widths of
	 * its metrics.
	 */
	public synchronized BaseFont getFont(String fontName, float size, FontEncoding defaultCMap, FontDescriptor descriptor) {

		if (defaultCMap == null)
			defaultCMap = this.defaultCMap;

		if (getTypeface() != null)
			return new AndroidPaintFont(typeface, size, fontName, defaultCMap, descriptor);
		
		BaseFont font = new AndroidPaintFont(alternate, size, fontName, defaultCMap, this.descriptor);
		font.setWidths(0x20, 0xFF, this.descriptor.getWidths(defaultCMap));
		return font;
	}

	public String getFontName() {
		return fontName;
	}
	
	/**
	 * Loads the typeface once. typefaceLoaded is set before the call, so after a null result or a
	 * failure (no asset manager, no font file at the path) later calls return null without retrying.
	 */
	public Typeface getTypeface() {
		if (typeface == null && (!typefaceLoaded)) {
			typefaceLoaded = true;
			try {
				typeface = Typeface.createFromAsset(mAssetMgr, assetPath);
			} catch (RuntimeException e) {
				// No font file: the alternate draws the font.
			}
		}
		
		return typeface;
	}

	public boolean isDefaultAlternate() {
		return defaultAlternate;
	}

	/**
	 * Clears defaultAlternate, so isDefaultAlternate reports that the alternate was replaced.
	 */
	public void setAlternate(Typeface alternateTypeface) {
		alternate = alternateTypeface;
		defaultAlternate = false;
	}
}
