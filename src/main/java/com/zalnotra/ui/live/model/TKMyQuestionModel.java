package com.zalnotra.ui.live.model;

/**
 * Wrapper whose data holds one question. MyQuestionData fields are package-private so
 * TKQADataModel.clone can read them directly.
 */
public class TKMyQuestionModel {
    private MyQuestionData data;

    public MyQuestionData getData() {
        return data;
    }

    public static class MyQuestionData {
        String id;
        String content;
        String userName;
        int userRoleId;
        long createTime;
    }
}
