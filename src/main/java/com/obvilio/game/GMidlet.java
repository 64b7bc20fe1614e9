/*
 * Acts as its own GameApp, handing itself to FarmScene in createApp and loading the shared
 * FarmScene assets once the view exists.
 */
package com.obvilio.game;

import module.ekernel.container.GameApp;
import module.ekernel.container.GameView;

/**
 * 游戏的MIDlet入口
 */
public class GMidlet extends GameApp {

    protected GameApp createApp() {
        FarmScene.midlet = this;
        return this;
    }

    // 标题画面已在视图中创建，这里加载各界面共用的数据与图片
    protected void initView(GameView view) {
        FarmScene.loadAssets();
    }
}
