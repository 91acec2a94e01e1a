package com.belribex.lolicam.entity;

/**
 * The feedback text the user sends.
 */
public class FeedbackInfo {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
