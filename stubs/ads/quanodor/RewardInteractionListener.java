// Stand-in for the ad SDK's rewarded-video callbacks (see the ads stand-in in README).
package quanodor;

public interface RewardInteractionListener {
    void onImpression();

    void onClick();

    void onClose();

    void onReward();
}
