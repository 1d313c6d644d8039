// Stand-in for the Chartboost ads SDK's CBError: why an ad impression failed.
package com.chartboost.sdk.Model;

public class CBError {

    private CBError() {
    }

    public enum CBImpressionError {
        NO_AD_FOUND
    }
}
