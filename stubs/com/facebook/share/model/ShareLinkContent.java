// Stand-in for the Facebook SDK's ShareLinkContent, with its Builder under the shrunk names FacebookHelper calls (a).
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    private final String quote;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        quote = builder.quote;
        contentUrl = builder.contentUrl;
    }

    public String getQuote() {
        return quote;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public static class Builder {
        private String quote;
        private Uri contentUrl;

        // setQuote
        public Builder a(String quote) {
            this.quote = quote;
            return this;
        }

        // setContentUrl
        public Builder a(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
