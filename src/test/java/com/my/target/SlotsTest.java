/*
 * Plain JUnit tests, without Robolectric, for the video slot container and two small banner types.
 * They pin that VideoBannerSlots holds exactly the preroll, pauseroll, midroll and postroll slots,
 * and that additional data alone makes hasBanners true while getBannerCount adds up only banner
 * lists. They also check that StandardBanner.newBanner returns a new object on each call and that
 * SizedSlot keeps its constructor values.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class SlotsTest {

    @Test
    public void videoBannerSlotsHoldsTheFourSlots() {
        VideoBannerSlots slots = VideoBannerSlots.create();

        for (String name : new String[]{"preroll", "pauseroll", "midroll", "postroll"}) {
            assertEquals(name, slots.getSlot(name).name);
        }
        // An unknown name gives null rather than a new slot.
        assertNull(slots.getSlot("overlay"));
        assertEquals(4, slots.getSlots().size());
        assertFalse(slots.hasBanners());
    }

    @Test
    public void additionalDataCountsAsBannersButNotInTheCount() {
        VideoBannerSlots slots = VideoBannerSlots.create();
        slots.getSlot("midroll").additionalData.add(new JSONObject());

        assertTrue(slots.hasBanners());
        assertEquals(0, slots.getBannerCount());

        slots.getSlot("preroll").banners.add(new VideoBannerData<>(null));
        slots.getSlot("postroll").banners.add(new VideoBannerData<>(null));
        slots.getSlot("postroll").banners.add(new VideoBannerData<>(null));
        // One preroll banner plus two postroll banners; the midroll's additional data adds nothing
        // to the count.
        assertEquals(3, slots.getBannerCount());
    }

    @Test
    public void standardBannerAndSizedSlot() {
        assertNotSame(StandardBanner.newBanner(), StandardBanner.newBanner());

        SizedSlot slot = new SizedSlot("banner", "320x50", 1) { };
        assertEquals("banner", slot.name);
        assertEquals("320x50", slot.description);
        assertEquals(1, slot.sizeType);
    }
}
