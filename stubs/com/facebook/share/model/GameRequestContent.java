// Stand-in for the Facebook SDK's GameRequestContent (com.facebook.share.model), which is not
// served: what a game request dialog sends.
package com.facebook.share.model;

import java.util.List;

/**
 * Getters read the kept Builder, so setter calls made on a Builder after build() also change
 * content already built from it, whereas the Facebook SDK copies the builder's fields at build
 * time.
 */
public final class GameRequestContent {
    public enum ActionType {
        INVITE
    }

    public enum Filters {
        APP_USERS, APP_NON_USERS
    }

    private final Builder builder;

    private GameRequestContent(Builder builder) {
        this.builder = builder;
    }

    public String getMessage() {
        return builder.message;
    }

    public String getTo() {
        return builder.to;
    }

    public ActionType getActionType() {
        return builder.actionType;
    }

    public List<String> getSuggestions() {
        return builder.suggestions;
    }

    public Filters getFilters() {
        return builder.filters;
    }

    public static final class Builder {
        private String message;
        private String to;
        private ActionType actionType;
        private List<String> suggestions;
        private Filters filters;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setSuggestions(List<String> suggestions) {
            this.suggestions = suggestions;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
