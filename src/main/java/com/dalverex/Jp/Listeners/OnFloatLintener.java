package com.dalverex.Jp.Listeners;

/**
 * 悬浮窗服务的标记接口, FloatViewService 的 binder 实现它
 */
public interface OnFloatLintener {
}
