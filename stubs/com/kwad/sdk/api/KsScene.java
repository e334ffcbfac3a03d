// Stand-in for the KS ad SDK's KsScene (not served): the request for a placement (posId) and ad count.
package com.kwad.sdk.api;

public class KsScene {
    long posId;
    int adNum = 1;
    int height;

    public int getHeight() {
        return height;
    }

    public static class Builder {
        private final KsScene scene = new KsScene();

        public Builder(long posId) {
            scene.posId = posId;
        }

        public Builder adNum(int adNum) {
            scene.adNum = adNum;
            return this;
        }

        public KsScene build() {
            return scene;
        }
    }
}
