// Stand-in for the Facebook SDK's share result (Sharer.Result, shrunk to com.facebook.share.c).
package com.facebook.share;

public class c {
}
