package com.veldarix.mobile.nodeproxy;

/**
 * Types a node proxy client reports through NodeProxyClient.getType(). A plain live stream and a
 * live stream reached through navigation are told apart by these values.
 */
public class NodeProxyConstants {
	public static final int LIVE_STREAM = 1;
	public static final int LIVE_NAVIGATION = 2;
}
