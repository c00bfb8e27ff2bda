package com.zzadsdk.sdk;

/**
 * Stand-in for the zzadsdk rewarded-video SDK's ad slot (the SDK cannot be had).
 */
public class ZZAdSlot {
    String mSlotId;

    public static class Builder {
        private String mSlotId;

        public Builder setSlotId(String slotId) {
            mSlotId = slotId;
            return this;
        }

        public ZZAdSlot build() {
            ZZAdSlot slot = new ZZAdSlot();
            slot.mSlotId = mSlotId;
            return slot;
        }
    }
}
