package com.obvilio.gameUtil;

public abstract interface Updatable {
	public abstract void update3();
}
