/*
 * Callback: onResponse takes a result as Object, onError the Exception.
 */
package com.example.littleGame.utils;

public interface HttpResponseCall {
    void onResponse(Object obj);

    void onError(Exception e);
}
