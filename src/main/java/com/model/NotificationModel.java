/*
 * Holds one notification's title, short and long text, delete and read ids, a push-receive value
 * and a time-difference string, all stored as strings with plain getters and setters.
 */
package com.model;

public class NotificationModel {
    private String title, shortDesc, longDesc, deleteId, readId,pushReceive;

    private String timeDifference;

    public String getTimeDifference() {
        return timeDifference;
    }

    public void setTimeDifference(String timeDifference) {
        this.timeDifference = timeDifference;
    }

    /**
     * The parameters end with pushRec and then timeDifference, and pushRec is stored in
     * pushReceive. Since every argument is a String, passing them in the wrong order still
     * compiles but puts values in the wrong fields.
     */
    public NotificationModel(String title, String shortDesc, String longDesc, String deleteId, String readId,String pushRec,String timeDifference) {
        this.timeDifference = timeDifference;
        this.title = title;
        this.shortDesc = shortDesc;
        this.longDesc = longDesc;

        this.deleteId = deleteId;
        this.readId = readId;
        this.pushReceive = pushRec;
    }

    public String getPushReceive() {
        return pushReceive;
    }

    public void setPushReceive(String pushReceive) {
        this.pushReceive = pushReceive;
    }

    public String getDeleteId() {
        return deleteId;
    }

    public void setDeleteId(String deleteId) {
        this.deleteId = deleteId;
    }

    public String getReadId() {
        return readId;
    }

    public void setReadId(String readId) {
        this.readId = readId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getLongDesc() {
        return longDesc;
    }

    public void setLongDesc(String longDesc) {
        this.longDesc = longDesc;
    }
}
