// Stand-in for the Adjust attribution SDK (com.adjust.sdk), not served: only what AnalyticsManager calls; no network.
package com.adjust.sdk;

public class AdjustSessionSuccess {
}
