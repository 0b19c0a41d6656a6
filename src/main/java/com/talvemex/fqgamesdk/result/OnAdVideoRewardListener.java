package com.talvemex.fqgamesdk.result;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

/**
 * The game's listener for rewarded videos: the reward, paid when a rewarded video closes, or the
 * failure to show one.
 */
public interface OnAdVideoRewardListener {
    void onAdVideoCloseAndReward(Placement placement);

    void onAdVideoShowFailed(IronSourceError error);
}
