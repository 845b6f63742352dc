/*
 * Holds eleven face points for an image of a known width and height, plus a pitch value and a flag
 * for whether ear points were supplied. The points come from one of three sources: a JSON object
 * of "{x,y}" strings whose y values are flipped against the stored height on read and write, a
 * default layout derived from the image size, or a flat landmark array in a 640-unit space.
 * Callers then adjust the points in place. fixBySizePicture rescales them to a new image size, and
 * fixMaskByRules reorders them, pushes them apart by a spacing and keeps them inside the image.
 * copy gives an independent deep copy, and toJSON writes the same format the JSON constructor
 * reads.
 */
package com.wellalor.Pereface.activities.features;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacePoints implements Serializable {
    public FloatPoint leftEyePoint;
    public FloatPoint rightEyePoint;
    public FloatPoint leftMouthPoint;
    public FloatPoint centreMouthPoint;
    public FloatPoint rightMouthPoint;
    public FloatPoint leftHeadPoint;
    public FloatPoint rightHeadPoint;
    public FloatPoint topHeadPoint;
    public FloatPoint chinPoint;
    public FloatPoint leftEarPoint;
    public FloatPoint rightEarPoint;

    /**
     * True only when both ear keys were read from JSON. createDefaultPoints sets it to false,
     * setFromLandmarks leaves it as it was, and toJSON writes the ears only when it is set.
     */
    public boolean hasEars = false;
    public int width;
    /**
     * Private, unlike width, and read through getHeight; readPoint and writePoint flip every y
     * against it.
     */
    private int height;
    /**
     * Default pitch, kept when the JSON has no pitch key and restored by createDefaultPoints.
     */
    public float pitch = 6f;

    /**
     * Width and height are stored first because readPoint flips each y against height. Any
     * JSONException, such as a missing required key or a non-numeric pitch, drops the points read
     * so far and rebuilds the default layout for the same size. density is used only by that
     * fallback.
     */
    public FacePoints(int imgWidth, int imgHeight, float density, org.json.JSONObject json) {
        this.width = imgWidth;
        this.height = imgHeight;

        try {
            this.leftEyePoint = readPoint(json, JsonPoints.LeftEye);
            this.rightEyePoint = readPoint(json, JsonPoints.RightEye);
            this.leftMouthPoint = readPoint(json, JsonPoints.LeftMouth);
            this.centreMouthPoint = readPoint(json, JsonPoints.CentreMouth);
            this.rightMouthPoint = readPoint(json, JsonPoints.RightMouth);
            this.leftHeadPoint = readPoint(json, JsonPoints.LeftHead);
            this.rightHeadPoint = readPoint(json, JsonPoints.RightHead);
            this.chinPoint = readPoint(json, JsonPoints.Chin);
            this.topHeadPoint = readPoint(json, JsonPoints.TopHead);

            if (json.has(JsonPoints.LeftEar) && json.has(JsonPoints.RightEar)) {
                this.leftEarPoint = readPoint(json, JsonPoints.LeftEar);
                this.rightEarPoint = readPoint(json, JsonPoints.RightEar);
                this.hasEars = true;
            } else {
                // Without both ear keys, each ear sits at its head side's x with y at half of a
                // fifth of the width, using integer division; for width 300, distance is 60 and
                // both ears get y 30.
                int distance = (int) (0.2 * width);
                this.leftEarPoint = new FloatPoint(leftHeadPoint.x, distance / 2);
                this.rightEarPoint = new FloatPoint(rightHeadPoint.x, distance / 2);
                this.hasEars = false;
            }

            // Pitch is optional; if the key is present with a value that cannot be read as a
            // double, the whole object falls back to defaults.
            if (json.has(JsonPoints.pitch)) {
                this.pitch = (float) json.getDouble(JsonPoints.pitch);
            }
        } catch (JSONException e) {
            createDefaultPoints(imgWidth, imgHeight, density);
        }
    }

    /**
     * Builds the default layout directly, without reading any JSON.
     */
    public FacePoints(int imgWidth, int imgHeight, float density) {
        createDefaultPoints(imgWidth, imgHeight, density);
    }

    /**
     * Positions are fractions of the image size, with the mouth offsets in density-scaled units.
     * For 300x500 at density 2: eyes (100,200) and (200,200), mouth corners (110,327) and
     * (190,327) around centre (150,357.14), head sides (100,250) and (200,250), chin (150,470),
     * top (150,60), and ears (100,30) and (200,30).
     */
    private void createDefaultPoints(int imgWidth, int imgHeight, float density) {
        android.util.Log.i("MyTag", "createDefaultPoints - ( " + imgWidth +
                " , " + imgHeight + " , " + density + " )");
        width = imgWidth;
        height = imgHeight;

        // places the handles into a default position

        leftEyePoint = new FloatPoint(width/3, (int)(height/2.5));
        rightEyePoint = new FloatPoint(width*2/3, (int)(height/2.5));

        leftMouthPoint = new FloatPoint(width/2 - (int)(20*density),
                (int)(height/1.4 - 15*density));

        centreMouthPoint = new FloatPoint(width/2, height/1.4);

        rightMouthPoint = new FloatPoint(width/2 + (int)(20*density),
                (int)(height/1.4 - 15*density));

        leftHeadPoint = new FloatPoint(((int)(height*0.2)), height/2);
        rightHeadPoint = new FloatPoint(width - ((int)(height*0.2)), height/2);
        chinPoint = new FloatPoint(width/2, height-((int)(width*0.1)));
        topHeadPoint = new FloatPoint(width/2, ((int)(width*0.2)));

        int distance = (int) (0.2 * width);

        leftEarPoint = new FloatPoint(leftHeadPoint.x, distance / 2);
        rightEarPoint = new FloatPoint(rightHeadPoint.x, distance / 2);

        // Resets pitch and ears too, so a JSON fallback also loses any pitch or ears it had read.
        pitch = 6f;
        hasEars = false;

        android.util.Log.i("MyTag", "After createDefaultPoints : leftEyePoint - ( " + this.leftEyePoint.x +
                " , " + this.leftEyePoint.y + " )  rightEyePoint - ( " + this.rightEyePoint.x +
                " , " + this.rightEyePoint.y + " )");
    }

    /**
     * spacing is the minimum distance kept between features.
     * Points are moved in place, so copies made earlier are unaffected. The steps run in order and
     * later rules use the results of earlier ones.
     */
    public final void fixMaskByRules(int spacing) {
        android.util.Log.i("MyTag", "fixMaskByRules - ( " + spacing + " )");


        android.util.Log.i("MyTag", "Before fixMaskByRules : leftEyePoint - ( " + this.leftEyePoint.x +
                " , " + this.leftEyePoint.y + " )  rightEyePoint - ( " + this.rightEyePoint.x +
                " , " + this.rightEyePoint.y + " )");

        // Whole objects are swapped, so afterwards the left/right field names match the x order
        // again; only the eyes and the mouth corners are reordered, not the head sides or the
        // ears.
        if (this.leftEyePoint.x > this.rightEyePoint.x) {
            FloatPoint tmp = leftEyePoint;
            leftEyePoint = rightEyePoint;
            rightEyePoint = tmp;
        }
        if (this.leftMouthPoint.x > this.rightMouthPoint.x) {
            FloatPoint tmp = this.leftMouthPoint;
            this.leftMouthPoint = this.rightMouthPoint;
            this.rightMouthPoint = tmp;
        }

        // Each eye is kept at least `spacing` above the highest mouth point, which is the smallest
        // y.
        if( this.leftEyePoint.y > Math.min(Math.min(this.leftMouthPoint.y,this.centreMouthPoint.y),this.rightMouthPoint.y) - spacing){
            // With spacing 20 and mouth ys of 300, 310 and 305, the limit is 280, so an eye at y
            // 290 moves up to 280 and an eye at 250 stays where it is.
            this.leftEyePoint.y = Math.min(Math.min(this.leftMouthPoint.y,this.centreMouthPoint.y),this.rightMouthPoint.y) - spacing;
        }
        if( this.rightEyePoint.y > Math.min(Math.min(this.leftMouthPoint.y,this.centreMouthPoint.y),this.rightMouthPoint.y) - spacing){
            this.rightEyePoint.y = Math.min(Math.min(this.leftMouthPoint.y,this.centreMouthPoint.y),this.rightMouthPoint.y) - spacing;
        }

        // Head sides are pushed outward to at least `spacing` beyond the eyes and mouth corners.
        if( this.leftHeadPoint.x > Math.min(this.leftEyePoint.x,this.leftMouthPoint.x) - spacing){
            this.leftHeadPoint.x = Math.min(this.leftEyePoint.x,this.leftMouthPoint.x) - spacing;
        }

        if( this.rightHeadPoint.x < Math.max(this.rightEyePoint.x,this.rightMouthPoint.x) + spacing){
            this.rightHeadPoint.x = Math.max(this.rightEyePoint.x,this.rightMouthPoint.x) + spacing;
        }

        // The top of the head must be `spacing` above the higher eye, and the chin `spacing` below
        // the lowest mouth point.
        if( this.topHeadPoint.y > Math.min(this.leftEyePoint.y,this.rightEyePoint.y) - spacing){
            this.topHeadPoint.y = Math.min(this.leftEyePoint.y,this.rightEyePoint.y) - spacing;
        }

        if( this.chinPoint.y < Math.max(Math.max(this.leftMouthPoint.y,this.centreMouthPoint.y),this.rightMouthPoint.y) + spacing){
            this.chinPoint.y = Math.max(Math.max(this.leftMouthPoint.y,this.centreMouthPoint.y),this.rightMouthPoint.y) + spacing;
        }

        // The head sides' y stays within top + spacing to chin - spacing. The top check runs first,
        // so the chin bound wins when both apply.
        if( this.leftHeadPoint.y < this.topHeadPoint.y + spacing){
            this.leftHeadPoint.y = this.topHeadPoint.y + spacing;
        }

        if( this.rightHeadPoint.y < this.topHeadPoint.y + spacing){
            this.rightHeadPoint.y = this.topHeadPoint.y + spacing;
        }

        if( this.leftHeadPoint.y > this.chinPoint.y - spacing){
            this.leftHeadPoint.y = this.chinPoint.y - spacing;
        }

        if( this.rightHeadPoint.y > this.chinPoint.y - spacing){
            this.rightHeadPoint.y = this.chinPoint.y - spacing;
        }

        // Ears are kept `spacing` above the top of the head and on either side of it.
        if( this.leftEarPoint.x > this.topHeadPoint.x - spacing){
            this.leftEarPoint.x = this.topHeadPoint.x - spacing;
        }

        if( this.leftEarPoint.y > this.topHeadPoint.y - spacing){
            this.leftEarPoint.y = this.topHeadPoint.y - spacing;
        }

        if( this.rightEarPoint.x < this.topHeadPoint.x + spacing){
            this.rightEarPoint.x = this.topHeadPoint.x + spacing;
        }

        if( this.rightEarPoint.y > this.topHeadPoint.y - spacing){
            this.rightEarPoint.y = this.topHeadPoint.y - spacing;
        }

        // Clamping runs last, so it wins over any spacing rule above. It is applied to eight
        // points and leaves the three mouth points as they are.
        clampPoint(this.leftEyePoint);
        clampPoint(this.rightEyePoint);
        clampPoint(this.leftHeadPoint);
        clampPoint(this.rightHeadPoint);
        clampPoint(this.topHeadPoint);
        clampPoint(this.chinPoint);
        clampPoint(this.leftEarPoint);
        clampPoint(this.rightEarPoint);

        android.util.Log.i("MyTag", "After fixBySizePicture : leftEyePoint - ( " + this.leftEyePoint.x +
                " , " + this.leftEyePoint.y + " )  rightEyePoint - ( " + this.rightEyePoint.x +
                " , " + this.rightEyePoint.y + " )");
    }

    /**
     * Keeps the given point at least 10 pixels inside each edge of the stored size, editing it in
     * place; for width 300, x ends up between 10 and 290.
     */
    private void clampPoint(FloatPoint handle) {
        if (handle.x <= 10) {
            handle.x = 10;
        }
        if (handle.x >= this.width - 10) {
            handle.x = this.width - 10;
        }
        if (handle.y <= 10) {
            handle.y = 10;
        }
        if (handle.y >= this.height - 10) {
            handle.y = this.height - 10;
        }
    }

    /**
     * Rescales every point only when the stored size differs, then adopts the new size. For
     * example, stored 1000x800 and new 500x200 give 0.5 and 0.25, and (400,600) becomes (200,150).
     */
    public final void fixBySizePicture(int imgWidth, int imgHeight) {
        android.util.Log.i("MyTag", "fixBySizePicture - ( " + imgWidth + " , " + imgHeight + " )");

        android.util.Log.i("MyTag", "Before fixBySizePicture : leftEyePoint - ( " + this.leftEyePoint.x +
                " , " + this.leftEyePoint.y + " )  rightEyePoint - ( " + this.rightEyePoint.x +
                " , " + this.rightEyePoint.y + " )");

        // Both factors come from the old stored size, so the width and height update has to stay
        // after the scaling.
        if(this.width != imgWidth || this.height != imgHeight) {
            float x_scale = (float) imgWidth / this.width;
            float y_scale = (float) imgHeight / this.height;

            this.leftEyePoint.scale(x_scale, y_scale);
            this.rightEyePoint.scale(x_scale, y_scale);
            this.leftMouthPoint.scale(x_scale, y_scale);
            this.centreMouthPoint.scale(x_scale, y_scale);
            this.rightMouthPoint.scale(x_scale, y_scale);
            this.leftHeadPoint.scale(x_scale, y_scale);
            this.rightHeadPoint.scale(x_scale, y_scale);
            this.topHeadPoint.scale(x_scale, y_scale);
            this.chinPoint.scale(x_scale, y_scale);
            this.leftEarPoint.scale(x_scale, y_scale);
            this.rightEarPoint.scale(x_scale, y_scale);

            this.width = imgWidth;
            this.height = imgHeight;
        }

        android.util.Log.i("MyTag", "After fixBySizePicture : leftEyePoint - ( " + this.leftEyePoint.x +
                " , " + this.leftEyePoint.y + " )  rightEyePoint - ( " + this.rightEyePoint.x +
                " , " + this.rightEyePoint.y + " )");
    }

    public final int getHeight() {
        return height;
    }

    /**
     * Used only by copy, which sets every field itself.
     */
    private FacePoints() {
    }

    /**
     * Parses a "{x,y}" string through FloatPoint and flips y against the stored height; with
     * height 500, a stored y of 100 becomes 400. A missing key makes getString throw
     * JSONException, while an unparsable value gives (0,0), which becomes (0,500).
     */
    private FloatPoint readPoint(org.json.JSONObject json, String pointType) throws org.json.JSONException {
        FloatPoint point = new FloatPoint(json.getString(pointType));
        point.y = height - point.y;
        return point;
    }

    /**
     * Works on a copy so the live point is not flipped. With height 500, (120.5,400) is written as
     * "{120.5,100.0}", which readPoint turns back into (120.5,400). A failed put is only printed.
     */
    private void writePoint(org.json.JSONObject json, String pointName, FloatPoint point) {
        FloatPoint fixed = new FloatPoint(point.x, point.y);
        fixed.y = height - fixed.y;
        try {
            json.put(pointName, "{" + Float.toString(fixed.x) + "," + Float.toString(fixed.y) + "}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each point is copied through FloatPoint.copy, so in-place edits on either object, such as
     * those from fixMaskByRules, do not reach the other.
     */
    public final FacePoints copy() {
        FacePoints result = new FacePoints();

        result.width = width;
        result.height = height;

        result.hasEars = hasEars;

        result.leftEyePoint = leftEyePoint.copy();
        result.rightEyePoint = rightEyePoint.copy();
        result.leftMouthPoint = leftMouthPoint.copy();
        result.centreMouthPoint = centreMouthPoint.copy();
        result.rightMouthPoint = rightMouthPoint.copy();
        result.leftHeadPoint = leftHeadPoint.copy();
        result.rightHeadPoint = rightHeadPoint.copy();
        result.chinPoint = chinPoint.copy();
        result.topHeadPoint = topHeadPoint.copy();
        result.leftEarPoint = leftEarPoint.copy();
        result.rightEarPoint = rightEarPoint.copy();

        result.pitch = pitch;

        return result;
    }

    /**
     * The nine required points and pitch are always written. Ear points are written only when
     * hasEars is set, so when the JSON is read back without them, the ears are rebuilt from the
     * head sides.
     */
    public final JSONObject toJSON() {
        JSONObject result = new JSONObject();

        writePoint(result, JsonPoints.LeftEye, leftEyePoint);
        writePoint(result, JsonPoints.RightEye, rightEyePoint);
        writePoint(result, JsonPoints.LeftMouth, leftMouthPoint);
        writePoint(result, JsonPoints.CentreMouth, centreMouthPoint);
        writePoint(result, JsonPoints.RightMouth, rightMouthPoint);
        writePoint(result, JsonPoints.LeftHead, leftHeadPoint);
        writePoint(result, JsonPoints.RightHead, rightHeadPoint);
        writePoint(result, JsonPoints.Chin, chinPoint);
        writePoint(result, JsonPoints.TopHead, topHeadPoint);

        try {
            result.put(JsonPoints.pitch, pitch);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        if (hasEars) {
            writePoint(result, JsonPoints.LeftEar, leftEarPoint);
            writePoint(result, JsonPoints.RightEar, rightEarPoint);
        }

        return result;
    }

    /**
     * Maps landmarks from a 640 by 640 space onto the stored size, with each x at an even index
     * and its y at the next one; with width 320, an x of 400 becomes 200. The array must hold at
     * least 134 values. Unlike readPoint, no y flip is applied.
     */
    public void setFromLandmarks(float[] landmarks) {

        float x_scale = (float)width / 640;
        float y_scale  = (float)height / 640;

        int headEarDistance;

        leftEyePoint = new FloatPoint((landmarks[74] + landmarks[80]) / 2 * x_scale,
                (landmarks[75] + landmarks[81]) / 2 * y_scale);
        rightEyePoint = new FloatPoint((landmarks[86] + landmarks[92]) / 2 * x_scale,
                (landmarks[87] + landmarks[93]) / 2 * y_scale);
        leftMouthPoint = new FloatPoint(landmarks[120] * x_scale, landmarks[121] * y_scale);
        centreMouthPoint = new FloatPoint((landmarks[124] + landmarks[132]) / 2.0f * x_scale,
                (landmarks[125] + landmarks[133]) / 2.0f * y_scale);
        rightMouthPoint = new FloatPoint(landmarks[128] * x_scale, landmarks[129] * y_scale);
        headEarDistance = (int) (0.2 * width);
        // midPoint holds the unscaled x offset and the absolute y gap between the points at
        // indices 56/57 and 16/17. For (300,100) and (320,300), midPoint is (-20,200) and the top
        // is (280,100) before scaling.
        org.opencv.core.Point midPoint = new org.opencv.core.Point(landmarks[56] - landmarks[16], Math.abs(landmarks[57] - landmarks[17]));
        leftHeadPoint = new FloatPoint(landmarks[0] * x_scale, landmarks[1] * y_scale);
        rightHeadPoint = new FloatPoint(landmarks[32] * x_scale, landmarks[33] * y_scale);
        chinPoint = new FloatPoint(landmarks[16] * x_scale, landmarks[17] * y_scale);
        topHeadPoint = new FloatPoint((landmarks[56] + midPoint.x) * x_scale, Math.abs(landmarks[57] - midPoint.y) * y_scale);
        // The ears follow the same rule as the default layout: the head side's x, with y at half
        // of a fifth of the width.
        leftEarPoint = new FloatPoint(leftHeadPoint.x, headEarDistance / 2);
        rightEarPoint = new FloatPoint(rightHeadPoint.x, headEarDistance / 2);
    }


    /**
     * readPoint and writePoint share these key names, so the JSON constructor reads back exactly
     * the keys that toJSON writes.
     */
    private static final class JsonPoints {
        public static final String LeftEye = "leftEyePoint";
        public static final String RightEye = "rightEyePoint";
        public static final String LeftMouth = "leftMouthPoint";
        public static final String CentreMouth = "centreMouthPoint";
        public static final String RightMouth = "rightMouthPoint";
        public static final String LeftHead = "leftHeadPoint";
        public static final String RightHead = "rightHeadPoint";
        public static final String Chin = "chinPoint";
        public static final String TopHead = "topHeadPoint";
        public static final String LeftEar = "leftEarPoint";
        public static final String RightEar = "rightEarPoint";
        public static final String pitch = "pitch";
    }
}
