/*
 * Extends HistoryWord with a group id, a creation time and a note, describing one word's entry
 * inside a group.
 */
package com.ixverex.powerdictionary.model;

import com.ixverex.powerdictionary.HistoryWord;

public class WordGroupDetail extends HistoryWord {
    private long groupId;

    private long createTime;

    private String note;



    public WordGroupDetail() {
    }

    /**
     * Passes w to HistoryWord's constructor and sets only the group; createTime stays 0 and note
     * stays null until set.
     */
    public WordGroupDetail(HistoryWord w, long groupId) {
        super(w);
        this.groupId = groupId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    /**
     * Two WordGroupDetail objects are equal when their words are equal, whatever their group, time
     * or note; any other argument falls back to HistoryWord's equality.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof  WordGroupDetail) {
            return getWord().equals(((WordGroupDetail) o).getWord());
        }
        return super.equals(o);
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getGroupId() {
        return groupId;
    }
}
