/*
 * Holds the server addresses and connection settings the app starts with: web, account and
 * messaging hosts in production, beta and local variants, three partner-specific web host groups,
 * SIP proxy hosts and MQTT broker details. Each group pairs fixed alternatives with an unsuffixed
 * field that starts out equal to the production entry. The unsuffixed fields are not final, so
 * assigning another entry to one of them changes what every later reader gets. There are no
 * methods, only static fields.
 */
package com.veldarix.mobile.conf;

public class WorldsmartProperties
{
	public static int STREAMS_APP_TYPE = 1;
	
	/**
	 * A String assignment copies the reference, so setting this to WEBSERVERURL_BETA later changes
	 * only this field and leaves the suffixed entries as they were.
	 */
	public static String WEBSERVERURL = "https://mainsite.example/"; // Webpage Server refrence
	public static String WEBSERVERURL_BETA = "https://web.testsite.example/";
	public static String WEBSERVERURL_PRODUCTION = "https://mainsite.example/";
	public static String WEBSERVERURL_LOCAL = "https://dev2.testsite.example/";
	
	public static String WEBSERVERURL_INPACKET_PRODUCTION = "https://partner1.mainsite.example/";
	public static String WEBSERVERURL_INPACKET_BETA = "https://go.testsite.example/";

	public static String WEBSERVERURL_INPACKET = "https://partner1.mainsite.example/";
	
	public static String WEBSERVERURL_KONNECT_PRODUCTION = "https://partner2.mainsite.example/";
	public static String WEBSERVERURL_KONNECT_BETA = "https://go.testsite.example/";
	public static String WEBSERVERURL_KONNECT = "https://partner2.mainsite.example/";
	
	
	public static String WEBSERVERURL_QUORUM_PRODUCTION = "https://partner3.mainsite.example/";
	public static String WEBSERVERURL_QUORUM_BETA = "https://go.testsite.example/";
	public static String WEBSERVERURL_QUORUM = "https://partner3.mainsite.example/";
	
	public static final String WEBSERVERURL_SENDLOGS = "https://logs.testsite.example/sendlogs";
	
	public static String WEBSERVERURL_STREAMS = "https://mainsite.example/"; 
	public static String WEBSERVERURL_STREAMS_BETA = "https://web8.testsite.example/";
	public static String WEBSERVERURL_STREAMS_PRODUCTION = "https://mainsite.example/";
	
	public static String WS_ACCOUNT_URL ="https://accounts.phonesite.example/";
	public static String WS_ACCOUNT_URL_BETA ="https://accounts8.testsite.example/";
	public static String WS_ACCOUNT_URL_PRODUCTION = "https://accounts.phonesite.example/";
	public static String WS_ACCOUNT_URL_LOCAL = "http://dev72accounts.testsite.example/";
	
	public static String WS_HELP_URL = "https://settings.mainsite.example/docs/html/saas/Help_Android/table_of_contents.htm";
	/**
	 * Built once, when the class initialises, from the value WS_ACCOUNT_URL_PRODUCTION has at that
	 * moment; because that field is not final, reassigning it afterwards does not change this
	 * link. The query ends with an empty src parameter, so any text appended becomes that
	 * parameter's value.
	 */
	public static final String WS_PRIVACY_POLICY_LINK = WS_ACCOUNT_URL_PRODUCTION + ("auth/signuppages/privacypolicy_wholesale.jsp?dashboardid=302922967&src=");
	public static final String SEND_LOG_EMAIL = "mobile@mainsite.example";
	/**
	 * Bare host names with no scheme or port, unlike the https and wss entries around them.
	 */
	public static final String SIP_PROXY_BETA = "sip.testsite.example";
	public static final String SIP_PROXY_PRODUCTION = "sip.apisite.example";
	
	//IM 
	public static String DEFAULT_IM_IP = "wss://im1.phonesite.example/wschat";
	/**
	 * Secure WebSocket address (wss scheme) paired with DEFAULT_IM_IP above; both are mutable, so
	 * the one in use can be swapped at runtime.
	 */
	public static String DEFAULT_IM_BETA_IP = "wss://im1.testsite.example/wschat";
	
	//module Server SIP 

	public static String DEFAULT_GW_IP = "wss://rtc.apisite.example/ws";
	public static String DEFAULT_LIVE_STREAM_PLAY_SERVER = "https://mainsite.example/livestreamrecordings/";
	public static String DEFAULT_NODE_IP = "wss://node.mainsite.example/ws";  
	public static String DEFAULT_API_SERVER = "https://api.apisite.example/app";  
	
	//MQTT Server Details
	public static final String ACTIVEMQ_IP = "mqtt.testsite.example";
	/**
	 * 1883 is the standard MQTT port for unencrypted connections.
	 */
	public static final int ACTIVEMQ_PORT = 1883;
	public static final String ACTIVEMQ_USERNAME = "amqadmin";
	public static final String ACTIVEMQ_PASSWORD = "<ACTIVEMQ_PASSWORD>";
}
