/*
 * Declares an empty subclass that inherits everything from WXBaseActivity.
 */
package com.belribex.lolicam;

public class WXEntryActivity extends WXBaseActivity {
}
