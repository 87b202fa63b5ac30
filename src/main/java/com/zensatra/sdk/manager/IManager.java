/*
 * Contract for the managers that SDKManager registers and destroys together.
 */
package com.zensatra.sdk.manager;

/**
 * SDKManager 统一管理、统一销毁的管理器
 */
public interface IManager {
    void destroy();
}
