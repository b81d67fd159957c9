package com.veldarix.mobile.nodeproxy;

/**
 * One live stream announced over IM, kept by NodeProxyHandler under its live stream id. The start
 * time is worked out from the duration the server reports, in epoch seconds, so the recents list
 * can show how long the stream has been running.
 */
public class NodeProxyUser {
	private String fromUser = "";
	private String commentVia = "";
	private String teamname = "";
	private String sid = "";
	private String liveStreamRoomId = "";
	private String nodeProxyUrl = null;
	private boolean direct = false;
	private long startTime = System.currentTimeMillis() / 1000;

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public String getCommentVia() {
		return commentVia;
	}

	public void setCommentVia(String commentVia) {
		this.commentVia = commentVia;
	}

	public String getTeamname() {
		return teamname;
	}

	public void setTeamname(String teamname) {
		this.teamname = teamname;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getLiveStreamRoomId() {
		return liveStreamRoomId;
	}

	public void setLiveStreamRoomId(String liveStreamRoomId) {
		this.liveStreamRoomId = liveStreamRoomId;
	}

	public String getNodeProxyUrl() {
		return nodeProxyUrl;
	}

	public void setNodeProxyUrl(String nodeProxyUrl) {
		this.nodeProxyUrl = nodeProxyUrl;
	}

	public boolean isDirect() {
		return direct;
	}

	public void setDirect(boolean direct) {
		this.direct = direct;
	}

	/**
	 * Epoch seconds at which the stream started.
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * The duration is the number of seconds the stream has already run, so the start lies that far
	 * back from now.
	 */
	public void setDuration(int duration) {
		this.startTime = (System.currentTimeMillis() / 1000) - duration;
	}
}
