package com.obvilio.game;

import javax.microedition.lcdui.Graphics;

/**
 * 用于声明在游戏循环中可更新和渲染的组件
 */
public interface GameScreen {

    /** 对话框背后的画面 */
    void drawBackdrop(Graphics g);

    /** 对话框选择“是” */
    void onDialogConfirm();

    /** 对话框选择“否” */
    void onDialogCancel();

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
