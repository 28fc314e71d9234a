// Stands in for the MoPub SDK's MoPubReward; no reward is ever earned here, so none is made.
package com.mopub.common;

public class MoPubReward {
}
