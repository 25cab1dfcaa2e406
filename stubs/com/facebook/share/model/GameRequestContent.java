package com.facebook.share.model;

/** Stand-in for the Facebook SDK: Facebook's sign-in and Graph service are not rebuilt here. */
public class GameRequestContent {
    /**
     * These are public fields here, whereas the SDK's class gives these values through getters
     * such as getMessage.
     */
    public final String message;
    public final String to;
    public final String title;

    private GameRequestContent(String message, String to, String title) {
        this.message = message;
        this.to = to;
        this.title = title;
    }

    public static class Builder {
        private String message;
        private String to;
        private String title;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(message, to, title);
        }
    }
}
