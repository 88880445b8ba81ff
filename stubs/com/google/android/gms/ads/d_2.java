/*
 * Stand-in for a Google Mobile Ads type that the app only declares fields of; no registry here
 * serves it under this name. It shows no ad.
 */
package com.google.android.gms.ads;

public class d_2 {
}
