// Stand-in for the Facebook SDK's Sharer, with only its share result (Sharer.Result).
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
