package com.zalrilin.qile.activity;

/**
 * 游戏界面，由引擎libcocos2dcpp.so绘制
 */
public class KingOfTower extends BaseKot {
}
