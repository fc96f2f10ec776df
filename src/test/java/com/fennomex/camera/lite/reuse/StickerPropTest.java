/*
 * Saves a text sticker layer with StickerProp.toJson and reads it back with StickerProp.fromJson.
 * The check covers the material type, the layer's type, lock flag and text, its colour adjust,
 * blend brush and overlay, its filters and its matrix. The JSON is printed to a string and parsed
 * again, so only what survives plain text serialisation reaches fromJson.
 */
package com.fennomex.camera.lite.reuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;

import com.belsaren.quanodor.free.text.model.CustomTextInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import quanodor.BackgroundLayerElement;
import quanodor.BrushParams;
import quanodor.EditRendererBean;
import quanodor.MaterialType;
import quanodor.OverlayParams;
import quanodor.StickerInfo;

/** A template layer saved with the cutout editor's template comes back as it was saved. */
@RunWith(RobolectricTestRunner.class)
public class StickerPropTest {

    @Test
    public void textLayerSurvivesTheTemplateJson() throws Exception {
        StickerProp prop = new StickerProp();
        // Only the TEXT material type of this StickerInfo is checked after the round trip.
        prop.material = new StickerInfo("t1", 0, "", 0, "", "", "", "", "", false, "", MaterialType.TEXT, 0);
        prop.sticker = new BackgroundLayerElement();
        prop.sticker.type = 3;
        prop.sticker.lock = true;
        prop.sticker.text = new CustomTextInfo("Hello", 0xFF112233, true, 7);
        prop.sticker.rendererBean = new EditRendererBean();
        prop.sticker.rendererBean.brightness = 1.4f;
        prop.sticker.blend = new BrushParams();
        prop.sticker.blend.sizeX = 0.25f;
        prop.sticker.blend.sizeY = 0.75f;
        // The blend brush carries two sizes and a count, and each is checked separately.
        prop.sticker.blend.count = 3;
        prop.sticker.overlay = new OverlayParams();
        prop.sticker.overlay.type = 5;
        prop.sticker.overlay.process = 60;
        // The id 200071 stands for an online filter, which is read back under a different id.
        FilterItem online = new FilterItem();
        online.id = 200071;
        online.progress = 0.8f;
        prop.filters = new ArrayList<>();
        prop.filters.add(online);
        prop.matrix = new Matrix();
        prop.matrix.setTranslate(10, 20);
        Matrix crop = new Matrix();
        crop.setTranslate(-5, 0);

        // The crop matrix is handed to toJson, and its effect shows up in the matrix that fromJson
        // rebuilds.
        JSONObject json = prop.toJson(0, crop);
        // "/tmp" is the directory handed to fromJson along with the JSON.
        StickerProp back = StickerProp.fromJson(new JSONObject(json.toString()), "/tmp");

        assertEquals(MaterialType.TEXT, back.material.getStickerType());
        assertEquals(3, back.sticker.type);
        assertTrue(back.sticker.lock);
        assertEquals("Hello", back.sticker.text.getText());
        assertEquals(1.4f, back.sticker.rendererBean.brightness, 1e-4);
        assertEquals(0.25f, back.sticker.blend.sizeX, 1e-4);
        assertEquals(0.75f, back.sticker.blend.sizeY, 1e-4);
        assertEquals(3, back.sticker.blend.count);
        // an overlay of the older format (xmode 0) is read back in the current one
        assertEquals(1, back.sticker.overlay.xmode);
        assertEquals(60, back.sticker.overlay.process);
        // an online filter's legacy id is mapped; the first filter becomes the layer's filter
        assertEquals(10000, back.filters.get(0).id);
        assertEquals(0.8f, back.filters.get(0).progress, 1e-4);
        // The layer's filterItem must equal the first entry of the filters list read back.
        assertEquals(back.filters.get(0), back.sticker.filterItem);
        // the crop is applied after the layer's own transform
        float[] values = new float[9];
        back.matrix.getValues(values);
        // Translate x is 10 from the layer, plus −5 from the crop, which gives 5.
        assertEquals(5f, values[Matrix.MTRANS_X], 1e-4);
        // The crop has no y shift, so the layer's 20 stays as it is.
        assertEquals(20f, values[Matrix.MTRANS_Y], 1e-4);
    }
}
