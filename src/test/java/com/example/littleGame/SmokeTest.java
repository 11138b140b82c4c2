package com.example.littleGame;

import static org.junit.Assert.*;
import org.junit.Test;

public class SmokeTest extends AppTest {
    @Test
    public void mainLoads() {
        agreed();
        MainGameActivity main = launchMain();
        assertTrue(loadedUrl(main.findViewById(com.yywl.Bunnytown.R.id.webview)).endsWith("/games/%YYWL_APP_ID%/index.html"));
        assertEquals("{\"code\":0,\"data\":false}", callFromPage(main.findViewById(com.yywl.Bunnytown.R.id.webview), "ad.getIsVip", "{\"data\":{}}"));
    }
}
