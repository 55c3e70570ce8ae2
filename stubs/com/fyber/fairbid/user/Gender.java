/* Stand-in for the FairBid SDK: the user's gender. */
package com.fyber.fairbid.user;

public enum Gender { MALE, FEMALE }
