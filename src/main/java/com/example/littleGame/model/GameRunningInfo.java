/*
 * One game's play time for one day, stored by PersistenceData as a JSON list; fastjson builds each
 * instance through the no-arg constructor and the setters.
 */
package com.example.littleGame.model;

public class GameRunningInfo {
    private String id;
    private int dete;    // 日期(自 1970 起的天数)
    private int runtime; // 当天累计时长

    public GameRunningInfo() {
    }

    public GameRunningInfo(String id, int dete, int runtime) {
        this.id = id;
        this.dete = dete;
        this.runtime = runtime;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getDete() { return dete; }
    public void setDete(int dete) { this.dete = dete; }
    public int getRuntime() { return runtime; }
    public void setRuntime(int runtime) { this.runtime = runtime; }
}
