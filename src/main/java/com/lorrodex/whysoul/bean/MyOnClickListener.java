/*
 * Declares no fields or methods, so instances carry no state.
 */
package com.lorrodex.whysoul.bean;

public class MyOnClickListener {
}
