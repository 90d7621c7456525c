/*
 * Eleven annotation kinds; ordinal() follows this order, so reordering them changes the ordinals.
 */
package com.solvalio.notes.utils;

public enum AnnotationType {
	CIRCLE,
	FREETEXT,
	FREEHIGHLIGHT,
	HIGHLIGHT,
	INK,
	LINE,
	NOTE,
	SQUARE,
	STRIKETHROUGH,
	TYPEWRITER,
	UNDERLINE
}
