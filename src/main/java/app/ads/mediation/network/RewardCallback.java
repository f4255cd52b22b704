/*
 * Receives the type and amount of a reward earned from a rewarded video.
 */
package app.ads.mediation.network;

public interface RewardCallback {
    void onRewardEarned(String type, float amount);
}
