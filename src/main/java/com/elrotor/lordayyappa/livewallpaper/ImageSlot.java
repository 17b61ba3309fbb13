/*
 * Works like BitmapSprite without scale or angle: a bitmap with a float position and integer size.
 * Its accessors store and return fields with no checks, so width and height are not derived from
 * the bitmap.
 */
package com.elrotor.lordayyappa.livewallpaper;

import android.graphics.Bitmap;

public class ImageSlot {
		public void setX(float x) {
			this.x = x;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public int getWidth() {
			return width;
		}

		public void setY(float y) {
			this.y = y;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		private float x;
		private float y;
		
		private Bitmap bitmap;
		private int width;		
		private int height;		
	}
