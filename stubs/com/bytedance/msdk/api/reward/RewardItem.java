// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): the reward a rewarded video grants; only handed to onRewardVerify.
package com.bytedance.msdk.api.reward;

public interface RewardItem {
}
