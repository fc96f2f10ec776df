/*
 * Checks how ElementAnimationParser.parse turns a transform animation's JSON into an
 * ElementAnimation: seconds become whole milliseconds, the duration comes from the time range, and
 * the easing is looked up by name. A range that is not exactly two values leaves the defaults in
 * place.
 */
package com.ellevan.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElementAnimationParserTest {

    @Test
    public void readsTimesInMillisecondsAndTheEasing() throws Exception {
        JSONObject json = new JSONObject("{\"animationType\":\"in\",\"transformAnimation\":{"
                + "\"timeRange\":[0.5,1.2345],\"transitionType\":\"cubicOut\",\"elementAnimationDuration\":0.3}}");
        ElementAnimation animation = ElementAnimationParser.parse(json, true);
        // The true passed to parse comes back from getForward.
        assertTrue(animation.getForward());
        // 0.5 s becomes 500 ms; 1.2345 s becomes 1234 ms, so the fraction of a millisecond is
        // dropped, not rounded up.
        assertEquals(500, animation.getStartTime());
        assertEquals(1234, animation.getEndTime());
        // Duration is end minus start: 1234 − 500 = 734.
        assertEquals(734, animation.getDuration());
        assertEquals(300, animation.getElementAnimationDuration());
        // The lower-camel name "cubicOut" resolves to the CUBICOUT constant.
        assertEquals(Easing.CUBICOUT, animation.getTransitionType());
    }

    @Test
    public void keepsDefaultsWhenTheRangeIsNotAPair() throws Exception {
        JSONObject json = new JSONObject("{\"transformAnimation\":{\"timeRange\":[1],\"transitionType\":\"SineIn\"}}");
        ElementAnimation animation = ElementAnimationParser.parse(json, false);
        assertEquals(0, animation.getStartTime());
        assertEquals(0, animation.getDuration());
        // The easing stays LINEAR even though "SineIn" is given, so a one-element range makes the
        // parser skip the transition type as well.
        assertEquals(Easing.LINEAR, animation.getTransitionType());
    }
}
