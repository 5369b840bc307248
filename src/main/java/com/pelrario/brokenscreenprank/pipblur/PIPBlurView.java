/*
 * Draws a picture inside a frame. A clip rectangle is fitted to the frame bitmap's aspect ratio.
 * Inside it, the view draws a blurred background that covers the rectangle, then the stickers not
 * on top, then the frame, then the on-top stickers and optional touch guides. GestureHandler
 * receives every touch and calls back through the TouchCallback methods. getItemAt picks the item
 * under the finger, selectItem moves it to the end of the list, and getPosition and setPosition
 * read and apply its transform. The view takes over the frame and blur bitmaps given to it and
 * recycles them when they are replaced or when it leaves the window.
 */
package com.pelrario.brokenscreenprank.pipblur;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pelrario.brokenscreenprank.touch.GestureHandler;
import com.pelrario.brokenscreenprank.touch.GestureHandler.TouchCallback;
import com.pelrario.brokenscreenprank.touch.GestureHandler.TouchState;
import com.pelrario.brokenscreenprank.touch.StickerItem;
import com.pelrario.brokenscreenprank.touch.StickerItem.StickerListener;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class PIPBlurView extends View implements TouchCallback {
	private Bitmap mainBitmap;
	private Bitmap blurBitmap;
	private OnTapListener tapListener;
	private GestureHandler gestureHandler;
	private TouchState touchState;
	private boolean drawGuides;
	/**
	 * Bit 1 is passed to the listener as the rotation flag. Bit 2 chooses separate X/Y scaling
	 * over one shared scale. The value 1 gives a shared scale plus rotation.
	 */
	private int alignFlags;
	private Paint paint;	
	/**
	 * List order is draw order within each layer, so the last item is drawn topmost and is hit
	 * first.
	 */
	private ArrayList<Object> images;
	public RectF imageBounds;
	public Rect clipBounds;
	public boolean dirty = false;
	
	public interface OnTapListener {
		void onTap(Object item, TouchState touchState, int pos);
	}

	public PIPBlurView(Context context) {
		this(context, null);
		if (android.os.Build.VERSION.SDK_INT >= 11){
			// Each constructor in the chain requests a software layer on API 11 and later; the
			// repeated calls set the same type.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public PIPBlurView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		if (android.os.Build.VERSION.SDK_INT >= 11){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public PIPBlurView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		images = new ArrayList<Object>();
		gestureHandler = new GestureHandler(this);
		touchState = new TouchState();
		drawGuides = true;
		alignFlags = 1;
		paint = new Paint();
		this.imageBounds = new RectF();
		if (android.os.Build.VERSION.SDK_INT >= 11){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Circles each of up to two pointers with radius 40 times its pressure, and joins two pointers
	 * with a thicker line.
	 */
	private void drawGuides(Canvas canvas) {
		if (touchState.isDown()) {
			paint.setColor(Color.GREEN);
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			float xVals[] = touchState.getXs();
			float yVals[] = touchState.getYs();
			float radiusVals[] = touchState.getPressures();
			int count = Math.min(touchState.getPointerCount(), 2);
			for (int ii = 0; ii < count; ii++) {
				float x = xVals[ii];
				float y = yVals[ii];
				canvas.drawCircle(x, y, 20 * radiusVals[ii] * 2, paint);
			}
			if (count == 2) {
				paint.setStrokeWidth(2);
				canvas.drawLine(xVals[0], yVals[0], xVals[1], yVals[1], paint);
			}
		}
	}

	@Override
	public Object getItemAt(TouchState t) {
		int size = images.size();
		float x = t.getX();
		float y = t.getY();
		for (int ii = size - 1; ii >= 0; ii--) {
			Object el = images.get(ii);
			if (el instanceof StickerItem && ((StickerItem)el).isOnTop()) {
				if (((StickerItem)el).containsPoint(x, y)) {
					return el;
				}
			}
		}
		for (int ii = size - 1; ii >= 0; ii--) {
			Object el = images.get(ii);
			if (el instanceof StickerItem && !((StickerItem)el).isOnTop()) {
				if (((StickerItem)el).containsPoint(x, y)) {
					return el;
				}
			}
		}
		return null;
	}
	
	public void clearImages () {
		if(images != null) images.clear();
	}
	
	/**
	 * The list must not be empty. Null bounds selects the plain load, and null path selects the
	 * bounds-only load.
	 */
	public void applyToLast (Context context, RectF bounds, Path path) {
		Resources res = context.getResources();
		int size = images.size();
		if ( bounds == null ) {
			if (images.get(size - 1) instanceof StickerItem)
				((StickerItem)images.get(size - 1)).load(res);
		} else if (path != null ){
			if (images.get(size - 1) instanceof StickerItem)
				((StickerItem)images.get(size - 1)).load(res, bounds, path);
		} else {
			if (images.get(size - 1) instanceof StickerItem)
				((StickerItem)images.get(size - 1)).load(res, bounds);
		}
	}

	public void addImage(Object image) {
		images.add(image);
	}

	@Override
	public void selectItem(Object item, TouchState touchState) {
		this.touchState.set(touchState);
		if (item != null) {
			// Removing and re-adding moves the item to the end, which puts it on top of its layer
			// and first in hit tests.
			images.remove(item);
			images.add(item);				
		}
		invalidate();
	}

	@Override
	public void getPosition(Object item, StickerListener listener) {
		if (item instanceof StickerItem) {
			StickerItem sticker = (StickerItem) item;
			boolean updateScale, updateScaleXY;
			updateScale = (alignFlags & 2) == 0;
			updateScaleXY = (alignFlags & 2) != 0;
			// The shared scale is the mean of the two axes; for example, 0.5 and 0.7 give 0.6.
			float scale = (sticker.getScaleX() + sticker.getScaleY()) / 2;
			listener.set(sticker.getCenterX(), sticker.getCenterY(),
					updateScale, scale, updateScaleXY, sticker.getScaleX(), sticker.getScaleY(),
					(alignFlags & 1) != 0, sticker.getAngle());
		}
	}

	@Override
	public boolean setPosition(Object item, StickerListener listener, TouchState touchState) {
		this.touchState.set(touchState);
		boolean change = false;
		if (item instanceof StickerItem)
			change = ((StickerItem)item).applyPosition(listener);
		// Redraws only when the sticker reports a change.
		if (change) {
			invalidate();
		}
		return change;
	}
	
	public void reset() {
		images.clear();
	}

	@Override
	public void onItemTapped(Object item, TouchState touchState) {
		if (tapListener != null)
			tapListener.onTap(item, touchState, -1);
	}

	public Bitmap getBitmap() {
		return mainBitmap;
	}

	public ArrayList<Object> getImages() {
		return images;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Once recycled, these bitmaps cannot be drawn again, so the view must be given new ones
		// before it is reattached.
		if (blurBitmap != null ){
			blurBitmap.recycle();
			blurBitmap = null;
		}
		if (mainBitmap != null ){
			mainBitmap.recycle();
			mainBitmap = null;
		}
		System.gc();
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = images.size();
		if ( mainBitmap != null ) {
			// Fits the frame to the view's width first. Example: a 1080x1500 view and a 1000x2000
			// bitmap (ar 0.5) give a height of 2160, which is more than 1500. The fit then
			// switches to height: 750x1500 at left 165, and the clip becomes (165,0,915,1500).
			float ar = mainBitmap.getWidth() * 1.0f / mainBitmap.getHeight();
			float newHeight = (getWidth() * 1.0f / ar);
			float newWidth =  getWidth();
			imageBounds.left = 0f;
			imageBounds.right = newWidth;
			imageBounds.top = (getHeight() - newHeight) / 2f;
			imageBounds.bottom = imageBounds.top + newHeight;
			if (newHeight > (getHeight() * 1.0f)) {
				newHeight = getHeight();
				newWidth = (getHeight() * 1.0f) * ar;
				imageBounds.left = (getWidth() - newWidth) / 2f;
				imageBounds.right = imageBounds.left + newWidth;
				imageBounds.top = 0f;
				imageBounds.bottom = newHeight;
				Log.e("View", getHeight() + " height :" + " newHeight" + newHeight);
			}
			clipBounds = new Rect((int)imageBounds.left, (int)imageBounds.top, (int)(newWidth + imageBounds.left), (int)(newHeight + imageBounds.top));
			canvas.clipRect(clipBounds);
		}
		// Scales the blur to the clip width, or to the clip height if that leaves it too short,
		// and centres it; the clip cuts off the overflow. Example: a 1080x1080 blur and a 750x1500
		// clip give 1500x1500, offset to left -210 and top 0.
		if (blurBitmap != null && clipBounds != null ) {
			Rect bitmapBounds = new Rect(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
			float bitmapAR = (float)bitmapBounds.height() / bitmapBounds.width();
			float newBitmapWidth = clipBounds.width();
			float newBitmapHeight = newBitmapWidth * bitmapAR;
			if(newBitmapHeight < clipBounds.height()){
				bitmapAR = (float)bitmapBounds.width() / bitmapBounds.height();
				newBitmapHeight = clipBounds.height();
				newBitmapWidth = newBitmapHeight * bitmapAR;
			}
			bitmapBounds.set(0, 0, (int)newBitmapWidth, (int)newBitmapHeight);
			bitmapBounds.offsetTo(clipBounds.centerX() - bitmapBounds.centerX(), clipBounds.centerY() - bitmapBounds.centerY());
			canvas.drawBitmap(blurBitmap, null, bitmapBounds, null );
		}
		// Stickers that are not on top are drawn beneath the frame bitmap
		for (int ii = 0; ii < size; ii++) {
			if (images.get(ii) instanceof StickerItem && !((StickerItem)images.get(ii)).isOnTop()) {
				((StickerItem)images.get(ii)).draw(canvas);
			}
		}
		// Drawn after the stickers beneath it and before the on-top ones, which gives the
		// three-layer order.
		if ( mainBitmap != null && clipBounds != null )
			canvas.drawBitmap(mainBitmap, null, clipBounds, null );
		for (int ii = 0; ii < size; ii++) {
			if ((images.get(ii) instanceof StickerItem && ((StickerItem)images.get(ii)).isOnTop())) {
				((StickerItem)images.get(ii)).draw(canvas);
			}
		}
		if (drawGuides) {
			drawGuides(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureHandler.onTouchEvent(event);
	}

	public void setBitmap(Bitmap bitmap) {
		// Uses the current view size, so it is meant to be called after layout. The same bounds
		// are recomputed on every draw.
		float ar = bitmap.getWidth() * 1.0f / bitmap.getHeight();
		float newHeight = (getWidth() * 1.0f / ar);
		float newWidth =  getWidth();
		imageBounds.left = 0f;
		imageBounds.right = newWidth;
		imageBounds.top = (getHeight() - newHeight) / 2f;
		imageBounds.bottom = imageBounds.top + newHeight;
		if (newHeight > (getHeight() * 1.0f)) {
			newHeight = getHeight();
			newWidth = (getHeight() * 1.0f) * ar;
			imageBounds.left = (getWidth() - newWidth) / 2f;
			imageBounds.right = imageBounds.left + newWidth;
			imageBounds.top = 0f;
			imageBounds.bottom = newHeight;
			Log.e("View", getHeight() + " height :" + " newHeight" + newHeight);
		}
		if ( mainBitmap != null ){
			mainBitmap.recycle();
			mainBitmap = null;
		}
		// Does not redraw; the caller invalidates afterwards.
		mainBitmap = bitmap;
	}
	
	public void setBlurImage(Bitmap bitmap) {
		// Takes over the given bitmap and frees the previous blur before storing it.
		if ( blurBitmap != null ) {
			blurBitmap.recycle();
			blurBitmap = null;
		}
		blurBitmap = bitmap;
			invalidate();
	}
	
	public void setOnTapListener(OnTapListener tapListener) {
		this.tapListener = tapListener;
	}
}
