/*
 * Shows a picture through a broken-glass frame. The picture comes from the path in the launching
 * intent, and a blurred copy sits behind the frame. The first layout decodes the picture at two
 * sizes and starts BlurTask. When the blur is done, it hands the result to the view and selects
 * texture 0. TextureSetupTask then fills the shared static PathStore.paths from the chosen mask,
 * and applyTextures puts a copy of the small picture into each path. Picking another thumbnail
 * reruns only the texture step. The progressHelper created before the blur is dismissed when the
 * texture setup finishes. Saving renders the view into a bitmap and passes it to SaveImageTask.
 */
package com.pelrario.brokenscreenprank.pipblur;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dexati.adclient.AdHelper;
import com.km.drawonphotolib.brushstyles.BitmapScaler;
import com.pelrario.brokenscreenprank.R;
import com.pelrario.brokenscreenprank.TextureLayoutBuilder;
import com.pelrario.brokenscreenprank.shape.PathStore;
import com.pelrario.brokenscreenprank.shape.ResourceHelper;
import com.pelrario.brokenscreenprank.shape.TextureRenderer;
import com.pelrario.brokenscreenprank.texture.OnTextureSelectedListener;
import com.pelrario.brokenscreenprank.texture.TextureResources;
import com.pelrario.brokenscreenprank.touch.StickerItem;
import com.pelrario.brokenscreenprank.utils.BitmapLoader;
import com.pelrario.brokenscreenprank.utils.ProgressHelper;
import com.pelrario.brokenscreenprank.utils.SaveImageTask;
import com.pelrario.brokenscreenprank.utils.StackBlur;

public class PIPBlurActivity extends AppCompatActivity implements OnTextureSelectedListener{

    private PIPBlurView blurView;
    private ProgressHelper progressHelper;
    private Point screenSize;
    /**
     * Index into the TextureResources arrays (maskIds, frameIds). onTextureSelected sets it, and
     * TextureSetupTask and applyTextures read it.
     */
    private int textureIndex;
    private String imagePath;
    private int selectedIndex;
    private TextureRenderer textureRenderer;
    /**
     * fullBitmap is decoded at screen width, then replaced by its blurred, cropped copy, which the
     * view takes over. smallBitmap is shared by every sticker.
     */
    private Bitmap fullBitmap, smallBitmap;
    private BlurTask blurTask;

    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    boolean firstRun = true;

    /**
     * Blurs the large decode off the UI thread, then starts the first texture setup.
     */
    private class BlurTask extends AsyncTask< Void, Void, Void > {
        @Override
        protected void onPreExecute() {
            progressHelper = new ProgressHelper(PIPBlurActivity.this);
        }

        protected Void doInBackground(Void... args) {
            Bitmap temp = StackBlur.blur(fullBitmap, 15);
            // The source is no longer needed once temp holds the blur, so it is freed before
            // scaling to lower peak memory.
            fullBitmap.recycle();
            System.gc();
            // Both target sides are the view width, so a 1080-wide view gets a 1080x1080 crop; the
            // view later scales it to cover the frame's clip area.
            fullBitmap = BitmapScaler.scale(temp, blurView.getWidth(), blurView.getWidth(), BitmapScaler.ScaleMode.CROP);
            temp.recycle();
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            blurView.setBlurImage(fullBitmap);
            // Chains the first texture setup so stickers are built only after the blurred
            // background is in place.
            onTextureSelected(0);
        }

        /**
         * Runs instead of onPostExecute when the screen closed during the blur: onDestroy left
         * fullBitmap to this task, so it is recycled here.
         */
        @Override
        protected void onCancelled() {
            fullBitmap.recycle();
        }
    }

    private class TextureSetupTask extends AsyncTask< Void, Void, Void > {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before loadPaths refills the list, so paths from the previous
            // mask never add stickers.
            PathStore.paths.clear();
            // Only the first setup finds a helper from BlurTask; later thumbnail picks create
            // their own.
            if(progressHelper == null) progressHelper = new ProgressHelper(PIPBlurActivity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {
            // Turns the mask entry into its resource name and looks that name up again as a
            // drawable of this package.
            int maskId = getResources()
                    .getIdentifier(
                            getResources().getResourceName(TextureResources.maskIds[textureIndex]),
                            "drawable",
                            getPackageName());
            ResourceHelper.loadPaths(PIPBlurActivity.this, maskId);
            textureRenderer.setViewSize(blurView.getWidth(), blurView.getHeight());
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            if( progressHelper != null){
                progressHelper.dismiss();
                progressHelper = null;
            }
            super.onPostExecute(result);
            // The view is changed on the UI thread only. The count depends on PathStore.paths, so
            // this must run after loadPaths fills it.
            applyTextures(getTextureCount(TextureResources.frameIds[textureIndex]));
            blurView.invalidate();
        }
    }

    /**
     * Renders everything the view draws into a new ARGB_8888 bitmap the size of the view.
     */
    private Bitmap captureView () {
        Bitmap b = Bitmap.createBitmap(blurView.getWidth(), blurView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        blurView.draw(c);
        return b;
    }

    /**
     * @param id - Drawable resource id
     * @param inSample - Whether to apply density scaling while decoding
     */
    private Bitmap decodeBitmap (final int id, final boolean inSample) {
        // Returns null if decoding throws. RGB_565 with dithering is requested, and inScaled
        // controls density scaling.
        Bitmap b = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inScaled = inSample;
            b = BitmapFactory.decodeResource(getResources(),
                    id,
                    options);
        }
        catch (Exception e) {
            Log.v("KM","Error Getting Bitmap ",e);
        }
        return b;
    }

    /**
     * Adds one sticker for path i and scales it to cover the path's bounds. Example: a 360x640
     * picture and 200x500 bounds give 200/360 = 0.56; 640*0.56 = 356 is short of 500, so the scale
     * becomes 500/640 = 0.78. The scale is never below 0.4.
     */
    private void addStickerAt (final String imagePath, final int i) {
        StickerItem sticker = new StickerItem(smallBitmap, getResources());
        RectF bounds = new RectF();
        // i must be below PathStore.paths.size().
        PathStore.paths.get(i).computeBounds(bounds, true);
        float scale = bounds.width()/ smallBitmap.getWidth();
        if(smallBitmap.getHeight() * scale < bounds.height())
            scale = bounds.height()/ smallBitmap.getHeight();
        if(scale < 0.4f) scale = 0.4f;
        sticker.setScaleX(scale);
        sticker.setScaleY(scale);
        sticker.setImagePath(imagePath);
        // Not on top, so the view draws this sticker beneath the frame bitmap.
        sticker.setOnTop(false);
        blurView.addImage(sticker);
        // Loads the sticker that was just added, clipped to this path.
        blurView.applyToLast(getBaseContext(), bounds, PathStore.paths.get(i));
    }

    private static Point getScreenSize (final Display display) {
        final Point size = new Point();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        size.x = metrics.widthPixels;
        size.y = metrics.heightPixels;
        return size;
    }

    private void setupTextureLayout () {
        TextureLayoutBuilder.build(this, (LinearLayout)findViewById(R.id.texture_layout), this, TextureResources.thumbnailIds, TextureResources.frameIds);
    }

    /**
     * Replaces the frame, which setBitmap recycles, and rebuilds the stickers from scratch, one
     * per path index from 0 to count - 1.
     */
    private void applyTextures (final int count) {
        blurView.reset();
        selectedIndex = 0;
        Bitmap b = decodeBitmap(TextureResources.frameIds[textureIndex], true);
        blurView.setBitmap(b);
        blurView.clearImages();
        for(int i = 0; i < count; i++)
            addStickerAt(imagePath, i);
    }

    /**
     * Returns the path count for the four known frames and 0 for any other resource, which leaves
     * the frame with no stickers.
     */
    private int getTextureCount (final int resource) {
        int length = 0;
        switch (resource) {
            case R.drawable.glass_broken_pip_01:
                length = PathStore.paths.size();
                break;
            case R.drawable.glass_broken_pip_02:
                length = PathStore.paths.size();
                break;
            case R.drawable.glass_broken_pip_03:
                length = PathStore.paths.size();
                break;
            case R.drawable.glass_broken_pip_04:
                length = PathStore.paths.size();
                break;
        }
        return length;
    }

    @Override
    public void onTextureSelected(final int pos) {
        textureIndex = pos;
        new TextureSetupTask().execute();
    }

    @Override
    public void onBackPressed(){
        if(AdHelper.isLoaded(getApplication()))
        {
            AdHelper.show();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip_blur);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator (R.drawable.ic_back);
        getSupportActionBar().setTitle(R.string.broken_pip_title);
        progressDialog = new ProgressDialog(PIPBlurActivity.this);
        progressDialog.setMessage(getString(R.string.text_saving_image));
        progressDialog.setCancelable(false);
        textureRenderer = new TextureRenderer(this);
        textureIndex = 0;
        blurView = (PIPBlurView) findViewById(R.id.sticker);
        setupTextureLayout();
        // The view's width and height are 0 until its first layout, and the decodes and blur need
        // them. The listener removes itself, so this runs once.
        blurView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                blurView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                screenSize = getScreenSize(display);
                textureIndex = TextureResources.frameIds[0];
                imagePath = getIntent().getStringExtra("original_image_path");
                // Requested at screen width by screen width; smallBitmap uses a third of each
                // screen side.
                fullBitmap = BitmapLoader.decodeBitmapFromUri(PIPBlurActivity.this, screenSize.x, screenSize.x, true, null, imagePath);
                smallBitmap = BitmapLoader.decodeBitmapFromUri(PIPBlurActivity.this, screenSize.x / 3, screenSize.y / 3, true, null, imagePath);
                blurTask = new BlurTask();
                blurTask.execute();
            }
        });
        // Shows a loaded ad on entry, as onBackPressed does on leaving.
        if(AdHelper.isLoaded(getApplication())) {AdHelper.show(); }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_broken_pip, menu);
        return true;
    }

    @Override
    protected void onDestroy () {
        // Either bitmap is still null if layout never completed. A blur still working uses
        // fullBitmap, so it is cancelled and recycles fullBitmap itself when done.
        if (blurTask != null && blurTask.getStatus() != AsyncTask.Status.FINISHED) {
            blurTask.cancel(false);
        } else if ( fullBitmap != null ){
            fullBitmap.recycle();
            fullBitmap = null;
        }
        if ( smallBitmap != null ){
            smallBitmap.recycle();
            smallBitmap = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            Bitmap b = captureView();
            new SaveImageTask(PIPBlurActivity.this, b).execute();
        } else if(id == android.R.id.home){
            // Calls the base back handling directly, skipping the ad shown by this class's
            // onBackPressed.
            super.onBackPressed();
        }
        return true;
    }

}
