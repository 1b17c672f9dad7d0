/*
 * Declares a marker annotation type that has no elements.
 */
package com.ixsario.zhidian.ui;

public @interface NonNull {

}
