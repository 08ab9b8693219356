// Stand-in for Alibaba's trade SDK: what follows when the Taobao app can't open a page.
package com.alibaba.baichuan.trade.biz.applink.adapter;

public enum AlibcFailModeType {
    AlibcNativeFailModeJumpH5
}
