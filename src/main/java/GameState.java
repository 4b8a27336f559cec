/**
 * The pause flag that hideNotify sets, and the frame loop that drives GameCanvas: each frame
 * runs the rules of the current screen, then repaints (paint runs the loaders and the dialogs).
 */
final class GameState implements Runnable {
    // 每帧毫秒数
    private static final int FRAME = 50;

    /**
     * Set by hideNotify. While it is true, update only waits for soft key -7, yet run still
     * repaints every frame. The tests clear it directly.
     */
    boolean paused;
    private GameCanvas game;

    /**
     * Each call starts one more frame thread that never ends on its own, so GameMID calls this
     * once. The canvas is stored before the thread starts because run reads it at once.
     */
    void start(GameCanvas canvas) {
        game = canvas;
        new Thread(this).start();
    }

    public void run() {
        while (true) {
            // Pacing works like this: a frame that took 30 ms sleeps 20 ms, and one that took 70
            // ms sleeps only 1 ms. A slow frame therefore shortens the next wait rather than
            // skipping a frame.
            long begin = System.currentTimeMillis();
            try {
                update();
                game.repaint();
                // serviceRepaints blocks until paint returns, so the loaders and dialogs in paint
                // never run alongside the next update.
                game.serviceRepaints();
            } catch (Exception e) {
                // A failing frame is printed and the loop goes on with the next one; only an
                // interrupt during the sleep ends the thread.
                e.printStackTrace();
            }
            long wait = FRAME - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void update() {
        GameCanvas g = game;
        // While paused only soft key -7 resumes; in play the countdown goes on from the time
        // that hideNotify saved.
        if (paused) {
            if (g.keySoft1 == 1) {
                paused = false;
                // The saved countdown is restored only for a mission in play; on any other screen
                // the time that hideNotify saved is left unused.
                if (g.screenState == 5 && g.gameStatus == 2) {
                    g.startTimer();
                    g.restoreTime();
                }
                // Clearing keys keeps the resuming press from also acting as game input on the
                // next frame.
                g.clearKeys();
            }
            // Returning here means keys pressed during the pause, such as FIRE, never reach the
            // screen rules.
            return;
        }
        switch (g.screenState) {
            case -1 :
                // 启动画面约 1.5 秒
                if (++g.tickCounter >= 30) {
                    g.tickCounter = 0;
                    g.screenState = 0;
                }
                break;
            case 0 :
                // paint loads sounds and menu images as tickCounter passes 5, 10 and 15.
                if (g.tickCounter < 50) {
                    g.tickCounter++;
                } else {
                    g.tickCounter = 0;
                    g.screenState = 4;
                    MusicPlayer.playTrack(0);
                }
                break;
            case 4 :
                // handleMainSelect may switch to play (screen 5). newMission then resets the
                // loader in the same frame, before paint sees the new screen.
                g.handleMainSelect();
                if (g.screenState == 5) {
                    newMission(g);
                }
                break;
            case 5 :
                play(g);
                break;
            // Screens 6 to 8 (ranking, help and about in the tests) share confirmExit. Screens not
            // listed here, such as the dialogs 100 to 102, get no per-frame rules in this switch.
            case 6 :
            case 7 :
            case 8 :
                g.confirmExit();
                break;
        }
    }

    private void play(GameCanvas g) {
        switch (g.gameStatus) {
            case 1 :
                // At the briefing any key starts the timer and play; clearing keys keeps that same
                // press from moving the player.
                if (g.keyAny == 1) {
                    g.startTimer();
                    g.gameStatus = 2;
                    g.clearKeys();
                }
                break;
            case 2 :
                if (g.showPopup) {
                    g.handleMenuInput();
                } else if (g.keySoft2 == 1) {
                    // The time is saved before the menu opens, so the countdown can later go on
                    // from it.
                    g.saveTime();
                    g.showPopup = true;
                    g.clearKeys();
                } else {
                    // Input and movement run first, then the enemies and ghosts, and the timeout
                    // and win checks last, so the checks see this frame's positions.
                    g.handlePlayerInput();
                    g.movePlayer();
                    g.recordNow();
                    g.spawnEnemies();
                    g.updateEnemies();
                    if (g.hasGhosts) {
                        g.updateGhosts();
                    }
                    // animTick is static and counts only play frames; the phase changes every
                    // third one, about every 150 ms.
                    if (++GameCanvas.animTick % 3 == 0) {
                        g.nextAnimPhase();
                    }
                    g.checkTimeout();
                    if (g.isMissionComplete()) {
                        g.gameStatus = 3;
                        g.clearKeys();
                    }
                }
                break;
            case 3 :
                if (g.keyAny == 1) {
                    g.clearKeys();
                    // After a win on mission 22, mission 23 loads; a win on mission 23 shows the
                    // ending (status 5) instead.
                    if (g.mission < 23) {
                        g.mission++;
                        g.gameStatus = 0;
                        newMission(g);
                    } else {
                        g.gameStatus = 5;
                    }
                }
                break;
            case 4 :
            case 5 :
                // Failure (4) and the ending (5) both lead to the name form on any key.
                if (g.keyAny == 1) {
                    g.clearKeys();
                    g.showNameForm();
                }
                break;
        }
    }

    // 载入新关卡前释放上一关，去掉残留的暂停菜单；砖块特效从 tickCounter 0 数起
    private static void newMission(GameCanvas g) {
        g.release();
        g.loadStep = 0;
        g.showPopup = false;
        g.tickCounter = 0;
    }
}
