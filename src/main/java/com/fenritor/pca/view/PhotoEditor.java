/*
 * Shows one bitmap in a matrix-scaled ImageView and lets the user drag it with one finger,
 * pinch-zoom it, and turn it by quarter turns with two fingers. The shared matrix maps bitmap
 * pixels to view pixels and is the single source of truth: touch handling, the reset button,
 * setScaleParams and the upload step all read or change it. onLayout recomputes the pan limits
 * and, when the layout changed, refits the image. Upload crops the part of the image visible on
 * screen, renders it through the matrix, compresses it to JPEG, hands the bytes to ImageUploader,
 * shows a wait dialog and navigates back.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenritor.pca.R;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.utils.ImageUploader;
import com.fenritor.pca.utils.PCAUtils;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.NavigationController;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.dialogs.PCDialogs;

import java.io.ByteArrayOutputStream;

@SuppressWarnings("deprecation")
public class PhotoEditor extends FrameLayout implements StackItem {

  protected static final String TAG = "PhotoEditor";
  int totalX = 0;
  int totalY = 0;
  int scrollByX;
  int scrollByY;
  float downX;
  float downY;
  /**
   * Zoom factor applied to the matrix since its last reset; pinch steps multiply it and clamp it
   * to the range [scaleMin, scaleMax].
   */
  float scale = 1f;
  float scaleMax = 3f;
  float scaleMin = 0.2f;
  float dScale = 0.2f;
  int angle = 0;
  /**
   * Half of how far the bitmap overhangs the view on each axis, never below 0; maxLeft/maxTop are
   * the negated values and maxRight/maxBottom the positive ones.
   */
  int maxX;
  int maxY;
  int maxLeft;
  int maxRight;
  int maxTop;
  int maxBottom;
  TextView buttonUpload;
  ImageView imageView;
  Bitmap imageTransformed;
  Bitmap imageBitmap;
  int MAX_SIZE_IMAGE = 800000;
  /**
   * Shared by the touch listener, the reset button, setScaleParams and upload; resetting it
   * anywhere discards the user's pan, zoom and rotation.
   */
  final Matrix matrix = new Matrix();
  
  public PhotoEditor(Context context) {
    super(context);
  }


  /**
   * @param context
   * @param img the photo to edit
   */
  public PhotoEditor(Context context, Bitmap img) {
    super(context);

    // set container params
    final LayoutParams p =
        new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.FILL_PARENT);
    setLayoutParams(p);

    // Inflate from layout XML
    View editView = View.inflate(context, R.layout.sv_photo_edit, null);
    GUIFactory.tiledBackgroundWorkaround(editView.findViewById(R.id.rootview));
    addView(editView);
    GUIFactory.help(this);
    imageBitmap = img;
    // imageView is only looked up when img is non-null, while setScrollParams and
    // setOnTouchListener below use it, so the constructor needs a non-null img.
    if (img != null) {
      imageView = (ImageView) editView.findViewById(R.id.img_photo);
      imageView.setScaleType(ImageView.ScaleType.MATRIX);
      imageView.setImageBitmap(img);
    }
    findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        matrix.reset();
        // After the reset, setScaleParams reapplies the fit-to-view scale, so reset returns to the
        // initial fitted view rather than to scale 1.
        setScaleParams();
        imageView.invalidate();
      }
    });

    buttonUpload = (TextView) findViewById(R.id.btn_upload);
    buttonUpload.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          RectF rBitmap =
              new RectF(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());
          // Gives the axis-aligned box the transformed image covers in view coordinates; after a
          // rotation this is the bounding box of the rotated image.
          matrix.mapRect(rBitmap);

          // Clipping to the view yields the visible part. Example: bitmap 1000x800, scale 0.5,
          // shifted left by 100 maps to (-100,0,400,400); in a 300x500 view this clips to
          // (0,0,300,400).
          if (rBitmap.left < 0) rBitmap.left = 0;
          if (rBitmap.top < 0) rBitmap.top = 0;
          float width, bottom;
          if (rBitmap.right < imageView.getWidth())
            width = rBitmap.right;
          else
            width = imageView.getWidth();
          if (rBitmap.bottom < imageView.getHeight())
            bottom = rBitmap.bottom;
          else
            bottom = imageView.getHeight();
          RectF r = new RectF(rBitmap.left, rBitmap.top, width, bottom);
          Matrix mInvert = new Matrix();
          // The inverse maps the visible box back to bitmap pixels; continuing the example,
          // (0,0,300,400) becomes (200,0,800,800), the source region for the crop.
          matrix.invert(mInvert);
          mInvert.mapRect(r);
          if (r.left < 0) r.left = 0;
          if (r.top < 0) r.top = 0;

          width = r.right - r.left;
          float height = r.bottom - r.top;
          // Passing the matrix draws the cropped region with the same scale and rotation as on
          // screen, with filtering on.
          imageTransformed =
              Bitmap.createBitmap(imageBitmap, (int) r.left, (int) r.top,
                  (int) width - 1, (int) height - 1, matrix, true);
          ByteArrayOutputStream bos = new ByteArrayOutputStream();

          // JPEG quality 75; the bitmap is recycled right away because only the compressed bytes
          // are needed from here on.
          imageTransformed.compress(Bitmap.CompressFormat.JPEG, 75, bos);
          imageTransformed.recycle();
          ImageUploader.uploadImage(bos.toByteArray());
          String title =
              getResources().getString(R.string.wait_send_photo);
          // The wait dialog is keyed to UPLOAD_PHOTO and this editor is then popped, so the upload
          // result is handled elsewhere.
          PCDialogs.wait(title, MainScreenMediator.UPLOAD_PHOTO);
          TabNavigator.back(true);
        } catch (Exception ex) {
          // Any failure, such as a crop whose width or height ends up zero or negative, is only
          // logged; no dialog appears and the editor stays open.
          PCAUtils.log("EditPhoto", ex);
        }
      }
    });

    setScrollParams();
    imageView.setOnTouchListener(onTouchLst);
    setHelp(editView);
  }

  protected void setHelp(View view) {
    final View btnHelp = view.findViewById(R.id.img_help);
    btnHelp.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        NavigationController.openHelpContextView(getContext());
      }
    });
  }

  private void setScrollParams() {
    // Example: a 1000-pixel-wide bitmap in a 600-pixel-wide view gives maxX = 500 - 300 = 200, so
    // the limits are -200 and 200; a wider view gives 0.
    maxX = imageBitmap.getWidth() / 2 - imageView.getWidth() / 2;
    maxY = imageBitmap.getHeight() / 2 - imageView.getHeight() / 2;
    if (maxX < 0) maxX = 0;
    if (maxY < 0) maxY = 0;
    maxLeft = maxX * -1;
    maxRight = maxX;
    maxTop = maxY * -1;
    maxBottom = maxY;
  }

  public void update() {
    postInvalidate();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    setScrollParams();
    // Refitting resets the matrix, so it runs only when the layout actually changed; otherwise
    // every layout pass would throw away the user's edits.
    if (changed) {
      setScaleParams();
    }
  }

  private void setScaleParams() {
    // The smaller of the two view/bitmap ratios is chosen so the whole image fits. Example: view
    // 600x400, bitmap 1200x1200 gives 0.5 against 0.333, so scaleMin is 0.333 and the height fits
    // exactly.
    if ((float) imageView.getWidth() / (float) imageBitmap.getWidth() > (float) imageView
        .getHeight() / (float) imageBitmap.getHeight()) {
      this.scaleMin =
          (float) (imageView.getHeight()) / (float) (imageBitmap.getHeight());
    } else {
      this.scaleMin =
          (float) (imageView.getWidth()) / (float) (imageBitmap.getWidth());
    }
    this.scaleMax = 3f;
    // A tiny bitmap could need a fit scale above 3, e.g. 100x100 in 600x600 gives 6; it is capped
    // at scaleMax, so such an image is shown smaller than the view.
    if(this.scaleMin > this.scaleMax)
      this.scaleMin = this.scaleMax;
    // Starting at the fit scale means pinching can never shrink the image below fitting the view.
    scale = this.scaleMin;
    matrix.reset();
    matrix.preScale(scale, scale);
    imageView.setImageMatrix(matrix);
    imageView.invalidate();
  }

  public void notifyRestored() {

  }

  public void notifyHide() {}

  public String getTitle() {
    return getResources().getString(R.string.edit_photo);
  }

  public int getTopRipVisibility() {
    return 0;
  }

  /**
   * Keeps its own gesture state: mode is DRAG (1), ZOOM (2) or -1 before the first touch; x/y are
   * the last drag position; mid and point1 are fixed when the second finger lands.
   */
  OnTouchListener onTouchLst = new OnTouchListener() {

    float oldDist = 0;
    final int ZOOM = 2;
    final int DRAG = 1;
    PointF mid = new PointF();
    PointF point1 = new PointF();
    int mode = -1;
    private float x;
    private float y;
    private boolean isRotated = false;

    public boolean onTouch(View arg0, MotionEvent event) {
      dumpEvent(event);
      // Returning true, including for ACTION_DOWN, keeps the ImageView receiving the rest of the
      // gesture's MOVE and UP events.
      return true; // indicate event was handled
    }

    private void dumpEvent(MotionEvent event) {
      int action = event.getAction();
      switch (action & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_DOWN:
          x = event.getX();
          y = event.getY();
          if (event.getPointerCount() == 1) mode = DRAG;
          break;
        case MotionEvent.ACTION_POINTER_DOWN:
          int pointerIndex =
              (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
          oldDist = spacing(event);
          // Zoom mode is entered only when the fingers are more than 10 pixels apart; mid becomes
          // the pivot for the whole gesture and point1 the new finger's start position for
          // rotation detection.
          if (oldDist > 10f) {
            midPoint(mid, event);
            mode = ZOOM;
            point1.x = event.getX(pointerIndex);
            point1.y = event.getY(pointerIndex);
          }
          break;
        case MotionEvent.ACTION_POINTER_UP:
          pointerIndex =
              (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
          // With two pointers the remaining finger is at index 1 - pointerIndex; dragging restarts
          // from it so the image does not jump, and isRotated is cleared to allow one more quarter
          // turn in the next pinch.
          if (event.getPointerCount() <= 2) {
            mode = DRAG;
            x = event.getX(1 - pointerIndex);
            y = event.getY(1 - pointerIndex);
            isRotated = false;
          }
          break;
        case MotionEvent.ACTION_UP:
          switch (event.getPointerCount()) {
            case 1:
              mode = DRAG;
              break;
            case 2:
              mode = ZOOM;
              break;
          }
          break;
        case MotionEvent.ACTION_MOVE:
          if (mode == DRAG) {
            // Translates by the movement since the previous event, then moves the origin, so each
            // MOVE adds only its own delta.
            matrix.postTranslate(event.getX() - x, event.getY() - y);
            x = event.getX();
            y = event.getY();
            imageView.setImageMatrix(matrix);
            imageView.invalidate();
          } else if (mode == ZOOM) {
            int rotation = getRotation(event);
            // At most one quarter turn per two-finger phase: once isRotated is set, further MOVE
            // events only scale.
            if (!isRotated && rotation != 0) {

              // rotation is -1 or 1, so this turns by -90 or 90 degrees about the pinch midpoint.
              matrix.postRotate(rotation * 90, mid.x, mid.y);
              imageView.setImageMatrix(matrix);
              imageView.invalidate();
              isRotated = true;
            } else {
              float newDist = spacing(event);

              if (newDist > 10f) {
                // The change in finger distance is taken relative to the view width. Example:
                // 600-pixel-wide view, fingers going from 200 to 260 apart gives dScale 0.1, so
                // scale 1.0 becomes 1.1.
                dScale = (newDist - oldDist) / imageView.getWidth();
                oldDist = newDist;

                float oldScale = scale;
                scale = scale * (1 + dScale);
                if (scale < scaleMin)
                  scale = scaleMin;
                if (scale > scaleMax)
                  scale = scaleMax;

                // Scaling by scale / oldScale applies only the clamped change, so the matrix's
                // zoom keeps tracking scale even when a limit is hit.
                matrix.postScale(scale / oldScale, scale / oldScale, mid.x,
                    mid.y);
                imageView.setImageMatrix(matrix);
                imageView.invalidate();
              }
            }
          }

          break;
      }
    }

    private float spacing(MotionEvent event) {
      float x = event.getX(0) - event.getX(1);
      float y = event.getY(0) - event.getY(1);
      return FloatMath.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
      float x = event.getX(0) + event.getX(1);
      float y = event.getY(0) + event.getY(1);
      point.set(x / 2, y / 2);
    }

    /**
     * Returns -1 or 1 when the two-finger gesture turned by roughly a quarter
     * turn since the second pointer went down, otherwise 0.
     */
    private int getRotation(MotionEvent event) {
      // The start vector runs from the last drag point to point1 and the end vector from pointer 0
      // to pointer 1. Both are normalised, so scalar is the cosine of the angle between them and
      // the sign of cross gives the turn direction. Example: start (1,0), end (0,1) gives scalar 0
      // and cross 1, so the result is 1.
      int result = 0;
      try {

        if (event.getPointerCount() < 2) return result;
        double deltaStartXValue = (double) point1.x - x;
        double deltaStartYValue = (double) point1.y - y;
        double deltaEndXValue = (double) event.getX(1) - event.getX(0);
        double deltaEndYValue = (double) event.getY(1) - event.getY(0);

        double deltaStartX =
            deltaStartXValue
                / Math.sqrt(deltaStartXValue * deltaStartXValue
                    + deltaStartYValue * deltaStartYValue);

        double deltaStartY =
            deltaStartYValue
                / Math.sqrt(deltaStartXValue * deltaStartXValue
                    + deltaStartYValue * deltaStartYValue);

        double deltaEndY =
            deltaEndYValue
                / Math.sqrt(deltaEndXValue * deltaEndXValue + deltaEndYValue
                    * deltaEndYValue);
        double deltaEndX =
            deltaEndXValue
                / Math.sqrt(deltaEndXValue * deltaEndXValue + deltaEndYValue
                    * deltaEndYValue);

        double scalar = deltaStartX * deltaEndX + deltaStartY * deltaEndY;

        double cross = deltaStartX * deltaEndY - deltaEndX * deltaStartY;

        // |cos| above 0.75 means the vectors are within about 41 degrees of parallel or opposite,
        // which does not count as a turn.
        if (Math.abs(scalar) > 0.75d) return result;

        if (cross < 0)
          result = -1;
        else
          result = 1;
      } catch (Exception ex) {}
      return result;
    }

  };
}
