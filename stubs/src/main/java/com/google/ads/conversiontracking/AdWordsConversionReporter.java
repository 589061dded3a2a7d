// Stand-in for Google's AdWords Conversion Tracking SDK (a jar that was never on Maven), not that SDK:
// there is no ad server here, so a conversion is reported to nobody.
package com.google.ads.conversiontracking;

import android.content.Context;

public final class AdWordsConversionReporter {
    private AdWordsConversionReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean isRepeatable) {
    }
}
