/*
 * Supplies the title screen singleton as the scene after the opening logo.
 */
package com.obvilio.game;

import module.ekernel.container.Scene;

/**
 * 开场画面之后进入的场景：主菜单
 */
public class GameEntry {

    public static Scene getScene() {
        return com.obvilio.menu.TitleScreen.getInstance();
    }
}
