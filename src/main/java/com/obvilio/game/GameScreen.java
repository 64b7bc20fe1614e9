package com.obvilio.game;

import javax.microedition.lcdui.Graphics;

/**
 * 用于声明在游戏循环中可更新和渲染的组件
 */
public interface GameScreen {

    void init();

    /** 
     * 执行更新逻辑
     */
    void update();

    /**
     * 执行渲染逻辑
     * @param g
     */
    void render(Graphics g);

}
