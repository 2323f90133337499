// Stand-in for the Geniee ad SDK's GNAdSize (an ad service, not served): each ad size in dp, with
// the colour of its placeholder.
package jp.co.geniee.gnadsdk.banner;

public enum GNAdSize {
    W320H50(320, 50, 0xFF1565C0),
    W300H250(300, 250, 0xFF2E7D32);

    final int width;
    final int height;
    final int color;

    GNAdSize(int width, int height, int color) {
        this.width = width;
        this.height = height;
        this.color = color;
    }
}
