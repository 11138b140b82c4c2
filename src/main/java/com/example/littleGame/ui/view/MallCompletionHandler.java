/*
 * Completion callback that the drawer passes to the mall opener. It keeps a reference to the
 * drawer but ignores every result, so finishing the mall changes nothing here.
 */
package com.example.littleGame.ui.view;

import wendu.dsbridge.CompletionHandler;

class MallCompletionHandler implements CompletionHandler<Integer> {

    final DrawerMatrix drawerMatrix;
    MallCompletionHandler(DrawerMatrix d) {
        drawerMatrix = d;
    }
    @Override
    public void complete(Integer retValue) {

    }

    @Override
    public void complete() {

    }

    @Override
    public void setProgressData(Integer value) {

    }
}
