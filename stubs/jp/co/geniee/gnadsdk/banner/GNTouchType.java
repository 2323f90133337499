// Stand-in for the Geniee ad SDK's GNTouchType (an ad service, not served).
package jp.co.geniee.gnadsdk.banner;

public enum GNTouchType {
    TAP_AND_FLICK
}
