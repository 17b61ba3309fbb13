/*
 * Mutable holder for a bitmap to be drawn, with a position, scale, rotation angle and size. Each
 * accessor only stores or returns its field, so keeping width and height in step with the bitmap
 * is the caller's job.
 */
package com.elrotor.lordayyappa.livewallpaper;

import android.graphics.Bitmap;

public class BitmapSprite {

		public int getAngle() {
			return angle;
		}

		public void setX(float x) {
			this.x = x;
		}

		public void setAngle(int angle) {
			this.angle = angle;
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

		public void setScale(float scale) {
			this.scale = scale;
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

		public float getScale() {
			return scale;
		}
		
		public Bitmap getBitmap() {
			return bitmap;
		}

		/**
		 * Position and scale are floats, while size and angle are ints. No unit or range is
		 * enforced here; the numeric fields start at zero and the bitmap at null until set.
		 */
		private float x;
		private float y;
		
		private float scale;

		private Bitmap bitmap;
		private int width;
		private int height;

		private int angle;
	}
