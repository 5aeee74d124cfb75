/*
 * Holds an avatar's names, file type, version, file count, width and height, plus begin and end
 * numbers for four sequences: idle, speech, angry and finish. Every getter returns its field as
 * stored, except the file-name and file-type getters, which decorate non-null values. Int fields
 * that are never set read as 0.
 */
package com.obrelia.notifyavatar.free.bean;

public class AvatarPropertiesBean {
    private String avatarName;
    /**
     * Stored bare; the underscore is added only when read.
     */
    private String avatarFileName;
    private String avatarFolderName;
    /**
     * Stored without the leading dot, which only the getter adds.
     */
    private String fileType;
    private int version;
    private int totalFilesCount;

    private int avatarWidth;
    private int avatarHeight;

    /**
     * Four begin/end pairs, one per sequence. Setters store the values exactly as given, so
     * nothing here keeps a begin at or below its end.
     */
    private int   avatarSequenceIdleBegin;
    private int   avatarSequenceIdleEnd;
    private int   avatarSequenceSpeechBegin;
    private int   avatarSequenceSpeechEnd;
    private int   avatarSequenceAngryBegin;
    private int   avatarSequenceAngryEnd;
    private int   avatarSequenceFinishBegin;
    private int   avatarSequenceFinishEnd;

    public String getAvatarName() {
        return avatarName;
    }

    public int getAvatarSequenceAngryBegin() {
        return avatarSequenceAngryBegin;
    }

    public void setAvatarSequenceAngryBegin(int avatarSequenceAngryBegin) {
        this.avatarSequenceAngryBegin = avatarSequenceAngryBegin;
    }

    public int getAvatarSequenceAngryEnd() {
        return avatarSequenceAngryEnd;
    }

    public void setAvatarSequenceAngryEnd(int avatarSequenceAngryEnd) {
        this.avatarSequenceAngryEnd = avatarSequenceAngryEnd;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    /**
     * Appends an underscore to a set name, so "cat" is returned as "cat_", and null stays null.
     * Passing the result back into the setter gives "cat__" on the next read.
     */
    public String getAvatarFileName() {
        if(this.avatarFileName != null) return this.avatarFileName + "_";

        return avatarFileName;
    }

    public void setAvatarFileName(String avatarFileName) {
        this.avatarFileName = avatarFileName;
    }

    public String getAvatarFolderName() {
        return avatarFolderName;
    }

    public void setAvatarFolderName(String avatarFolderName) {
        this.avatarFolderName = avatarFolderName;
    }

    /**
     * Prepends a dot to a set type, so "png" is returned as ".png", and null stays null. The
     * stored and returned values therefore differ by that dot.
     */
    public String getFileType() {
        if(this.fileType != null) return "."+this.fileType;

        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getTotalFilesCount() {
        return totalFilesCount;
    }

    public void setTotalFilesCount(int totalFilesCount) {
        this.totalFilesCount = totalFilesCount;
    }

    public int getAvatarWidth() {
        return avatarWidth;
    }

    public void setAvatarWidth(int avatarWidth) {
        this.avatarWidth = avatarWidth;
    }

    public int getAvatarHeight() {
        return avatarHeight;
    }

    public void setAvatarHeight(int avatarHeight) {
        this.avatarHeight = avatarHeight;
    }

    public int getAvatarSequenceIdleBegin() {
        return avatarSequenceIdleBegin;
    }

    public void setAvatarSequenceIdleBegin(int avatarSequenceIdleBegin) {
        this.avatarSequenceIdleBegin = avatarSequenceIdleBegin;
    }

    public int getAvatarSequenceIdleEnd() {
        return avatarSequenceIdleEnd;
    }

    public void setAvatarSequenceIdleEnd(int avatarSequenceIdleEnd) {
        this.avatarSequenceIdleEnd = avatarSequenceIdleEnd;
    }

    public int getAvatarSequenceSpeechBegin() {
        return avatarSequenceSpeechBegin;
    }

    public void setAvatarSequenceSpeechBegin(int avatarSequenceSpeechBegin) {
        this.avatarSequenceSpeechBegin = avatarSequenceSpeechBegin;
    }

    public int getAvatarSequenceSpeechEnd() {
        return avatarSequenceSpeechEnd;
    }

    public void setAvatarSequenceSpeechEnd(int avatarSequenceSpeechEnd) {
        this.avatarSequenceSpeechEnd = avatarSequenceSpeechEnd;
    }

    public int getAvatarSequenceFinishBegin() {
        return avatarSequenceFinishBegin;
    }

    public void setAvatarSequenceFinishBegin(int avatarSequenceFinishBegin) {
        this.avatarSequenceFinishBegin = avatarSequenceFinishBegin;
    }

    public int getAvatarSequenceFinishEnd() {
        return avatarSequenceFinishEnd;
    }

    public void setAvatarSequenceFinishEnd(int avatarSequenceFinishEnd) {
        this.avatarSequenceFinishEnd = avatarSequenceFinishEnd;
    }
}
