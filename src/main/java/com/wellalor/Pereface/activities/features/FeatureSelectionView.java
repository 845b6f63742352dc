/*
 * Shows the image at imageUri as a square bitmap, draws the face landmarks over it and lets the
 * user drag them into place. load stores the landmarks and labels and starts a FeatureLoadTask.
 * The static loadSourceBitmap, initPaints and initLandmarks fill in the bitmaps, paints and
 * activeHandles; onDraw and onTouchEvent do nothing until those fields exist. A touch picks the
 * nearest handle within 40 dp, and dragHandle moves that FloatPoint inside landmarks itself. Each
 * redraw rebuilds the overlay on resultBitmap and, while a handle is held, a round magnified loupe
 * that goes to the PreviewListener. hasChanges and commitLandmarks give the activity the edit
 * state and the final points.
 */
package com.wellalor.Pereface.activities.features;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import com.wellalor.Pereface.R;
import com.wellalor.Pereface.activities.crop.ImageCropActivity;
import com.wellalor.Pereface.activities.shared.DialogHelper;

public class FeatureSelectionView extends AppCompatImageView {
   /**
    * Package-private so the click listener can test it for null; it stays null until load.
    */
   FacePoints landmarks;

   /**
    * Set from the scaled source bitmap, which is also the view size, and used by dragHandle to
    * keep handles on the image.
    */
   private int viewWidth;
   private int viewHeight;
   public ProgressBar progressBar;
   /**
    * Receives the loupe bitmap and the touch or handle position; each call is skipped when it is
    * null.
    */
   private PreviewListener touchListener;
   private Uri imageUri;
   private float density;
   private int pointRadius, handleRadius;
   /**
    * sourceBitmap is the scaled image and is never drawn on. resultBitmap is redrawn from it on
    * each frame with the overlay added.
    */
   private Bitmap sourceBitmap, resultBitmap;
   private Canvas resultCanvas;
   /**
    * Allocated once in the initializer and only changed through setInts and setFloats, so onDraw
    * creates no new points per frame.
    */
   private FloatPoint mouthCentreStartControl, reverseMouthVector, mouthEndControl,
           mouthCentreEndControl, headVector, sideVector, topRightControl, rightSideTopControl,
           rightSideChinControl, chinRightControl, chinLeftControl, leftSideChinControl,
           leftSideTopControl, topLeftControl, leftRaisedPoint, rightRaisedPoint;
   /**
    * Holds the same FloatPoint objects as landmarks, not copies. Moving an entry moves the
    * landmark, and dragHandle can find the mouth and eye points by reference with ==.
    */
   private FloatPoint[] activeHandles;
   private String eyeLabel, mouthLabel, chinLabel, headLabel;
   /**
    * Measured in initPaints so each label can be centred horizontally on its point.
    */
   private int eyeLabelWidth, mouthLabelWidth, chinLabelWidth, headLabelWidth, chinLabelHeight;
   /**
    * loupeRadius is half the side of the square sampled around the handle, and loupeHalfSize is
    * half the side of the loupe bitmap.
    */
   private int loupeRadius, loupeHalfSize;
   private Bitmap loupeSourceBitmap;
   private Canvas loupeCanvas;
   private Paint loupePaint;
   private Rect loupeSrcRect, loupeDstRect;
   /**
    * load clears both; a dragged eye sets dirty and a dragged mouth point sets changed.
    * hasChanges reports true if either is set.
    */
   private boolean dirty, changed;
   /** The handle being dragged by the user. */
   private FloatPoint selectedHandle;
   private Paint pointPaint, pointStrokePaint, curvePaint, labelPaint;
   private Path curvePath;
   private FloatPoint mouthVector, mouthStartControl;

   // Shared by both constructors.
   {
      mouthCentreStartControl = new FloatPoint(0, 0);
      reverseMouthVector = new FloatPoint(0, 0);
      mouthEndControl = new FloatPoint(0, 0);
      mouthCentreEndControl = new FloatPoint(0, 0);
      headVector = new FloatPoint(0, 0);
      sideVector = new FloatPoint(0, 0);
      topRightControl = new FloatPoint(0, 0);
      rightSideTopControl = new FloatPoint(0, 0);
      rightSideChinControl = new FloatPoint(0, 0);
      chinRightControl = new FloatPoint(0, 0);
      chinLeftControl = new FloatPoint(0, 0);
      leftSideChinControl = new FloatPoint(0, 0);
      leftSideTopControl = new FloatPoint(0, 0);
      topLeftControl = new FloatPoint(0, 0);
      leftRaisedPoint = new FloatPoint(0, 0);
      rightRaisedPoint = new FloatPoint(0, 0);

      loupePaint = new Paint();
      loupeSrcRect = new Rect();
      loupeDstRect = new Rect();
      // Until load runs, hasChanges reports true; load sets both flags back to false.
      dirty = true;
      changed = false;
      selectedHandle = null;

      // A null pointPaint means initPaints has not run yet, and onDraw stops on it.
      pointPaint = null;
      pointStrokePaint = null;
      curvePaint = null;
      labelPaint = null;
      curvePath = null;

      mouthVector = new FloatPoint(0, 0);
      mouthStartControl = new FloatPoint(0, 0);
   }

   public FeatureSelectionView(Context context, AttributeSet attrSet, int defStyle) {
      super(context, attrSet, defStyle);
   }

   public FeatureSelectionView(Context context, AttributeSet attrSet) {
      super(context, attrSet);
   }

   public final void setPreviewListener(PreviewListener listener) {
      touchListener = listener;
   }

   public final void setProgressBar(ProgressBar progressBar) {
      this.progressBar = progressBar;
   }

   @SuppressLint("WrongConstant")
   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Both specs are forced to EXACTLY the max crop size, whatever the parent asks for. The view
      // therefore matches the square sourceBitmap, and touch coordinates equal bitmap coordinates.
      int maxSize = ImageCropActivity.getMaxCropSize(getContext());
      final int widthSpec = MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY);
      final int heightSpec = MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY);
      super.onMeasure(widthSpec, heightSpec);
   }

   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // Each of these fields is set at a different loading step, so drawing waits until every one
      // of them is present.
      if (pointPaint == null)
         return;
      if (resultCanvas == null)
         return;
      if (landmarks == null)
         return;
      if (sourceBitmap == null)
         return;
      if (activeHandles == null)
         return;

      // resultBitmap is reused between frames, so copying the source over it first wipes the
      // previous overlay.
      resultCanvas.drawBitmap(sourceBitmap, 0, 0, curvePaint);

      // Draw first eye.
      resultCanvas.drawCircle(landmarks.leftEyePoint.x, landmarks.leftEyePoint.y, handleRadius, curvePaint);
      // Draw second eye.
      resultCanvas.drawCircle(landmarks.rightEyePoint.x, landmarks.rightEyePoint.y, handleRadius, curvePaint);

      curvePath.reset();
      // mouthVector runs from leftMouthPoint to rightMouthPoint. For start (100,200) and end
      // (200,220), the offset is (100,20), mouthStartControl is (110,198), and
      // mouthCentreStartControl is centreMouthPoint minus (25,5). The int casts truncate toward zero.
      mouthVector.setFloats(landmarks.rightMouthPoint.x - landmarks.leftMouthPoint.x,
              landmarks.rightMouthPoint.y - landmarks.leftMouthPoint.y);
      mouthStartControl.setInts(
              (int)(landmarks.leftMouthPoint.x + mouthVector.x / 10.0),
              (int)(landmarks.leftMouthPoint.y - mouthVector.y / 10.0)
      );
      // Calculate the new handle points.
      mouthCentreStartControl.setInts(
              (int)(landmarks.centreMouthPoint.x - mouthVector.x / 4.0),
              (int)(landmarks.centreMouthPoint.y - mouthVector.y / 4.0)
      );
      // reverseMouthVector runs the other way. mouthEndControl sits a tenth of the mouth back from
      // rightMouthPoint, and mouthCentreEndControl a quarter of the mouth past centreMouthPoint.
      reverseMouthVector.setFloats(landmarks.leftMouthPoint.x - landmarks.rightMouthPoint.x,
              landmarks.leftMouthPoint.y - landmarks.rightMouthPoint.y);
      mouthEndControl.setInts(
              (int)(landmarks.rightMouthPoint.x + reverseMouthVector.x / 10.0),
              (int)(landmarks.rightMouthPoint.y + reverseMouthVector.y / 10.0)
      );
      mouthCentreEndControl.setInts(
              (int)(landmarks.centreMouthPoint.x - reverseMouthVector.x / 4.0),
              (int)(landmarks.centreMouthPoint.y - reverseMouthVector.y / 4.0)
      );
      // Two cubics meet at centreMouthPoint. mouthCentreStartControl and mouthCentreEndControl lie
      // on opposite sides of it along the mouth direction, which keeps the joint smooth.
      curvePath.moveTo(landmarks.leftMouthPoint.x, landmarks.leftMouthPoint.y);
      curvePath.cubicTo(
              mouthStartControl.x,
              mouthStartControl.y,
              mouthCentreStartControl.x,
              mouthCentreStartControl.y,
              landmarks.centreMouthPoint.x,
              landmarks.centreMouthPoint.y
      );
      curvePath.cubicTo(
              mouthCentreEndControl.x,
              mouthCentreEndControl.y,
              mouthEndControl.x,
              mouthEndControl.y,
              landmarks.rightMouthPoint.x,
              landmarks.rightMouthPoint.y
      );
      resultCanvas.drawPath(curvePath, curvePaint);

      // Handle the jaw.
      headVector.setFloats(landmarks.chinPoint.x - landmarks.topHeadPoint.x, landmarks.chinPoint.y - landmarks.topHeadPoint.y);
      sideVector.setFloats(landmarks.rightHeadPoint.x - landmarks.leftHeadPoint.x,
              landmarks.rightHeadPoint.y - landmarks.leftHeadPoint.y);
      // headVector runs from topHeadPoint to chinPoint and sideVector from leftHeadPoint to
      // rightHeadPoint. Each control point is an anchor offset by 0.29 of one of them, so a face
      // width of (200,0) gives a 58 px offset.
      topRightControl.setInts((int)(landmarks.topHeadPoint.x + sideVector.x * 0.29), (int)(landmarks.topHeadPoint.y + sideVector.y * 0.29));
      // rightSideTopControl steps up toward the top of the head by subtracting headVector, and
      // rightSideChinControl steps down toward the chin by adding it. The left side does the same.
      rightSideTopControl.setInts((int)(landmarks.rightHeadPoint.x - headVector.x * 0.29), (int)(landmarks.rightHeadPoint.y - headVector.y * 0.29));
      rightSideChinControl.setInts((int)(landmarks.rightHeadPoint.x + headVector.x * 0.29), (int)(landmarks.rightHeadPoint.y + headVector.y * 0.29));
      chinRightControl.setInts((int)(landmarks.chinPoint.x + sideVector.x * 0.29), (int)(landmarks.chinPoint.y + sideVector.y * 0.29));
      chinLeftControl.setInts((int)(landmarks.chinPoint.x - sideVector.x * 0.29), (int)(landmarks.chinPoint.y - sideVector.y * 0.29));
      leftSideChinControl.setInts((int)(landmarks.leftHeadPoint.x + headVector.x * 0.29), (int)(landmarks.leftHeadPoint.y + headVector.y * 0.29));
      leftSideTopControl.setInts((int)(landmarks.leftHeadPoint.x - headVector.x * 0.29), (int)(landmarks.leftHeadPoint.y - headVector.y * 0.29));
      topLeftControl.setInts((int)(landmarks.topHeadPoint.x - sideVector.x * 0.29), (int)(landmarks.topHeadPoint.y - sideVector.y * 0.29));

      curvePath.reset();
      // The jaw runs from rightHeadPoint through chin to leftHeadPoint.
      curvePath.moveTo(landmarks.rightHeadPoint.x, landmarks.rightHeadPoint.y);
      curvePath.cubicTo(
              rightSideChinControl.x,
              rightSideChinControl.y,
              chinRightControl.x,
              chinRightControl.y,
              landmarks.chinPoint.x,
              landmarks.chinPoint.y
      );
      curvePath.cubicTo(
              chinLeftControl.x,
              chinLeftControl.y,
              leftSideChinControl.x,
              leftSideChinControl.y,
              landmarks.leftHeadPoint.x,
              landmarks.leftHeadPoint.y
      );
      resultCanvas.drawPath(curvePath, curvePaint);

      curvePath.reset();
      curvePath.moveTo(landmarks.rightHeadPoint.x, landmarks.rightHeadPoint.y);
      curvePath.cubicTo(
              rightSideChinControl.x,
              rightSideChinControl.y,
              chinRightControl.x,
              chinRightControl.y,
              landmarks.chinPoint.x,
              landmarks.chinPoint.y
      );
      curvePath.cubicTo(
              chinLeftControl.x,
              chinLeftControl.y,
              leftSideChinControl.x,
              leftSideChinControl.y,
              landmarks.leftHeadPoint.x,
              landmarks.leftHeadPoint.y
      );
      resultCanvas.drawPath(curvePath, curvePaint);

      // Draw the head line, considering that it might have
      // an extended version, so handle it as well.
      if (landmarks.hasEars) {
         // The x coordinate is a 1:1.5 weighted average of the corner and topHeadPoint. With a
         // corner x of 100 and a topHeadPoint x of 200, this gives (100 + 300) / 2.5 = 160. The y
         // coordinate is raised above topHeadPoint by a tenth of the other corner's vertical
         // distance from it.
         leftRaisedPoint.setInts(
                 (int)((landmarks.leftEarPoint.x + 1.5 * landmarks.topHeadPoint.x) / 2.5),
                 (int)(landmarks.topHeadPoint.y - ((landmarks.rightEarPoint.y - landmarks.topHeadPoint.y) * 0.1))
         );
         rightRaisedPoint.setInts(
                 (int)((landmarks.rightEarPoint.x + 1.5 * landmarks.topHeadPoint.x) / 2.5),
                 (int)(landmarks.topHeadPoint.y - ((landmarks.leftEarPoint.y - landmarks.topHeadPoint.y) * 0.1))
         );

         // With ears, the top of the head is a polyline through seven points: left head point,
         // left ear, left raised point, top of head, right raised point, right ear and right head
         // point.
         curvePath.reset();
         curvePath.moveTo(landmarks.leftHeadPoint.x, landmarks.leftHeadPoint.y);
         curvePath.lineTo(landmarks.leftEarPoint.x, landmarks.leftEarPoint.y);
         curvePath.lineTo(leftRaisedPoint.x, leftRaisedPoint.y);
         curvePath.lineTo(landmarks.topHeadPoint.x, landmarks.topHeadPoint.y);
         curvePath.lineTo(rightRaisedPoint.x, rightRaisedPoint.y);
         curvePath.lineTo(landmarks.rightEarPoint.x, landmarks.rightEarPoint.y);
         curvePath.lineTo(landmarks.rightHeadPoint.x, landmarks.rightHeadPoint.y);
         resultCanvas.drawPath(curvePath, curvePaint);
      } else {
         // The regular head lines.
         curvePath.reset();
         // Without ears, one cubic runs from topHeadPoint to rightHeadPoint and another from
         // leftHeadPoint back to topHeadPoint.
         curvePath.moveTo(landmarks.topHeadPoint.x, landmarks.topHeadPoint.y);
         curvePath.cubicTo(
                 topRightControl.x,
                 topRightControl.y,
                 rightSideTopControl.x,
                 rightSideTopControl.y,
                 landmarks.rightHeadPoint.x,
                 landmarks.rightHeadPoint.y
         );
         // moveTo starts a new subpath, so rightHeadPoint is not joined to leftHeadPoint by a
         // straight line.
         curvePath.moveTo(landmarks.leftHeadPoint.x, landmarks.leftHeadPoint.y);
         curvePath.cubicTo(
                 leftSideTopControl.x,
                 leftSideTopControl.y,
                 topLeftControl.x,
                 topLeftControl.y,
                 landmarks.topHeadPoint.x,
                 landmarks.topHeadPoint.y
         );
         resultCanvas.drawPath(curvePath, curvePaint);

         curvePath.reset();
         curvePath.moveTo(landmarks.topHeadPoint.x, landmarks.topHeadPoint.y);
         curvePath.cubicTo(
                 topRightControl.x,
                 topRightControl.y,
                 rightSideTopControl.x,
                 rightSideTopControl.y,
                 landmarks.rightHeadPoint.x,
                 landmarks.rightHeadPoint.y
         );
         curvePath.moveTo(landmarks.leftHeadPoint.x, landmarks.leftHeadPoint.y);
         curvePath.cubicTo(
                 leftSideTopControl.x,
                 leftSideTopControl.y,
                 topLeftControl.x,
                 topLeftControl.y,
                 landmarks.topHeadPoint.x,
                 landmarks.topHeadPoint.y
         );
         resultCanvas.drawPath(curvePath, curvePaint);
      }

      // Draw small circles at the feature points and a stroke.
      for (FloatPoint point : activeHandles) {
         resultCanvas.drawCircle(
                 point.x,
                 point.y,
                 pointRadius,
                 pointPaint
         );
         resultCanvas.drawCircle(
                 point.x,
                 point.y,
                 pointRadius,
                 pointStrokePaint
         );
      }

      // Draw the labels.
      DialogHelper.drawOutlinedText(
              resultCanvas,
              labelPaint,
              eyeLabel,
              0.1F,
              landmarks.leftEyePoint.roundedX() - eyeLabelWidth / 2,
              (int)(landmarks.leftEyePoint.y - handleRadius - 10 * density)
      );
      DialogHelper.drawOutlinedText(
              resultCanvas,
              labelPaint,
              eyeLabel,
              0.1F,
              landmarks.rightEyePoint.roundedX() - eyeLabelWidth / 2,
              (int)(landmarks.rightEyePoint.y - handleRadius - 10 * density)
      );
      DialogHelper.drawOutlinedText(
              resultCanvas,
              labelPaint,
              mouthLabel,
              0.1F,
              landmarks.centreMouthPoint.roundedX() - mouthLabelWidth / 2,
              (int)(landmarks.centreMouthPoint.y - pointRadius - 10 * density)
      );
      // The chin label goes below the chin. Its y adds pointRadius, the measured label height and
      // 10 dp to the chin's y, while the other labels subtract from their point's y.
      DialogHelper.drawOutlinedText(
              resultCanvas,
              labelPaint,
              chinLabel,
              0.1F,
              landmarks.chinPoint.roundedX() - chinLabelWidth / 2,
              (int)(landmarks.chinPoint.y + pointRadius + chinLabelHeight + 10 * density)
      );
      DialogHelper.drawOutlinedText(
              resultCanvas,
              labelPaint,
              headLabel,
              0.1F,
              landmarks.topHeadPoint.roundedX() - headLabelWidth / 2,
              (int)(landmarks.topHeadPoint.y - pointRadius - 10 * density)
      );

      // Draw the resulting bitmap onto the view canvas.
      canvas.drawBitmap(resultBitmap, 0, 0, curvePaint);

      // Draw loupe
      if ((selectedHandle != null) && (touchListener != null)) {
         // A square of side 2 * loupeRadius centred on the handle is sampled. Near the image
         // border it extends past the bitmap, because dragHandle lets handles come within 10 px of
         // the edge.
         loupeSrcRect.set(
                 selectedHandle.roundedX() - loupeRadius,
                 selectedHandle.roundedY() - loupeRadius,
                 selectedHandle.roundedX() + loupeRadius,
                 selectedHandle.roundedY() + loupeRadius
         );

         loupePaint.setAntiAlias(true);
         // The loupe bitmap is cleared to fully transparent, so the circle drawn next is the only
         // opaque area.
         loupeCanvas.drawARGB(0, 0, 0, 0);

         loupePaint.setStyle(Paint.Style.FILL);
         // This filled circle is only a mask, so its colour is unimportant; only its opacity is
         // used by the SRC_IN draw that follows.
         loupeCanvas.drawCircle(loupeHalfSize, loupeHalfSize, loupeHalfSize, loupePaint);
         loupeDstRect.set(0, 0, loupeHalfSize << 1, loupeHalfSize << 1);

         // SRC_IN keeps the sampled pixels only where the mask circle is opaque, which gives a
         // round loupe. The 2 * loupeRadius square is stretched to 2 * loupeHalfSize, which
         // magnifies it 1.5 times.
         loupePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
         loupeCanvas.drawBitmap(resultBitmap, loupeSrcRect, loupeDstRect, loupePaint);

         // The transfer mode must be cleared before the ring is drawn, or SRC_IN would affect the
         // ring too.
         loupePaint.setXfermode(null);
         loupePaint.setColor(Color.WHITE);

         loupePaint.setStyle(Paint.Style.STROKE);
         int strokeWidth = (int)(2 * density);
         loupePaint.setStrokeWidth(strokeWidth);
         // The ring radius is inset by half the stroke width so the whole stroke stays inside the
         // bitmap. For density 2, the stroke is 4 px and the radius is 225 - 2 = 223.
         loupeCanvas.drawCircle(loupeHalfSize, loupeHalfSize, loupeHalfSize - strokeWidth / 2, loupePaint);

         // Called on every redraw while dragging, so the listener follows the handle's clamped
         // position, not the raw touch.
         touchListener.adjustPosition(
                 loupeSourceBitmap,
                 selectedHandle.roundedX(),
                 selectedHandle.roundedY()
         );
      }
   }

   /**
    * The labels and density must be set before loading continues: initPaints measures these
    * labels, and the density scales every size.
    */
   public final void load(FacePoints faceFeatures, Uri srcImageURI, Runnable callback) {
      landmarks = faceFeatures;
      imageUri = srcImageURI;

      dirty = false;
      changed = false;

      eyeLabel = getContext().getString(R.string.eye);
      chinLabel = getContext().getString(R.string.chin);
      mouthLabel = getContext().getString(R.string.mouth);
      headLabel = getContext().getString(R.string.top_of_head);
      density = getResources().getDisplayMetrics().density;

      FeatureLoadTask task = new FeatureLoadTask(this, callback);
      // Runs FeatureLoadTask with no arguments, passing it the view and the caller's callback.
      task.execute(null, null, null);
   }

   /**
    * Clamps the touch to a 10 px margin, measured in pixels and not scaled by density. For
    * example, x = -5 becomes 10, and x = viewWidth + 3 becomes viewWidth - 10. With no handle
    * selected, the call changes nothing.
    */
   private void dragHandle(int x, int y) {
      x = Math.max(10, x);
      x = Math.min(viewWidth - 10, x);
      y = Math.max(10, y);
      y = Math.min(viewHeight - 10, y);
      if (selectedHandle != null) {
         // Dragging centreMouthPoint moves the whole mouth. The offset is taken against the centre's
         // old position, before setInts below moves it.
         if (selectedHandle == landmarks.centreMouthPoint) {
            // Moving the centre from (150,200) to (160,205) gives an offset of (10,5), which is
            // added to both mouth corners.
            int offsetX = x - selectedHandle.roundedX();
            int offsetY = y - selectedHandle.roundedY();
            landmarks.leftMouthPoint.setFloats(
                    landmarks.leftMouthPoint.x + offsetX,
                    landmarks.leftMouthPoint.y + offsetY
            );
            landmarks.rightMouthPoint.setFloats(
                    landmarks.rightMouthPoint.x + offsetX,
                    landmarks.rightMouthPoint.y + offsetY
            );
         }
         // Only mouth drags set changed and only eye drags set dirty; head, chin and ear drags set
         // neither, so they do not count for hasChanges.
         if ((selectedHandle == landmarks.leftMouthPoint) || (selectedHandle == landmarks.centreMouthPoint)
                 || (selectedHandle == landmarks.rightMouthPoint))
            changed = true;
         else if ((selectedHandle == landmarks.leftEyePoint) || (selectedHandle == landmarks.rightEyePoint))
            dirty = true;
         // The handle is updated in place, which updates landmarks too, and invalidate schedules
         // onDraw to redraw the curves and loupe.
         selectedHandle.setInts(x, y);
         invalidate();
      }
   }

   /**
    * Replaces the landmark positions from the float array and rebuilds activeHandles, whose
    * contents depend on hasEars. It sets neither edit flag, so hasChanges is not affected. Before
    * load, it does nothing.
    */
   public final void applyTransform(float[] p) {
      if (landmarks != null) {
         landmarks.setFromLandmarks(p);
         refreshActiveHandles();
         invalidate();
      }
   }

   /**
    * Runs fixMaskByRules on the live landmarks with a 10 dp value, then returns the same
    * FacePoints object the view keeps editing. Returns null before load.
    */
   public final FacePoints commitLandmarks() {
      if (landmarks != null) {
         landmarks.fixMaskByRules(
                 (int)(10 * density)
         );
         invalidate();

         return landmarks;
      } else
         return null;
   }

   public final boolean hasChanges() {
      return changed || dirty;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Returning false before the handles exist lets the touch go to other views.
      if (activeHandles == null)
         return false;

      int nearestDistance;
      int action = event.getAction();
      int x = (int)event.getX();
      int y = (int)event.getY();
      if (action == MotionEvent.ACTION_DOWN) {
         nearestDistance = Integer.MAX_VALUE;
         // Picks the handle nearest the touch, by straight-line distance truncated to whole
         // pixels. It counts only if that distance is under 40 dp; at density 2, 79 px selects and
         // 80 px does not. On a tie, the earlier handle in activeHandles wins.
         int threshold = (int)(40 * density);
         FloatPoint nearest = null;
         for (FloatPoint point : activeHandles) {
            int distance = (int) Math.sqrt(
                    Math.pow(point.x - x, 2)
                            + Math.pow(point.y - y, 2)
            );
            if (distance < nearestDistance) {
               nearestDistance = distance;
               nearest = point;
            }
         }
         if (nearestDistance < threshold)
            selectedHandle = nearest;
         // The picked handle jumps straight to the finger. showPreview is called on every down,
         // whether or not a handle was picked.
         dragHandle(x, y);
         if (touchListener != null)
            touchListener.showPreview(loupeSourceBitmap, x, y);
      } else if (action == MotionEvent.ACTION_MOVE) {
         dragHandle(x, y);
      } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
         // Clearing the selection and redrawing stops the loupe updates, and the listener then
         // plays its exit animation.
         selectedHandle = null;
         invalidate();
         if (touchListener != null)
            touchListener.playExitAnimation();
      }
      // Consuming every event after the handles exist ensures that the MOVE and UP events of the
      // same gesture arrive here.
      return true;
   }

   /**
    * Builds 11 handles when hasEars is true and 9 when it is not. The order decides ties in the
    * nearest-handle search in onTouchEvent.
    */
   private void refreshActiveHandles() {
      if (landmarks.hasEars)
         activeHandles = new FloatPoint[] {
                 landmarks.leftEyePoint,
                 landmarks.rightEyePoint,
                 landmarks.leftMouthPoint,
                 landmarks.centreMouthPoint,
                 landmarks.rightMouthPoint,
                 landmarks.leftHeadPoint,
                 landmarks.rightHeadPoint,
                 landmarks.chinPoint,
                 landmarks.topHeadPoint,
                 landmarks.leftEarPoint,
                 landmarks.rightEarPoint
         };
      else
         activeHandles = new FloatPoint[] {
                 landmarks.leftEyePoint,
                 landmarks.rightEyePoint,
                 landmarks.leftMouthPoint,
                 landmarks.centreMouthPoint,
                 landmarks.rightMouthPoint,
                 landmarks.leftHeadPoint,
                 landmarks.rightHeadPoint,
                 landmarks.chinPoint,
                 landmarks.topHeadPoint
         };
   }

   /**
    * Glide's submit().get() blocks until the image is decoded, so this must run off the UI thread.
    */
   static void loadSourceBitmap(FeatureSelectionView view) {
      int maxDimension = ImageCropActivity.getMaxCropSize(view.getContext());
      try {
         Bitmap result = com.bumptech.glide.Glide.with(view.getContext())
                 .asBitmap()
                 .load(view.imageUri)
                 .submit(maxDimension, maxDimension)
                 .get();

         view.sourceBitmap = result;
         if (view.sourceBitmap == null)
            throw new RuntimeException("Bitmap decode failed.");
         view.viewWidth = view.sourceBitmap.getWidth();
         view.viewHeight = view.sourceBitmap.getHeight();
         // Any bitmap that is not exactly maxDimension square is stretched to that square without
         // keeping its aspect ratio, using unfiltered scaling. A 900 x 1200 result, for example,
         // becomes maxDimension by maxDimension.
         if ((view.viewWidth != maxDimension) || (view.viewHeight != maxDimension))
            view.sourceBitmap = Bitmap.createScaledBitmap(
                    view.sourceBitmap,
                    maxDimension,
                    maxDimension,
                    false
            );
         view.viewWidth = view.sourceBitmap.getWidth();
         view.viewHeight = view.sourceBitmap.getHeight();

         // The overlay bitmap has no alpha channel, since it is always fully covered by the opaque
         // source image.
         view.resultBitmap = Bitmap.createBitmap(view.viewWidth, view.viewHeight,
                 Bitmap.Config.RGB_565);
         view.resultCanvas = new Canvas(view.resultBitmap);
      } catch (Throwable ex) {
         ex.printStackTrace();
         view.post(
                 new ImageReadErrorRunnable(view, ex)
         );
      }
   }

   /**
    * Needs density and the four labels from load; a label that is still null would fail at
    * length(). At density 2, points get a 6 px radius and eye circles a 30 px radius.
    */
   static void initPaints(FeatureSelectionView view) {
      view.pointRadius = (int) (3 * view.density);
      view.handleRadius = (int) (15 * view.density);
      view.pointPaint = new Paint();
      view.pointPaint.setColor(view.getResources()
              .getColor(R.color.color_point_features));
      view.pointPaint.setAntiAlias(true);

      view.curvePath = new Path();

      view.pointStrokePaint = new Paint();
      view.pointStrokePaint.setColor(
              view.getResources().getColor(R.color.colorWhite)
      );
      view.pointStrokePaint.setAntiAlias(true);
      view.pointStrokePaint.setStyle(Paint.Style.STROKE);
      view.pointStrokePaint.setStrokeWidth(view.density);

      view.curvePaint = new Paint();
      view.curvePaint.setColor(Color.WHITE);
      view.curvePaint.setAntiAlias(true);
      view.curvePaint.setStyle(Paint.Style.STROKE);
      view.curvePaint.setStrokeWidth(view.density);

      view.labelPaint = new Paint();
      view.labelPaint.setColor(Color.WHITE);
      view.labelPaint.setAntiAlias(true);
      view.labelPaint.setTextSize(16 * view.density);

      // One Rect is reused, and each getTextBounds call overwrites it, so each width is read
      // before the next measurement.
      Rect labelRect = new Rect();
      view.labelPaint.getTextBounds(
              view.chinLabel,
              0,
              view.chinLabel.length(),
              labelRect
      );
      view.chinLabelWidth = labelRect.width();
      view.chinLabelHeight = labelRect.height();

      view.labelPaint.getTextBounds(
              view.eyeLabel,
              0,
              view.eyeLabel.length(),
              labelRect
      );
      view.eyeLabelWidth = labelRect.width();

      view.labelPaint.getTextBounds(
              view.mouthLabel,
              0,
              view.mouthLabel.length(),
              labelRect
      );
      view.mouthLabelWidth = labelRect.width();

      view.labelPaint.getTextBounds(
              view.headLabel,
              0,
              view.headLabel.length(),
              labelRect
      );
      view.headLabelWidth = labelRect.width();

      // At density 2, loupeRadius is 150, so a 300 px square is sampled. loupeHalfSize is 225,
      // which makes a 450 x 450 ARGB loupe bitmap.
      view.loupeRadius = (int)(75 * view.density);
      view.loupeHalfSize = (int) (1.5 * view.loupeRadius);
      view.loupeSourceBitmap = Bitmap.createBitmap(
              view.loupeHalfSize << 1,
              view.loupeHalfSize << 1,
              Bitmap.Config.ARGB_8888
      );
      view.loupeCanvas = new Canvas(view.loupeSourceBitmap);
   }

   /**
    * Depends on loadSourceBitmap having set viewWidth and viewHeight. It builds activeHandles
    * last, and that lifts the null guards in onDraw and onTouchEvent.
    */
   static void initLandmarks(FeatureSelectionView view) {
      view.landmarks.fixBySizePicture(
              view.viewWidth,
              view.viewHeight
      );

      // Uses the same 10 dp value as commitLandmarks.
      view.landmarks.fixMaskByRules(
              (int)(10 * view.density)
      );

      view.refreshActiveHandles();
   }
}
