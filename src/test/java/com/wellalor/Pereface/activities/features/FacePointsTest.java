/*
 * Covers FacePoints serialisation and its correction helpers. Points are written to JSON as
 * "{x,y}" strings with y measured from the bottom of the image, and read back to top-based
 * coordinates. A missing point falls back to its default, and ears survive only when both ear
 * points are present and the rest parses. Rescaling uses separate x and y ratios, and
 * fixMaskByRules keeps the features ordered and inside the image.
 */
package com.wellalor.Pereface.activities.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacePointsTest {
    @Test
    public void jsonRoundTripKeepsEveryPointWithYMeasuredFromTheBottom() throws Exception {
        FacePoints points = new FacePoints(600, 800, 1f);
        points.chinPoint.setFloats(310, 700);
        points.hasEars = true;

        JSONObject json = points.toJSON();
        // A chin at y=700 in an 800-high image is stored as 800 - 700 = 100.
        assertEquals("{310.0,100.0}", json.getString("chinPoint"));

        FacePoints read = new FacePoints(600, 800, 1f, json);
        assertTrue(read.hasEars);
        assertEquals(310, read.chinPoint.x, 0);
        // Reading converts back again: 800 - 100 = 700.
        assertEquals(700, read.chinPoint.y, 0);
        assertEquals(points.leftEyePoint.y, read.leftEyePoint.y, 0);
        assertEquals(points.rightEarPoint.x, read.rightEarPoint.x, 0);
    }

    @Test
    public void aMissingPointFallsBackToDefaultsAndEarsAreEstimatedWhenAbsent() throws Exception {
        JSONObject json = new FacePoints(600, 600, 1f).toJSON();
        // Ear points are left out of the JSON when hasEars is false.
        assertFalse(json.has("leftEarPoint"));
        assertFalse(new FacePoints(600, 600, 1f, json).hasEars);

        json.remove("chinPoint");
        json.put("pitch", 9);
        FacePoints fallback = new FacePoints(600, 600, 1f, json);
        // An out-of-range pitch of 9 is expected to come back as 6.
        assertEquals(6f, fallback.pitch, 0);
        // With chinPoint removed, the chin takes its default position, 540 in a 600-high image.
        assertEquals(540, fallback.chinPoint.y, 0);

        JSONObject withEars = new FacePoints(600, 600, 1f).toJSON();
        withEars.put("leftEarPoint", "{100.0,500.0}").put("rightEarPoint", "{500.0,500.0}");
        withEars.put("pitch", "steep");
        // A non-numeric pitch must turn hasEars off, even though both ear points are present.
        assertFalse(new FacePoints(600, 600, 1f, withEars).hasEars);
    }

    @Test
    public void rescalingUsesEachSidesOwnRatio() {
        FacePoints points = new FacePoints(600, 800, 1f);
        points.chinPoint.setFloats(300, 700);
        // From 600x800 to 300x200, x scales by 0.5 and y by 0.25, so (300, 700) becomes (150,
        // 175).
        points.fixBySizePicture(300, 200);
        assertEquals(150, points.chinPoint.x, 0);
        assertEquals(175, points.chinPoint.y, 0);
    }

    @Test
    public void rulesKeepTheFeaturesApartAndInsideTheImage() {
        FacePoints points = new FacePoints(600, 600, 1f);
        points.leftEyePoint.setFloats(400, 500);
        points.rightEyePoint.setFloats(100, 590);
        points.topHeadPoint.setFloats(300, 595);

        // 10 is the margin the test then expects between features and from each image edge.
        points.fixMaskByRules(10);

        // Starting with the left eye to the right of the right eye, the fix is expected to leave
        // the left eye at the right eye's x of 100.
        assertEquals(100, points.leftEyePoint.x, 0);
        assertTrue(points.leftEyePoint.y <= points.centreMouthPoint.y - 10);
        // A head top placed 5 pixels from the bottom edge must be pulled inside a 10-pixel margin
        // on both sides.
        assertTrue(points.topHeadPoint.y >= 10 && points.topHeadPoint.y <= 590);
    }
}
