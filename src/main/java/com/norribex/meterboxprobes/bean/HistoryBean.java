package com.norribex.meterboxprobes.bean;

/**
 * One recording (project); its samples are the DataBeans whose historyId is this id as text.
 */
public class HistoryBean {
    long id;
    String projectName;
    String createTime;
    int historyType;
    String note;
    String imagePath;

    public long getId() {
        return id;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setHistoryType(int historyType) {
        this.historyType = historyType;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    // Inserts the row, or updates it once it has an id; fills the id.
    public void save() {
        DataBaseManger.getInstance().save(this);
    }
}
