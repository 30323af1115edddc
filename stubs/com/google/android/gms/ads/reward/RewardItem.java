// Stand-in for the ads SDK's reward, handed to onRewarded.
package com.google.android.gms.ads.reward;

/**
 * Lacks the SDK's getType and getAmount.
 */
public class RewardItem {
}
