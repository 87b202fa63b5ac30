// Small working replacement for the AppLog analytics SDK's logger hook.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}
