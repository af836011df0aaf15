package com.bridetra.platform.single.item;

/**
 * Adding or reordering constants changes their ordinal values.
 */
public enum DKOrderPayChannelData {
	DK_ORDER_CHANNEL_YEEPAY, DK_ORDER_CHANNEL_GAMECARD, DK_ORDER_CHANNEL_WEIXIN_H5
}
