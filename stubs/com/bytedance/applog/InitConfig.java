// Stand-in for ByteDance's AppLog SDK (com.bytedance.applog, not served): the init settings.
package com.bytedance.applog;

public class InitConfig {
    final String aid;
    final String channel;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }
}
