/*
 * Under Robolectric, each SurfaceView's getHolder returns one BitmapSurfaceHolder made with the
 * shadow, so the game's drawing lands in a 320x480 bitmap.
 */
package com.alnebex.xd_jpqk;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** Gives every SurfaceView a BitmapSurfaceHolder over a 320x480 bitmap. */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {
	/**
	 * Created once per shadowed view, so repeated getHolder calls share one bitmap.
	 */
	private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder(320, 480);

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
