/* Stand-in for the XG push SDK's notification-click result (a push service that can't be had here). */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final long actionType;
    private final String content;

    public XGPushClickedResult(long actionType, String content) {
        this.actionType = actionType;
        this.content = content;
    }

    public long getActionType() {
        return actionType;
    }

    public String getContent() {
        return content;
    }
}
