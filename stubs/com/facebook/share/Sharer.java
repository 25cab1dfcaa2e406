package com.facebook.share;

/** Stand-in for the Facebook SDK: Facebook's sign-in and Graph service are not rebuilt here. */
public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
