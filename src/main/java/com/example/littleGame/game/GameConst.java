/*
 * Holds share titles and share texts as two public string arrays of two entries each.
 */
package com.example.littleGame.game;

public class GameConst {
    // 分享标题，与 SHARE_CONTENTS 按下标对应
    public static final String[] SHARE_TILES = new String[]{
            "快来和我一起玩兔子小镇！",
            "兔子小镇好玩的小游戏，一起来挑战吧！"
    };

    public static final String[] SHARE_CONTENTS = new String[]{
            "萌萌的兔子等你来，点开就能玩。",
            "好玩的小游戏合集，快来试试你能得多少分！"
    };
}
