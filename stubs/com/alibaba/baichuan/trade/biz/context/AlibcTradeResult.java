// Stand-in for Alibaba's trade SDK: a trade's result (no trades are made here).
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
