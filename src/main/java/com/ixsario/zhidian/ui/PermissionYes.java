/*
 * Annotation holding one int element, the request code of a permission callback.
 */
package com.ixsario.zhidian.ui;

public @interface PermissionYes {
    int value();   // 检测是否授权回调，value值为请求码
}
