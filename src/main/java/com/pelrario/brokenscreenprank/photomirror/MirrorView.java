/*
 * Shows a photo scaled to fit the view and centred, clips drawing to that area, and lays an
 * optional mask (only while no texture is set) and a frame bitmap over it. On top come StrokeItems
 * from the items list, finished freehand brushes, the brush still being drawn, and touch guides.
 * Touch input takes one of two paths chosen by setFreeHandDrawMode. In freehand mode onTouchEvent
 * builds a library Brush on each down, feeds it moves and stores it on up. Otherwise TouchHandler
 * handles the events and calls back into findItemAt, bringToFront, drawItemTo, transformItem and
 * notifyTap. The frame, mask and texture bitmaps are recycled when replaced, and all five bitmap
 * fields are recycled on detach.
 */
package com.pelrario.brokenscreenprank.photomirror;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brushes.OutlineBrush;
import com.km.drawonphotolib.brushes.ShadowBrush;
import com.km.drawonphotolib.brushes.RainbowBrush;
import com.km.drawonphotolib.brushes.Brush;
import com.km.drawonphotolib.brushes.HighlighterBrush;
import com.km.drawonphotolib.brushes.GlowBrush;
import com.km.drawonphotolib.brushes.WebBrush;
import com.km.drawonphotolib.brushes.SprayBrush;
import com.km.drawonphotolib.brushes.NeonBrush;
import com.km.drawonphotolib.brushes.BlurBrush;
import com.km.drawonphotolib.brushes.MarkerBrush;
import com.km.drawonphotolib.brushes.PatternBrush;
import com.km.drawonphotolib.brushes.SketchBrush;
import com.km.drawonphotolib.brushes.PencilBrush;
import com.km.drawonphotolib.brushes.EmbossBrush;
import com.km.drawonphotolib.brushes.CrayonBrush;
import com.km.drawonphotolib.brushes.SolidBrush;
import com.km.drawonphotolib.brushes.DashedBrush;
import com.km.drawonphotolib.brushes.DottedBrush;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.pelrario.brokenscreenprank.touch.RoundItem;
import com.pelrario.brokenscreenprank.touch.StrokeItem;
import com.pelrario.brokenscreenprank.touch.StrokeItem.DrawCallback;
import com.pelrario.brokenscreenprank.touch.TouchHandler;
import com.pelrario.brokenscreenprank.touch.TouchHandler.TouchCallback;
import com.pelrario.brokenscreenprank.touch.TouchHandler.TouchState;
import com.pelrario.brokenscreenprank.utils.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MirrorView extends View implements TouchCallback {
	
	public interface ButtonClickListener {
		
	}

    // Bit flags selecting which transform values drawItemTo reports (bit 1 and bit 2)
    public static int flags = 1;
    /**
     * Kept in step with brushSize and drawColor by init, setBrushSize and setDrawColor.
     */
    public Paint strokePaint;
	public Path strokePath;
    /**
     * List order is z-order: onDraw paints from index 0 upward, findItemAt scans from the end, and
     * bringToFront moves an item to the end.
     */
    private ArrayList<Object> items = new ArrayList<Object>();
    /**
     * Receives this view as its callback and only sees events while freehand mode is off.
     */
    private TouchHandler touchHandler = new TouchHandler(this);
    /**
     * Copy of the latest touch state, refreshed in bringToFront and transformItem and read by
     * drawGuides.
     */
    private TouchState touchState = new TouchState();
    private boolean showGuides = true;
    private Paint guidePaint = new Paint();
    /**
     * Recomputed on every onDraw that has a source bitmap, so it stays stale until the first draw.
     */
    public RectF imageBounds = new RectF();

    public interface OnTapListener {
        void onTap(Object item, TouchState touchState);
    }

    @Override
    public Object findItemAt(TouchHandler.TouchState tstate) {
        float x = tstate.getX();
        float y = tstate.getY();
        int len = items.size();
        // Go thru shapes in reverse order since we want to
        // return the top most shape when they are overlapping.
        for(int i = len-1; i >= 0; i--)  {
        	Object item = items.get(i);
        	if (item instanceof RoundItem) {
        		if (((RoundItem)item).contains(x, y)) {
        			return item;
        		}    		
        	}
        }
        // The second pass only runs when no RoundItem contains the point.
        for(int i = len-1; i >= 0; i--)  {
        	Object item = items.get(i);
        	if (item instanceof StrokeItem) {
        		if (((StrokeItem)item).contains(x, y)) {
        			return item;
        		}    		
        	}
        }
        return null;
    }

	/**
	 * Kept for PatternBrush, which needs a Context when it is built on touch down.
	 */
	private Context context;
	
	public MirrorView(Context context) {
		super(context);
		init(context);
	}

	public MirrorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MirrorView(Context context, AttributeSet attrs, int defStyle,
			int size) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MirrorView(Context context, AttributeSet set) {
		super(context, set);
		init(context);
	}

	/**
	 * Every constructor calls this after super(). Field initializers have already run by then, so
	 * brushSize is 10, drawColor is white and finishedBrushes already exists when it is read or
	 * cleared here.
	 */
	public void init(Context context) {
		// setLayerType only exists from API 11, so older devices skip the call.
		if (Build.VERSION.SDK_INT >= 11)
		{
		  // turn off hardware acceleration
		  setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		this.context = context;
		strokePaint = new Paint();
		strokePaint.setStrokeWidth(brushSize);
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setColor(drawColor);

		strokePath = new Path();
		undoStrokes = new ArrayList<Brush>();
		strokes = new ArrayList<Brush>();
		finishedBrushes.clear();

		invalidate();
	}

    @Override
	public void bringToFront(Object item, TouchState tstate) {
        touchState.set(tstate);
        if (item != null) {
            // move the shape to the end of items list so that it is drawn last
        	items.remove(item);
        	items.add(item);
        }
        invalidate();
    }

    @Override
	public void drawItemTo(Object item, DrawCallback callback) {
    	if (item instanceof RoundItem) {
        	RoundItem roundItem = (RoundItem) item;
        	callback.set(roundItem.getX(), roundItem.getY(), (flags & 2) == 0, (roundItem.getScaleX()+roundItem.getScaleY())/2.0f, (flags & 2) != 0, roundItem.getScaleX(), roundItem.getScaleY(), (flags & 1) != 0, roundItem.getAngle());
		} else if (item instanceof StrokeItem) {
			StrokeItem strokeItem = (StrokeItem) item;
	    	callback.set(strokeItem.getX(), strokeItem.getY(), (flags & 2) == 0, (strokeItem.getScaleX()+strokeItem.getScaleY())/2.0f, (flags & 2) != 0, strokeItem.getScaleX(), strokeItem.getScaleY(), (flags & 1) != 0, strokeItem.getAngle());
		}
        
    }

    @Override
	public boolean transformItem(Object item, DrawCallback callback, TouchState tstate) {
        touchState.set(tstate);
        boolean result = false;
        if (item instanceof StrokeItem) {
        	StrokeItem strokeItem = (StrokeItem) item;
        	result = strokeItem.applyTransform(callback);
		}
        if (result) {
            invalidate();
        }
        return result;
    }
   
	public void setOnButtonClickListener(ButtonClickListener listener) {
	}
    
    /**
     * notifyTap calls this directly, so setOnTapListener must be called before taps can reach the
     * view in non-freehand mode.
     */
    private OnTapListener tapListener;

    @Override
	public void notifyTap(Object item, TouchState tstate) {
        tapListener.onTap(item, tstate);
    }
    
	public Bitmap getBitmap() {
		return sourceBitmap;
	}

	/**
	 * Renders the whole view at view size, not image size, and includes guides if a finger is
	 * down. The view must already have a non-zero size, because createBitmap rejects zero
	 * dimensions. The caller owns the returned bitmap.
	 */
	public Bitmap getFinalBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(canvas);
		return bitmap;
	}

	/**
	 * Drawn only while texture is null.
	 */
	private Bitmap maskBitmap;
	Bitmap scratchBitmap;
	
	public Bitmap getMaskBitmap() {
		return maskBitmap;
	}

	public Bitmap getOriginalBitmap() {
		return sourceBitmap;
	}

	public Bitmap getTexture() {
		return texture;
	}

	@Override
	protected void onDetachedFromWindow() {
		
		if (scratchBitmap != null) {
			scratchBitmap.recycle();
			scratchBitmap = null;
		}
		if (maskBitmap != null) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
		if (frameBitmap != null) {
			frameBitmap.recycle();
			frameBitmap = null;
		}
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		if (texture != null) {
			texture.recycle();
			texture = null;
		}
		System.gc();

		super.onDetachedFromWindow();
	}
	
	/**
	 * Ring radius is 40 times the reported touch radius; a radius of 0.5 gives a 20 px ring. Only
	 * the first two pointers are drawn.
	 */
	private void drawGuides(Canvas canvas) {
        // Draw circles around up to two touch points
        if (touchState.isDown()) {
            guidePaint.setColor(Color.GREEN);
            guidePaint.setStrokeWidth(1);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setAntiAlias(true);
            float[] xs = touchState.getXs();
            float[] ys = touchState.getYs();
            float[] radii = touchState.getRadii();
            int len = Math.min(touchState.getPointerCount(), 2);
            for(int i = 0; i < len; i++) {
                canvas.drawCircle(xs[i], ys[i], 20f*radii[i]*2f, guidePaint);
            }
             // Draw a line between the control points if there are two pointers
            if (len == 2) {
                guidePaint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], guidePaint);
            }
         }
    }

    /**
     * Always returns 0. The previous source is not recycled here, and the layout is worked out in
     * onDraw.
     */
    public int setSourceBitmap(Bitmap bmp) {
		sourceBitmap = bmp;
		invalidate();
		return 0;
	}

    /**
     * Rebuilt on every draw that has a source, and null until the first one.
     */
    public Rect drawRect = null;
	@Override
	protected void onDraw(Canvas canvas) {
		if (sourceBitmap != null) {

			// Fits the width first. For a 1080x1920 view and a 2000x1000 image (ratio 2), the
			// height is 540, giving top 690 and bottom 1230.
			float imageRatio = 1.0f * sourceBitmap.getWidth() / sourceBitmap.getHeight();
			float calculatedHeight = 1.0f * getWidth() / imageRatio;
			float calculatedWidth = getWidth();
			
			imageBounds.left = 0;
			imageBounds.right = calculatedWidth;
			imageBounds.top = (getHeight()-calculatedHeight)/2f;
			imageBounds.bottom = (getHeight()+calculatedHeight)/2f;

			// If the fitted height overflows, fit the height instead. A 1000x3000 image in the
			// same view gives 3240 > 1920, so the width becomes 640 and the image spans left 220
			// to right 860.
			if (calculatedHeight > 1.0f * getHeight()) {
				// Height does not fit
				calculatedHeight = getHeight();
				calculatedWidth = 1.0f * getHeight() * imageRatio;

				imageBounds.left = (getWidth()-calculatedWidth)/2f;
				imageBounds.right = (getWidth()+calculatedWidth)/2f;
				imageBounds.top = 0;
				imageBounds.bottom = calculatedHeight;
			}
			drawRect = new Rect((int)imageBounds.left, (int)imageBounds.top, (int)(imageBounds.left+calculatedWidth), (int)(imageBounds.top+calculatedHeight));

			canvas.drawBitmap(sourceBitmap, null, drawRect, null);
			// From here on the clip applies to everything, including strokes, brushes and guides,
			// so nothing is painted in the letterbox bars.
			canvas.clipRect(drawRect);
			
			// The mask is skipped as soon as a texture has been set.
			if (maskBitmap != null && texture == null) {
				canvas.drawBitmap(maskBitmap, null, drawRect, null);
			}
			if (frameBitmap != null && !frameBitmap.isRecycled()) {
				// The frame is stretched to the same rect as the photo.
				canvas.drawBitmap(frameBitmap, null, drawRect, null);
			}
			
		}	
		
        int len = items.size();
        // Only StrokeItems are painted here, though RoundItems can still be hit-tested. Each
        // item's exception is caught on its own, so one failing item doesn't stop the rest.
        for(int i = 0; i < len; i++) {
        	try {
            	if (items.get(i) instanceof StrokeItem) {
            		StrokeItem strokeItem = (StrokeItem)items.get(i);
                	strokeItem.draw(canvas);
    			}        		
        	} catch (Exception e) {
        		Log.v("KM","Error drawing");
        	}
        }
        // Finished brushes are painted first so the stroke in progress sits on top.
        for (Brush b: finishedBrushes) {
        		b.draw(canvas);
		}
        
		if (activeBrush != null) {
			activeBrush.draw(canvas);
		}


        if (showGuides) drawGuides(canvas);
        
		super.onDraw(canvas);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Template for new freehand brushes, filled by setDrawingObject and read on each touch down.
	 */
	private int brushColor;
	private int brushParam;
	private int brushSize = 10;
	private float brushOpacity;
	private int brushStyle;
	
    /**
     * The new size applies to the next brush created on touch down, not to brushes already drawn.
     */
    public void setBrushSize(int bSize) {
    	brushSize = bSize;
    	strokePaint.setStrokeWidth(brushSize);
    	invalidate();
    }
    
    private List<Brush> finishedBrushes = new ArrayList<Brush>();
    private Brush activeBrush;
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled;
		if (freeHandMode) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each down replaces activeBrush with a fresh brush of the current style. If the
				// style matches no branch, activeBrush keeps its old value. Highlighter also takes
				// opacity. Glow, neon, rainbow, emboss and pattern take brushParam. Sketch and web
				// take the view size, and pattern also takes the context and a round cap.
				if (brushStyle == BrushStyles.PENCIL) {
					activeBrush = new PencilBrush();
					activeBrush.setColor(brushColor);
					activeBrush.setSize(brushSize);
					activeBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.MARKER) {
					activeBrush = new MarkerBrush();
					activeBrush.setColor(brushColor);
					activeBrush.setSize(brushSize);
					activeBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.CRAYON) {
					activeBrush = new CrayonBrush();
					activeBrush.setColor(brushColor);
					activeBrush.setSize(brushSize);
					activeBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.SPRAY) {
					activeBrush = new SprayBrush();
					activeBrush.setColor(brushColor);
					activeBrush.setSize(brushSize);
					activeBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.SKETCH) {
					activeBrush = new SketchBrush(getWidth(), getHeight());
					activeBrush.setColor(brushColor);
					activeBrush.setSize(brushSize);
					activeBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.WEB) {
					activeBrush = new WebBrush(getWidth(), getHeight());
					activeBrush.setColor(brushColor);
					activeBrush.setSize(brushSize);
					activeBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.HIGHLIGHTER) {
					activeBrush = new HighlighterBrush();
					activeBrush.setColor(brushColor);
					activeBrush.setSize(brushSize);
					activeBrush.setOpacity(brushOpacity);
					activeBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.SOLID) {
					activeBrush = new SolidBrush();
					activeBrush.setColor(brushColor);
					activeBrush.setSize(brushSize);
					activeBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.DASHED) {
					activeBrush = new DashedBrush();
					activeBrush.setColor(brushColor);
					activeBrush.setSize(brushSize);
					activeBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.DOTTED) {
					activeBrush = new DottedBrush();
					activeBrush.setColor(brushColor);
					activeBrush.setSize(brushSize);
					activeBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.OUTLINE) {
					activeBrush = new OutlineBrush();
					activeBrush.setColor(brushColor);
					activeBrush.setSize(brushSize);
					activeBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.SHADOW) {
					activeBrush = new ShadowBrush();
					activeBrush.setColor(brushColor);
					activeBrush.setSize(brushSize);
					activeBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.BLUR) {
					activeBrush = new BlurBrush();
					activeBrush.setColor(brushColor);
					activeBrush.setSize(brushSize);
					activeBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.GLOW) {
					activeBrush = new GlowBrush();
					activeBrush.setColor(brushColor);
					activeBrush.setSize(brushSize);
					activeBrush.setParam(brushParam);
					activeBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.NEON) {
					activeBrush = new NeonBrush();
					activeBrush.setColor(brushColor);
					activeBrush.setSize(brushSize);
					activeBrush.setParam(brushParam);
					activeBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.RAINBOW) {
					activeBrush = new RainbowBrush();
					activeBrush.setColor(brushColor);
					activeBrush.setSize(brushSize);
					activeBrush.setParam(brushParam);
					activeBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.EMBOSS) {
					activeBrush = new EmbossBrush();
					activeBrush.setColor(brushColor);
					activeBrush.setSize(brushSize);
					activeBrush.setParam(brushParam);
					activeBrush.handleTouch(event);
				} else if (brushStyle == BrushStyles.PATTERN) {
					activeBrush = new PatternBrush(context);
					activeBrush.setColor(brushColor);
					activeBrush.setSize(brushSize);
					activeBrush.setParam(brushParam);
					activeBrush.setStrokeCap(Paint.Cap.ROUND);
					activeBrush.handleTouch(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (activeBrush != null) {
					activeBrush.handleTouch(event);
				}
				break;
			// On cancel the brush stays active and is still drawn, but it is never moved to
			// finishedBrushes.
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_UP:
				if (activeBrush != null) {
					// The brush is stored before its final event, and because it is the same
					// object, that last point still ends up in the saved stroke.
					finishedBrushes.add(activeBrush);
					activeBrush.handleTouch(event);
					activeBrush = null;
				}
				break;
			}
			// Every freehand event is consumed so that the rest of the gesture keeps arriving.
			invalidate();
			handled = true;
		} else {
			handled = touchHandler.onTouchEvent(event);
		}
        return handled;
	}

	/**
	 * The argument must be a non-null Brush, or the cast or the getters throw. It becomes
	 * activeBrush and is drawn at once, and its settings become the template for later brushes.
	 */
	public void setDrawingObject(Object object) {
		activeBrush = (Brush) object;
		brushColor = activeBrush.getColor();
		brushSize = activeBrush.getSize();
		brushOpacity = activeBrush.getOpacity();
		brushParam = activeBrush.getParam();
		brushStyle = activeBrush.getStyle();
	}

	private Bitmap sourceBitmap;
	private int drawColor = Color.WHITE;
	private Bitmap frameBitmap;
	public boolean hideOverlay = false;



	/**
	 * Only affects strokePaint; freehand brushes take their colour from brushColor.
	 */
	public void setDrawColor(int color) {
		drawColor = color;
		strokePaint.setColor(drawColor);
		invalidate();
	}

	private ArrayList<Brush> undoStrokes;
	public ArrayList<Brush> strokes;
	public void setFreeHandDrawMode(boolean enabled) {
		freeHandMode = enabled;
	}
	
	/**
	 * Rotation is decided at call time from the current source. A landscape source turns the frame
	 * by 90°, and a frame set before any source stays unrotated.
	 */
	public void setFrame(int frameId) {
		if (frameBitmap != null) {
			frameBitmap.recycle();
			frameBitmap = null;
		}
		
		frameBitmap = BitmapFactory.decodeResource(getResources(), frameId);

        if (sourceBitmap != null) {
    		// If Source Bitmap is rotated, the frame should also be rotated
            if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
            	frameBitmap = BitmapLoader.rotateBitmap(frameBitmap, 90f);
    		}
        }
		invalidate();
	}
	
	/**
	 * Passing the bitmap already held recycles it before storing it again.
	 */
	public void setMaskBitmap(Bitmap maskBitmap) {
		if (this.maskBitmap != null) {
			this.maskBitmap.recycle();
			this.maskBitmap = null;
		}
		this.maskBitmap = maskBitmap;
		invalidate();
	}

	public void setMirrorMode(boolean enabled) {
		mirrorMode = enabled;
	}

	public void setOnTapListener(OnTapListener listener) {
        this.tapListener = listener;
    }

	private boolean freeHandMode;
	private boolean mirrorMode;
	private float scaleFactor = 1.0f;
    
    private Paint maskPaint = new Paint();
	private Bitmap texture;
	
	private Xfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	/**
	 * Does not invalidate, so the mask disappears only at the next redraw.
	 */
	public void setTexture(Bitmap texture) {
		if (this.texture != null) {
			this.texture.recycle();
			this.texture = null;
		}
		this.texture = texture;
	}

}
