package com.selravo.xylophone.model;

import android.graphics.RectF;

/**
 * Represents a key of the {@link XylophoneView}
 *
 */
public class Key {

	public int id;
	public RectF rect;
	public boolean down;

	public Key(int id, RectF rect) {
		this.id = id;
		this.rect = rect;
		this.down = false;
	}

	/**
	 * Left and top edges count as inside; right and bottom edges do not.
	 */
	public boolean isIn(float x, float y) {
		return rect.contains(x, y);
	}
}
