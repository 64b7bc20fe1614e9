package com.obvilio.gLogo;

/**
 * 开场画面读取按键：65536 为左软键，131072 为右软键
 */
public interface LogoListener {

    int mapKey();
}
