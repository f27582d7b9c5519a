/*
 * Runnable that loads the first entry of the demo song list.
 */
package com.brivirex.RD4;

final class SelectFirstTabTask implements Runnable {
    final RDApp app;
    SelectFirstTabTask(RDApp rdapp) {
        this.app = rdapp;
    }
    @Override
    public final void run() {
        this.app.loadSong(RDApp.demoSongNames[0]);
    }
}
