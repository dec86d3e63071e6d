package com.request.result;

/** The portal's answer to a feedback request; reports now go to the panel, so nothing reads it. */
public class UserFeedBackResult {
}
