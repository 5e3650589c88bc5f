package com.galvovex.apabikit;

/**
 * 阅读场景的委托，由调用者实现
 */
public interface ApabiKitSceneDelegate {
}
