/*
 * Holds one game's id, name, icon URL, download URL, version and aid as plain fields with getters
 * and setters; setGameInfo merges another instance into this one, field by field.
 */
package com.example.littleGame.model;

public class GameInfo {
    private String id;
    private String name;
    private String imgurl;
    private String downUrl;
    private String version;
    private String aid;

    public GameInfo() {
    }

    /**
     * Leaves aid null; only setAid or a merge can set it.
     */
    public GameInfo(String id, String name, String imgurl, String downUrl, String version) {
        this.id = id;
        this.name = name;
        this.imgurl = imgurl;
        this.downUrl = downUrl;
        this.version = version;
    }

    // 只覆盖对方非空的字段
    public void setGameInfo(GameInfo other) {
        // A null other changes nothing. Example: name "A" here, with other's name null and version
        // "2", leaves the name "A" and sets the version to "2"; a merge can never set a field back
        // to null.
        if (other == null) return;
        if (other.id != null) id = other.id;
        if (other.name != null) name = other.name;
        if (other.imgurl != null) imgurl = other.imgurl;
        if (other.downUrl != null) downUrl = other.downUrl;
        if (other.version != null) version = other.version;
        if (other.aid != null) aid = other.aid;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImgurl() { return imgurl; }
    public void setImgurl(String imgurl) { this.imgurl = imgurl; }
    public String getDownUrl() { return downUrl; }
    public void setDownUrl(String downUrl) { this.downUrl = downUrl; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getAid() { return aid; }
    public void setAid(String aid) { this.aid = aid; }
}
