package com.cysaro.edu.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for a screen that draws on a SurfaceView while it plays a sound, which Robolectric leaves
 * out: the view gets a surface (a bitmap of the view's size, laid over the view when the window is drawn, as
 * the compositor would) and is told it exists once the view is in a window; the media player takes a wav
 * file and plays it for the length its header gives. Use with @Config(shadows = HostPlayback.class), and
 * call media() before the screen plays.
 */
@Implements(SurfaceView.class)
public class HostPlayback extends ShadowSurfaceView {
	@RealObject
	private SurfaceView view;
	private Bitmap surface;
	private final Surface valid = new Surface() {
		public boolean isValid() {
			return true;
		}
	};
	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		public Surface getSurface() {
			return valid;
		}

		public Canvas lockCanvas() {
			return surface() == null ? null : new Canvas(surface);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}
	};

	private synchronized Bitmap surface() {
		if (surface == null && view.getWidth() > 0 && view.getHeight() > 0) {
			surface = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		}
		return surface;
	}

	/** What the view's surface shows. */
	public Bitmap getSurfaceBitmap() {
		return surface();
	}

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		view.post(new Runnable() {
			public void run() {
				for (SurfaceHolder.Callback c : holder.getCallbacks()) {
					c.surfaceCreated(holder);
				}
			}
		});
	}

	@Implementation
	protected void dispatchDraw(Canvas canvas) {
		if (surface() != null) {
			canvas.drawBitmap(surface, 0, 0, null);
		}
	}

	/** A wav file plays for its data's length (a canonical 44-byte header; byte rate at offset 28). */
	public static void media() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			File file = new File((String) ReflectionHelpers.getField(source, "dataSource"));
			try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
				byte[] h = new byte[44];
				in.readFully(h);
				int byteRate = (h[28] & 0xff) | (h[29] & 0xff) << 8 | (h[30] & 0xff) << 16 | (h[31] & 0xff) << 24;
				return new String(h, 0, 4, "US-ASCII").equals("RIFF") && byteRate > 0
						? new ShadowMediaPlayer.MediaInfo((int) ((file.length() - 44) * 1000 / byteRate), 0) : null;
			} catch (IOException e) {
				return null;
			}
		});
	}
}
