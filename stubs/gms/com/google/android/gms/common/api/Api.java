// Stand-in for Google Play services (see README): a plain replacement that lets MapActivity run.
package com.google.android.gms.common.api;

public final class Api {
}
