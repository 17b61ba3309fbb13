/*
 * Stand-in for the ads library's request, which no registry reached here serves: it carries
 * nothing, since the stand-in AdView loads no ads.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * The library's builder keeps this keyword in the request; this stub drops it.
         */
        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
