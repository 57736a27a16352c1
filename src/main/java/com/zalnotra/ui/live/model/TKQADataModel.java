/*
 * One Q&A item with its list of replies. clone converts a question the user sent into this type.
 * Equality and hashing use only the id, so lists and sets treat two items with the same id as one.
 */
package com.zalnotra.ui.live.model;

import java.util.List;
import java.util.Objects;

public class TKQADataModel {
    private String id;
    private String content;
    private String userName;
    private int userRoleId;
    private long createTime;
    private List<TKLiveAnswerModel> replyList;

    /**
     * The scalar fields are copied; replyList stays null until setReplyList is called.
     */
    public static TKQADataModel clone(TKMyQuestionModel.MyQuestionData data) {
        TKQADataModel model = new TKQADataModel();
        model.id = data.id;
        model.content = data.content;
        model.userName = data.userName;
        model.userRoleId = data.userRoleId;
        model.createTime = data.createTime;
        return model;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserRoleId() {
        return userRoleId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<TKLiveAnswerModel> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<TKLiveAnswerModel> replyList) {
        this.replyList = replyList;
    }

    @Override
    public boolean equals(Object o) {
        // Content is ignored, so two items with the same id are equal. Two items with null ids are
        // also equal.
        return o instanceof TKQADataModel && Objects.equals(id, ((TKQADataModel) o).id);
    }

    @Override
    public int hashCode() {
        // This agrees with equals: the hash depends only on the id, and a null id hashes to 0.
        return Objects.hashCode(id);
    }
}
