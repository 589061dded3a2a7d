package com.evrorex.biblimags;

import android.app.Activity;

/**
 * The campaign pop-up screen. The tree only names it in GoldSubscriptionHelper's
 * {@code context instanceof CampaginDialog} check (a subscribe started from it is logged as
 * "Subscribe"); nothing creates or starts it, so it has no members of its own.
 */
public class CampaginDialog extends Activity {
}
