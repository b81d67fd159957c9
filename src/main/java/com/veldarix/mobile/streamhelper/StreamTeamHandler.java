package com.veldarix.mobile.streamhelper;

public class StreamTeamHandler {
}
