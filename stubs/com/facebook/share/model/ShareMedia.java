package com.facebook.share.model;

/** Stand-in for the Facebook SDK: Facebook's sign-in and Graph service are not rebuilt here. */
public abstract class ShareMedia {
}
