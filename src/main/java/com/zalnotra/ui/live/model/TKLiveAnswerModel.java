package com.zalnotra.ui.live.model;

/**
 * One reply as parsed from JSON: the id of the question it answers, who replied, and the text.
 * TKBaseQAFragment routes each reply by questionId.
 */
public class TKLiveAnswerModel {
    private String questionId;
    private String userName;
    private String content;

    public String getQuestionId() {
        return questionId;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }
}
